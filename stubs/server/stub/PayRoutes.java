package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stub server routes of the pay area: book price and payment state, orders by Alipay and WeChat
 * (SDK and QR code), order queries and activation. Every order stays unpaid until a test calls
 * {@link StubServer#markPaid}; queries and confirmations answer from that state, with the review
 * prompt of data.json ("rate": [flag, title, content]) once paid.
 */
final class PayRoutes {
    static final long YEAR = 365L * 24 * 3600 * 1000;

    private PayRoutes() {
    }

    static void register(StubServer server) {
        // [id, price, sale price, detail, ad lines, amount paid or -1, paid at, valid until]; [0] if unknown.
        server.route("bookdetail", request -> bookReply(server, request.user, request.getInt("bookid")));
        server.route("books", request -> bookReply(server, request.user, request.user == null ? 0 : request.user.bookId));
        // Alipay (1): a still unpaid Alipay order of this book answers 9 with it, else a new one 110;
        // WeChat (0): a new order with its unified-order answer, 109.
        server.route("payorder", request -> {
            JSONObject book = server.book(request.getInt("bookid"));
            if (book == null || request.user == null) return StubServer.reply(-109, null);
            int payType = request.getInt("paytype");
            if (payType == 1) {
                for (StubServer.Order order : server.orders.values()) {
                    if (!order.paid && order.payType == 1 && order.userId == request.user.id && order.bookId == book.getIntValue("id")) {
                        return StubServer.reply(9, List.of(order.orderNo, order.payInfo, order.amount, time(order.created)));
                    }
                }
            }
            StubServer.Order order = server.newOrder(request.user, book.getIntValue("id"), book.getIntValue("sale_price"));
            order.payType = payType;
            if (payType == 1) {
                // The order string is unsigned and has no app id, unlike the order strings
                // Alipay's SDK accepts, which the server signs; it only carries the order number,
                // the amount in yuan (e.g. 1990 fen gives 19.9) and the book name.
                order.payInfo = "out_trade_no=" + order.orderNo + "&total_amount=" + order.amount / 100.0 + "&subject=" + book.getString("name");
                return StubServer.reply(110, List.of(order.orderNo, order.payInfo));
            }
            // The prepay id, partner id and sign are fixed or made up here; with WeChat Pay the
            // prepay id comes from its unified-order API and the sign is computed over these
            // fields, so the WeChat SDK cannot pay this order.
            JSONObject unified = new JSONObject();
            unified.put("return_code", "SUCCESS");
            unified.put("result_code", "SUCCESS");
            unified.put("appid", "YOUR_APP_ID");
            unified.put("partnerid", "stub");
            unified.put("prepayid", "wx" + order.orderNo);
            unified.put("package", "Sign=WXPay");
            unified.put("noncestr", Long.toHexString(order.created));
            unified.put("timestamp", String.valueOf(order.created / 1000));
            unified.put("sign", "stub");
            return StubServer.reply(109, List.of(0, "success", order.orderNo, unified));
        });
        server.route("new_aliqueryorder", request -> payState(server, 108, server.orders.get(request.get("orderno")), "TRADE_SUCCESS", "WAIT_BUYER_PAY"));
        server.route("new_wxqueryorder", request -> payState(server, 107, server.orders.get(request.get("orderno")), "SUCCESS", "NOTPAY"));
        server.route("activateBook", request -> payState(server, 108, own(server.orders.get(request.get("orderno")), request.user), "SUCCESS", "NOTPAY"));
        // The user's latest WeChat order.
        server.route("queryorder", request -> {
            StubServer.Order latest = null;
            for (StubServer.Order order : server.orders.values()) {
                if (order.payType == 0 && request.user != null && order.userId == request.user.id) latest = order;
            }
            return payState(server, 107, latest, "SUCCESS", "NOTPAY");
        });
        // A QR order's number is its pay info, tagged U<user>B<book>A as the QR page checks.
        server.route("getwxcode", request -> qrCode(server, request, 112, "weixin://wxpay/bizpayurl?pr="));
        server.route("getalicode", request -> qrCode(server, request, 113, "alipayqr://platformapi/startapp?order="));
        server.route("comfirm_wxcodepay", request -> payState(server, 114, own(server.orders.get(request.get("payinfo")), request.user), "SUCCESS", "NOTPAY"));
        server.route("comfirm_alicodepay", request -> payState(server, 115, own(server.orders.get(request.get("payinfo")), request.user), "TRADE_SUCCESS", "WAIT_BUYER_PAY"));
        server.route("wxfindpay", request -> request.get("code").isEmpty() || request.user == null
                ? StubServer.reply(-122, null) : StubServer.reply(122, paidRows(server, request.user)));
    }

    /**
     * The user's paid orders: [order, user, book, name, grade, valid until, device, devices, session],
     * devices being how many devices log in as this user.
     */
    static List<Object> paidRows(StubServer server, StubServer.User user) {
        int devices = 0;
        for (StubServer.User owner : server.devices.values()) {
            if (owner == user) devices++;
        }
        List<Object> rows = new ArrayList<>();
        for (StubServer.Order order : server.orders.values()) {
            if (!order.paid || order.userId != user.id) continue;
            JSONObject book = server.book(order.bookId);
            rows.add(List.of(rows.size() + 1, order.userId, order.bookId, book.getString("name"), book.getString("grade"),
                    time(order.created + YEAR), user.device, devices, user.session));
        }
        return rows;
    }

    private static StubServer.Reply bookReply(StubServer server, StubServer.User user, int bookId) {
        JSONObject book = server.book(bookId);
        if (book == null) return StubServer.reply(106, List.of(0));
        List<Object> row = new ArrayList<>(List.of(bookId, book.getIntValue("price"), book.getIntValue("sale_price"),
                book.getString("detail"), book.getString("ad_info"), -1, "", ""));
        for (StubServer.Order order : server.orders.values()) {
            if (order.paid && user != null && order.userId == user.id && order.bookId == bookId) {
                row.set(5, order.amount);
                row.set(6, time(order.created));
                row.set(7, time(order.created + YEAR).substring(0, 10));
            }
        }
        return StubServer.reply(106, row);
    }

    private static StubServer.Reply qrCode(StubServer server, StubServer.Request request, int code, String scheme) {
        JSONObject book = server.book(request.getInt("bookid"));
        if (book == null || request.user == null) return StubServer.reply(code, List.of(-1, "fail", "", ""));
        String orderNo = "U" + request.user.id + "B" + book.getIntValue("id") + "A" + (server.orders.size() + 1);
        StubServer.Order order = new StubServer.Order(orderNo, request.user.id, book.getIntValue("id"), book.getIntValue("sale_price"));
        order.payType = code == 112 ? 0 : 1;
        order.payInfo = orderNo;
        server.orders.put(orderNo, order);
        return StubServer.reply(code, List.of(0, "success", orderNo, scheme + orderNo));
    }

    /** [state, review flag, title, content]: the paid or unpaid state; the review prompt once paid. */
    private static StubServer.Reply payState(StubServer server, int code, StubServer.Order order, String paid, String unpaid) {
        if (order == null || !order.paid) return StubServer.reply(code, List.of(order == null ? "NOTEXIST" : unpaid, 0, "", ""));
        JSONArray rate = server.data.getJSONArray("rate");
        return StubServer.reply(code, List.of(paid, rate.getIntValue(0), rate.getString(1), rate.getString(2)));
    }

    private static StubServer.Order own(StubServer.Order order, StubServer.User user) {
        return order != null && user != null && order.userId == user.id ? order : null;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}

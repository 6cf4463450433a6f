/*
 * register reads data.json's account object once and installs one handler per route name. Each
 * handler answers StubServer.reply with its positive code, or with the negated code and null when
 * a check fails; qrcode, findaliauth and marketapp have no negated answer, and marketapp uses the
 * request's requestid as its code. new_myorder and myorder both build on orders, which keeps only
 * the paid orders of the given user, so the two differ only in how they find the caller
 * (request.user or the token's session) and in rows versus objects. Validity is the date part of
 * the creation time plus PayRoutes.YEAR.
 */
package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server routes of the account area: the app's introduction, the values of WeChat's QR login
 * and of Alipay's login, the paid records of the Alipay login's user, the service account, pages
 * of text, the user's (paid) orders and the app list. Texts come from data.json's "account".
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer server) {
        JSONObject account = server.data.getJSONObject("account");
        server.route("appinfo", request -> StubServer.reply(121, List.of(List.of(account.getString("intro")))));
        // A fresh nonce and time for each QR login, and their signature.
        server.route("qrcode", request -> {
            String nonce = Long.toHexString(System.nanoTime());
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            return StubServer.reply(123, List.of(nonce, timestamp, Integer.toHexString((nonce + timestamp).hashCode())));
        });
        server.route("findaliauth", request -> StubServer.reply(124, List.of("apiname=com.alipay.account.auth&app_id=stub"
                + "&method=alipay.open.auth.sdk.code.get&scope=kuaijie&target_id=" + Long.toHexString(System.nanoTime()) + "&sign=stub")));
        // Alipay's answer (user_id, auth_code) stands for the caller: its paid records, as wxfindpay's.
        server.route("alifindpay", request -> request.get("user_id").isEmpty() || request.get("auth_code").isEmpty() || request.user == null
                ? StubServer.reply(-125, null) : StubServer.reply(125, PayRoutes.paidRows(server, request.user)));
        server.route("service_qcode", request -> {
            JSONObject service = account.getJSONObject("service");
            return StubServer.reply(155, List.of(service.getString("name"), service.getString("qrfile"), service.getString("qrcontent"),
                    service.getString("wechat"), service.getString("info")));
        });
        server.route("gethtml", request -> {
            String page = account.getJSONObject("pages").getString(request.get("key"));
            return page == null ? StubServer.reply(-96, null) : StubServer.reply(96, List.of(page));
        });
        // Orders as rows [publisher, grade, bought at, order no, pay type, valid until, amount, state, type, book id] ...
        server.route("new_myorder", request -> {
            if (request.user == null) return StubServer.reply(-120, null);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> order : orders(server, request.user)) {
                rows.add(new ArrayList<>(order.values()));
            }
            return StubServer.reply(120, rows);
        });
        // ... or, for the session token, as objects (OrderItem).
        server.route("myorder", request -> {
            StubServer.User user = server.sessions.get(request.get("token"));
            if (user == null) return StubServer.reply(-18, null);
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> order : orders(server, user)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", order.get("publisher") + " " + order.get("grade"));
                item.put("purchaseDate", order.get("purchaseDate"));
                item.put("orderNo", order.get("orderNo"));
                item.put("payType", order.get("payType"));
                item.put("validity", order.get("validity"));
                item.put("type", order.get("type"));
                item.put("bookId", order.get("bookId"));
                items.add(item);
            }
            return StubServer.reply(18, items);
        });
        // [name, description, id, detail, apk file, apk URL, image files, image URLs, web page, downloads, rating, score, size, order]
        server.route("marketapp", request -> {
            List<Object> rows = new ArrayList<>();
            for (Object entry : server.data.getJSONArray("apps")) {
                JSONObject app = (JSONObject) entry;
                rows.add(List.of(app.getString("name"), app.getString("description"), app.getIntValue("id"), app.getString("detail"),
                        app.getString("apk"), server.baseUrl() + "/download/" + app.getString("apk"), app.getString("photo"),
                        server.baseUrl() + "/image/" + app.getString("photo"), app.getString("web"), app.getIntValue("downloads"),
                        app.getIntValue("rating"), app.getIntValue("score"), app.getIntValue("size"), app.getIntValue("id")));
            }
            return StubServer.reply(Integer.parseInt(request.get("requestid")), rows);
        });
    }

    /** The user's paid orders, each as the fields of a new_myorder row in their order. */
    private static List<Map<String, Object>> orders(StubServer server, StubServer.User user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (StubServer.Order order : server.orders.values()) {
            if (!order.paid || order.userId != user.id) continue;
            JSONObject book = server.book(order.bookId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("publisher", book.getString("publisher"));
            row.put("grade", book.getString("grade"));
            row.put("purchaseDate", PayRoutes.time(order.created));
            row.put("orderNo", order.orderNo);
            row.put("payType", order.payType == 0 ? "微信支付" : "支付宝");
            row.put("validity", PayRoutes.time(order.created + PayRoutes.YEAR).substring(0, 10));
            row.put("amount", order.amount);
            row.put("state", "已支付");
            row.put("type", 1);
            row.put("bookId", String.valueOf(order.bookId));
            result.add(row);
        }
        return result;
    }
}

/*
 * Registers the start-area actions on a StubServer, answering from data.json, the server's address
 * and its shared user, session, device and order state. transform_login resumes a session, takes
 * back a known device's user, or else creates a user. new_books also sets the caller's current
 * book, which loginArray then checks with hasPaid to set the VIP flag. Replies are positional
 * arrays whose indexes the client reads.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stub server routes of the start area: login, ads, token, update URL, book types and lists. */
final class StartRoutes {
    private StartRoutes() {
    }

    static void register(StubServer server) {
        // A known session gets its user back (element 12 = 2 when the device differs); no session
        // from a known device gets that user's id and book back (62); otherwise a new user.
        server.route("transform_login", request -> {
            String device = request.get("device");
            StubServer.User user = server.sessions.get(request.get("sessionid"));
            if (user != null) {
                return StubServer.reply(97, loginArray(server, user, user.device.equals(device) ? 0 : 2))
                        .with("update", server.update);
            }
            user = server.devices.get(device);
            if (user != null) {
                return StubServer.reply(62, List.of(user.id, user.bookId)).with("session", user.session)
                        .with("update", server.update);
            }
            user = server.newUser(device);
            return StubServer.reply(97, loginArray(server, user, 0)).with("session", user.session)
                    .with("update", server.update);
        });
        server.route("ads", request -> StubServer.reply(15, server.data.getJSONArray("ads")));
        server.route("getBdyyhcToken", request -> StubServer.reply(47, server.data.getString("tts_token")));
        // Asking for a book's features makes it the user's current book.
        server.route("new_books", request -> {
            JSONObject book = server.book(request.getInt("bookid"));
            if (book == null) return StubServer.reply(-102, null);
            if (request.user != null) request.user.bookId = book.getIntValue("id");
            Object[] row = new Object[34];
            java.util.Arrays.fill(row, 0);
            row[0] = book.getIntValue("id");
            row[1] = book.getIntValue("diandu");
            row[2] = book.getIntValue("spoken");
            row[3] = book.getIntValue("textbook");
            row[5] = book.getIntValue("notes");
            row[11] = book.getIntValue("exer");
            row[22] = book.getString("publisher");
            row[23] = book.getString("grade");
            row[24] = book.getString("photo");
            row[25] = book.getString("photourl");
            row[26] = book.getIntValue("price");
            row[27] = book.getIntValue("sale_price");
            row[28] = book.getString("ad_info");
            row[29] = book.getString("detail");
            row[33] = book.getIntValue("free") > 0 || server.hasPaid(request.user, book.getIntValue("id")) ? 1 : 0;
            return StubServer.reply(102, row);
        });
        server.route("getURL", request -> StubServer.reply(156, List.of(server.baseUrl() + "/download/" + request.get("filename"))));
        server.route("book_type", request -> {
            Set<List<String>> rows = new LinkedHashSet<>();
            for (Object book : server.data.getJSONArray("books")) {
                rows.add(List.of(((JSONObject) book).getString("category"), ((JSONObject) book).getString("type")));
            }
            return StubServer.reply(104, rows);
        });
        server.route("book_list", request -> {
            List<Object> rows = new ArrayList<>();
            String type = request.get("gradetype");
            // No type given: every book.
            for (JSONObject book : type.isEmpty() ? server.data.getJSONArray("books").toJavaList(JSONObject.class)
                    : server.select("books", "type", type)) {
                rows.add(List.of(book.getIntValue("id"), book.getString("publisher"), book.getString("grade"),
                        book.getString("photo"), book.getString("photourl"), book.getString("listname")));
            }
            return StubServer.reply(105, rows);
        });
    }

    /** 0 id, 1 level, 2 status, 3 nickname, 4 avatar, 5 VIP, 6 ads, 8 server, 9 key, 12 device flag. */
    private static List<Object> loginArray(StubServer server, StubServer.User user, int deviceFlag) {
        boolean vip = user.vip || server.hasPaid(user, user.bookId);
        return List.of(user.id, 1, 0, "", "", vip ? 1 : 0, server.data.getJSONArray("login_ads"), "", "", "", 0, 0, deviceFlag);
    }
}

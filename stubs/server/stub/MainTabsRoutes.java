package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stub server routes of the main-tabs area: a book's units, the service code, share entries. */
final class MainTabsRoutes {
    private MainTabsRoutes() {
    }

    static void register(StubServer server) {
        // A book without units (or no book chosen) is a failure.
        server.route("units", request -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject unit : server.select("units", "book_id", request.get("bookid"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("bookId", unit.getString("book_id"));
                row.put("unitId", unit.getString("id"));
                row.put("unitName", unit.getString("name"));
                rows.add(row);
            }
            return rows.isEmpty() ? StubServer.reply(-2, null) : StubServer.reply(2, rows);
        });
        // Each known user has a code of its own; an unknown caller gets none.
        server.route("servicecode", request -> request.user == null ? StubServer.reply(-126, null)
                : StubServer.reply(126, List.of("KF" + request.user.id)));
        server.route("app_share", request -> StubServer.reply(38, server.data.getJSONArray("app_shares")));
    }
}

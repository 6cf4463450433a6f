/*
 * Each route filters a data.json table through server.select. gameunits and gamewords answer the
 * negated code when nothing matches, while bijiitems always answers 145.
 */
package stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Stub server routes of the gamebj area: a book's game units, a unit's game words and notes. */
final class GamebjRoutes {
    private GamebjRoutes() {
    }

    static void register(StubServer server) {
        server.route("gameunits", request -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject unit : server.select("units", "book_id", request.get("bookid"))) {
                rows.add(List.of(unit.getIntValue("book_id"), unit.getIntValue("id"), unit.getString("name"), 0, 0, 0));
            }
            return rows.isEmpty() ? StubServer.reply(-153, null) : StubServer.reply(153, rows);
        });
        server.route("gamewords", request -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject word : server.select("words", "unit_id", request.get("unitid"))) {
                rows.add(List.of(word.getIntValue("id"), word.getString("word"), word.getString("meaning")));
            }
            return rows.isEmpty() ? StubServer.reply(-154, null) : StubServer.reply(154, rows);
        });
        // A unit without notes answers an empty list: the screen says the notes are being written.
        server.route("bijiitems", request -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject note : server.select("notes", "unit_id", request.get("unitid"))) {
                rows.add(List.of(note.getString("title"), note.getString("content")));
            }
            return StubServer.reply(145, rows);
        });
    }
}

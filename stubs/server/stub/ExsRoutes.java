/*
 * test_submit and test_history share the records map made in register, so stored tests live only
 * as long as this server instance. A test id that has no row in units keeps its raw value as the
 * record's name.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stub server routes of the exs area: a unit's test, storing a taken test, the test history. */
final class ExsRoutes {
    private ExsRoutes() {
    }

    static void register(StubServer server) {
        // Stored tests per user id, newest first.
        Map<Integer, List<JSONObject>> records = new HashMap<>();
        server.route("test_questions", request -> {
            List<JSONObject> tests = server.select("tests", "unit_id", request.get("test"));
            if (tests.isEmpty()) return StubServer.reply(-52, null);
            JSONObject test = new JSONObject();
            test.put("sections", tests.get(0).getJSONArray("sections"));
            return StubServer.reply(52, test);
        });
        server.route("test_submit", request -> {
            if (request.user == null || request.get("test").isEmpty()) return StubServer.reply(-34, null);
            List<JSONObject> units = server.select("units", "id", request.get("test"));
            JSONObject record = new JSONObject();
            record.put("name", units.isEmpty() ? request.get("test") : units.get(0).getString("name"));
            record.put("score", request.get("score"));
            record.put("time", request.get("time"));
            record.put("answers", JSONArray.parseArray(request.get("answers")));
            record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            records.computeIfAbsent(request.user.id, id -> new ArrayList<>()).add(0, record);
            return StubServer.reply(60, record);
        });
        server.route("test_history", request -> request.user == null ? StubServer.reply(-61, null)
                : StubServer.reply(61, records.getOrDefault(request.user.id, new ArrayList<>())));
    }
}

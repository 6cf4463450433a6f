/*
 * The sentences table from server.select drives the text routes. sentancelist flattens each
 * sentence into a 69-column row that holds up to three key words at strided columns: for example,
 * key k=1 fills word 14, phonetic 26, meaning 29, sample 33, id 53 and level 58. get_diandu_datas
 * groups the sentences by section in the order they are first seen. audioscore never reads the
 * recording's content.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server routes of the kewen area: a unit's text from data.json's sentences (each with its
 * section, audio file and times, note and key words), the unit's notes, and the speech-scoring
 * stand-in, which answers data.json's "audioscore" for any recording it is sent.
 */
final class KewenRoutes {
    private KewenRoutes() {
    }

    static void register(StubServer server) {
        // One 69-column row per sentence, in the columns KewenList4Activity reads.
        server.route("sentancelist", request -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject sentence : server.select("sentences", "unit_id", request.getInt("unitid"))) {
                Object[] row = new Object[69];
                Arrays.fill(row, "");
                row[0] = sentence.getIntValue("id");
                row[1] = sentence.getIntValue("section");
                row[2] = sentence.getString("section_title");
                row[3] = sentence.getString("en");
                row[4] = audioUrl(sentence);
                row[5] = sentence.getString("audio");
                row[6] = sentence.getString("cn");
                row[7] = sentence.getDoubleValue("start");
                row[8] = sentence.getDoubleValue("end");
                row[11] = sentence.getString("note");
                JSONArray keys = sentence.getJSONArray("keys");
                for (int k = 0; keys != null && k < keys.size() && k < 3; k++) {
                    JSONObject key = keys.getJSONObject(k);
                    JSONObject word = server.select("words", "id", key.getIntValue("word_id")).get(0);
                    row[13 + k] = word.getString("word");
                    row[16 + 10 * k] = word.getString("phonetic");
                    row[19 + 10 * k] = word.getString("meaning");
                    row[23 + 10 * k] = key.getString("sample");
                    row[47 + 6 * k] = word.getIntValue("id");
                    row[52 + 6 * k] = key.getIntValue("level");
                }
                row[65] = sentence.getIntValue("page");
                rows.add(row);
            }
            return StubServer.reply(134, rows.isEmpty() ? null : rows);
        });
        // The older screens' form: one passage per section with its timed lines.
        server.route("get_diandu_datas", request -> {
            Map<Integer, JSONObject> passages = new LinkedHashMap<>();
            for (JSONObject sentence : server.select("sentences", "unit_id", request.getInt("unitid"))) {
                JSONObject passage = passages.get(sentence.getIntValue("section"));
                if (passage == null) {
                    passage = new JSONObject();
                    passage.put("title", sentence.getString("section_title"));
                    passage.put("audioName", sentence.getString("audio"));
                    if (sentence.getString("source") != null) {
                        JSONObject source = new JSONObject();
                        source.put("audioUrl", sentence.getString("source"));
                        source.put("audioName", sentence.getString("audio"));
                        passage.put("source", source);
                    }
                    if (sentence.get("begin_position") != null) {
                        passage.put("extra", Map.of("begin_position", sentence.getIntValue("begin_position")));
                    }
                    passage.put("words", new JSONArray());
                    passages.put(sentence.getIntValue("section"), passage);
                }
                JSONObject line = new JSONObject();
                line.put("start", sentence.getDoubleValue("start"));
                line.put("text", sentence.getString("en"));
                line.put("translation", sentence.getString("cn"));
                passage.getJSONArray("words").add(line);
            }
            return passages.isEmpty() ? StubServer.reply(-39, null) : StubServer.reply(39, new ArrayList<>(passages.values()));
        });
        server.route("get_diandu_note_datas", request -> {
            List<JSONObject> notes = new ArrayList<>();
            for (JSONObject note : server.select("notes", "unit_id", request.getInt("unitid"))) {
                JSONObject item = new JSONObject();
                item.put("title", note.getString("title"));
                item.put("data", note.getString("content"));
                notes.add(item);
            }
            return notes.isEmpty() ? StubServer.reply(-42, null) : StubServer.reply(42, notes);
        });
        // Speech scoring is a stand-in: an empty upload cannot be scored, any other gets the set score.
        server.route("audioscore", request -> {
            if (request.get("audio").isEmpty()) return StubServer.reply(-48, null);
            JSONObject score = new JSONObject();
            score.put("score", server.data.getDoubleValue("audioscore"));
            return StubServer.reply(48, score);
        });
    }

    private static String audioUrl(JSONObject sentence) {
        String audio = sentence.getString("audio");
        return audio == null || audio.isEmpty() ? "" : "http://media.example/s?f=" + audio;
    }
}

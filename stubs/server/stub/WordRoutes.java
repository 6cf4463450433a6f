/*
 * Serves a unit's words, picked from data.json's "words" by unit id. "words" maps each entry to a
 * bean with string ids and flags. "exercises" lists the matching "word_exercises", each with a
 * string wordId added. "wordlist" packs each word and its exercises into one 44-column positional
 * row. An unknown unit id gives an empty list with the same code.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stub server routes of the word area: a unit's words ("words", as beans; "wordlist", as
 * positional rows with their exercises) and their exercises ("exercises"), from data.json's
 * "words" and "word_exercises".
 */
final class WordRoutes {
    private WordRoutes() {
    }

    static void register(final StubServer server) {
        server.route("words", request -> {
            JSONArray words = new JSONArray();
            for (JSONObject entry : server.select("words", "unit_id", request.getInt("unitid"))) {
                words.add(word(entry, request.get("bookid")));
            }
            return StubServer.reply(3, words);
        });
        server.route("exercises", request -> {
            JSONArray exercises = new JSONArray();
            for (JSONObject entry : server.select("words", "unit_id", request.getInt("unitid"))) {
                for (JSONObject exercise : server.select("word_exercises", "word_id", entry.get("id"))) {
                    JSONObject bean = new JSONObject(exercise);
                    bean.put("wordId", String.valueOf(exercise.get("word_id")));
                    exercises.add(bean);
                }
            }
            return StubServer.reply(5, exercises);
        });
        server.route("wordlist", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject entry : server.select("words", "unit_id", request.getInt("unitid"))) {
                rows.add(row(entry, server.select("word_exercises", "word_id", entry.get("id"))));
            }
            return StubServer.reply(131, rows);
        });
    }

    /** The Word bean of a data.json word. */
    private static JSONObject word(JSONObject entry, String bookId) {
        JSONObject word = new JSONObject();
        word.put("id", String.valueOf(entry.get("id")));
        word.put("word_id", String.valueOf(entry.get("id")));
        word.put("book_id", bookId);
        word.put("unit_id", String.valueOf(entry.get("unit_id")));
        word.put("en", entry.get("word"));
        word.put("zh", entry.get("meaning"));
        word.put("ipa", entry.get("phonetic"));
        word.put("audio", entry.get("audio"));
        word.put("audio0url", entry.get("mp3"));
        word.put("photo", entry.get("photo"));
        word.put("photourl", entry.get("photourl"));
        word.put("additional", entry.get("example"));
        for (String task : new String[]{"task1", "task2", "task3"}) {
            word.put(task, String.valueOf(entry.getIntValue(task)));
        }
        word.put("is_favorite", String.valueOf(entry.getIntValue("favorite")));
        return word;
    }

    /** The 44 columns WordListActivity reads from a wordlist row; column 42 holds the exercises. */
    private static JSONArray row(JSONObject entry, List<JSONObject> exercises) {
        Object[] row = new Object[44];
        Arrays.fill(row, "");
        row[0] = entry.getIntValue("id");
        row[1] = entry.get("word");
        row[2] = entry.get("meaning");
        row[3] = entry.get("phonetic");
        row[4] = entry.get("audio");
        row[5] = entry.get("mp3");
        row[10] = entry.get("photo");
        row[11] = entry.get("photourl");
        row[18] = entry.get("example");
        for (int i = 29; i <= 41; i++) {
            row[i] = 0;
        }
        row[31] = entry.getIntValue("favorite");
        row[33] = entry.getIntValue("task2");
        row[35] = entry.getIntValue("task3");
        row[41] = entry.getIntValue("task1");
        JSONArray exerciseRows = new JSONArray();
        for (JSONObject exercise : exercises) {
            exerciseRows.add(new JSONArray(Arrays.asList((Object) exercise.getIntValue("id"), exercise.getIntValue("type"),
                    exercise.get("title"), exercise.get("content"), exercise.get("detail"), exercise.get("translation"),
                    exercise.get("hint"), exercise.get("explain"), exercise.get("extra"), exercise.get("audio"), exercise.get("image"))));
        }
        row[42] = exerciseRows;
        return new JSONArray(Arrays.asList(row));
    }
}

/*
 * Sends the app's requests and turns each reply into one Handler message. A public call names an
 * action, a failure code and a Converter, and hands its field pairs to post. post adds the shared
 * user fields, builds the address from the stored base and runs request on a shared worker pool.
 * Any session in the reply is saved, and the update notice is stored, before the message goes out.
 */
package com.brineria.xgnyydc.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.kewen.KewenData;
import com.brineria.xgnyydc.entity.AppShare;
import com.brineria.xgnyydc.exs.AnswerTest;
import com.brineria.xgnyydc.exs.ExercisesBean;
import com.brineria.xgnyydc.exs.TestRecord;
import com.brineria.xgnyydc.user.Ads;
import com.brineria.xgnyydc.word.Word;
import com.brineria.xgnyydc.user.OrderItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;

import lib.base.core.audio.ScoreResult;
import model.NoteItem;
import model.UnitItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's one server client. Each call posts its form fields to {@code <base>/<action>} on a
 * worker thread and answers the handler with a Message: {@code what} is the reply's code and
 * {@code obj} its data (a JSONArray unless the call converts it). A failed request answers the
 * call's failure code with a null obj.
 * <p>
 * Reply body: {@code {"code": n, "data": ..., "session": "..."}}. A session in a reply is kept in
 * the "kaouyu" preferences under "UserIndex", where the welcome screen reads it; the login reply's
 * update notice goes to appConfig, where the login gate reads it.
 */
public class AsyncHttpPost {
    /** Preferences file and key of the server base address; unset means R.string.server_base. */
    public static final String PREFS = "server";
    public static final String KEY_BASE = "base_url";

    /**
     * A cached pool starts a new thread whenever none is idle, so calls run side by side and their
     * messages may reach the handler in a different order from the calls.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    /**
     * Every message of this instance goes to this handler, so it arrives on the handler's looper
     * thread, not on the worker.
     */
    private final Handler handler;

    /** Turns a reply's data into the obj the handler reads. */
    interface Converter {
        /**
         * An exception thrown here is caught in post and reported as the call's failure code with
         * a null obj, so data of the wrong shape looks like a failed request.
         */
        Object convert(Object data) throws Exception;
    }

    /** The data as org.json parsed it (a JSONArray for a list, a String for a string). */
    private static final Converter AS_IS = new Converter() {
        @Override
        public Object convert(Object data) {
            return data;
        }
    };

    /** Reads a JSON array of beans into an ArrayList. */
    private static Converter listOf(final Class<?> type) {
        return new Converter() {
            @Override
            public Object convert(Object data) {
                // String.valueOf turns the org.json value back into JSON text, which fastjson then
                // maps onto the bean's properties by name.
                return JSON.parseArray(String.valueOf(data), type);
            }
        };
    }

    private AsyncHttpPost(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns a new client on every call, not a shared one; all clients still use the one static
     * worker pool.
     */
    public static AsyncHttpPost getInstance(Handler handler) {
        return new AsyncHttpPost(handler);
    }

    public static String getBaseUrl(Context context) {
        // Mode 0 is a private preferences file. post joins the base to the action with a slash, so
        // a stored base ending in a slash yields a double slash before the action.
        return context.getSharedPreferences(PREFS, 0)
                .getString(KEY_BASE, context.getString(R.string.server_base));
    }

    // ---- start ----

    public void transform_login(String sessionId) {
        // Only this action's reply is also read for an update notice; see post.
        post("transform_login", -97, AS_IS, "sessionid", sessionId);
    }

    public void ads() {
        post("ads", -15, new Converter() {
            @Override
            public Object convert(Object data) {
                return JSON.parseArray(String.valueOf(data), Ads.class);
            }
        });
    }

    public void getBdyyhcToken() {
        post("getBdyyhcToken", -47, AS_IS);
    }

    public void new_books(int bookId) {
        // The int book id is sent as its decimal text, as every number field of this class is.
        post("new_books", -102, AS_IS, "bookid", String.valueOf(bookId));
    }

    public void getURL(String apkFileName) {
        post("getURL", -156, AS_IS, "filename", apkFileName);
    }

    public void book_type() {
        post("book_type", -104, AS_IS);
    }

    public void book_list(String gradeType) {
        post("book_list", -105, AS_IS, "gradetype", gradeType);
    }

    // ---- main-tabs ----

    /** The units of a book: 2 with an ArrayList of UnitItem. */
    public void units(String userId, String bookId) {
        post("units", -2, new Converter() {
            @Override
            public Object convert(Object data) {
                // The parsed list is copied into a new ArrayList before it reaches the handler.
                return new ArrayList<>(JSON.parseArray(String.valueOf(data), UnitItem.class));
            }
        }, "user_id", userId, "bookid", bookId);
    }

    /** The user's customer-service code: 126 with [code]. */
    public void servicecode() {
        post("servicecode", -126, AS_IS);
    }

    /** The app's share entries: 38 with an ArrayList of AppShare. */
    public void app_share() {
        post("app_share", -38, new Converter() {
            @Override
            public Object convert(Object data) {
                return new ArrayList<>(JSON.parseArray(String.valueOf(data), AppShare.class));
            }
        });
    }

    // ---- word ----

    /** A unit's words: 3 with an ArrayList of Word, -3 on failure. */
    public void words(String userId, String bookId, String unitId) {
        post("words", -3, listOf(Word.class), "uid", userId, "bookid", bookId, "unitid", unitId);
    }

    /** The exercises of a unit's words in one list: 5 with an ArrayList of Word.Exercise. */
    public void exercises(String userId, String bookId, String unitId) {
        post("exercises", -5, listOf(Word.Exercise.class), "uid", userId, "bookid", bookId, "unitid", unitId);
    }

    /** A unit's words as positional rows, each with its exercises: 131 with a JSONArray. */
    public void wordlist(String unitId, int page) {
        // page is sent as decimal text; the reply is left as org.json parsed it, so the handler
        // indexes each row by position.
        post("wordlist", -131, AS_IS, "unitid", unitId, "page", String.valueOf(page));
    }

    // ---- kewen ----

    /** A unit's text, one JSONArray row per sentence (134); a null obj while the unit has none. */
    public void sentancelist(String unitId) {
        // obj is null here because post maps a missing or JSON-null data to null while still
        // delivering the reply's code.
        post("sentancelist", -134, AS_IS, "unitid", unitId);
    }

    /** The older lesson screens' text: the unit's passages with their timed lines (39, -39). */
    public void loadKewen(String bookId, String unitId) {
        post("get_diandu_datas", -39, listOf(KewenData.Sentence.class), "bookid", bookId, "unitid", unitId);
    }

    /** The user's notes of a unit as NoteItem rows (42); -42 when there are none. */
    public void get_diandu_note_datas(String userId, String bookId, String unitId) {
        post("get_diandu_note_datas", -42, listOf(NoteItem.class), "user_id", userId, "bookid", bookId, "unitid", unitId);
    }

    /** Scores a recording against the text read (48 with a ScoreResult); -48 when it cannot be scored. */
    public void audioscore(File audio, String text, String format) {
        String encoded;
        try {
            // The whole file is read and Base64-encoded on the calling thread before anything is
            // posted, so the text is about four thirds of the file's size; its + and / characters
            // are then percent-encoded by field.
            encoded = Base64.getEncoder().encodeToString(Files.readAllBytes(audio.toPath()));
        } catch (java.io.IOException e) {
            // A file that cannot be read is answered at once with -48 and a null obj, from the
            // calling thread, and no request is made.
            handler.obtainMessage(-48).sendToTarget();
            return;
        }
        post("audioscore", -48, new Converter() {
            @Override
            public Object convert(Object data) {
                return JSON.parseObject(String.valueOf(data), ScoreResult.class);
            }
        }, "text", text, "format", format, "audio", encoded);
    }

    // ---- exs ----

    /** A test's questions (52: ExercisesBean; -52: none). The test is the unit key the caller stored. */
    public void test_questions(String userId, String token, String test) {
        post("test_questions", -52, new Converter() {
            @Override
            public Object convert(Object data) {
                return JSON.parseObject(String.valueOf(data), ExercisesBean.class);
            }
        }, "uid", userId, "token", token, "test", test);
    }

    /** Stores a taken test with its score (percent text), time (ms) and answers (60; -34 failed). */
    public void test_submit(String userId, String test, String score, long time, List<AnswerTest> answers) {
        // The answers list travels as one field holding fastjson's JSON text of it; time goes as
        // decimal text.
        post("test_submit", -34, AS_IS, "uid", userId, "test", test, "score", score,
                "time", String.valueOf(time), "answers", JSON.toJSONString(answers));
    }

    /** The user's stored tests (61: ArrayList of TestRecord; -61 failed). */
    public void test_history(String userId) {
        post("test_history", -61, new Converter() {
            @Override
            public Object convert(Object data) {
                return new ArrayList<>(JSON.parseArray(String.valueOf(data), TestRecord.class));
            }
        }, "uid", userId);
    }

    // ---- pay ----

    public void payorder(int payType, String bookId, String price) {
        post("payorder", -109, AS_IS, "paytype", String.valueOf(payType), "bookid", bookId, "price", price);
    }

    /**
     * Some actions share a failure code: books and bookdetail both fail with -106,
     * new_aliqueryorder and activateBook with -108, and queryorder and new_wxqueryorder with -107.
     * A handler running two of them cannot tell from what which one failed.
     */
    public void books(String userId, String publisher, String grade, String token) {
        post("books", -106, AS_IS, "uid", userId, "publisher", publisher, "grade", grade, "token", token);
    }

    public void bookdetail(String bookId) {
        post("bookdetail", -106, AS_IS, "bookid", bookId);
    }

    public void new_aliqueryorder(String orderNo) {
        post("new_aliqueryorder", -108, AS_IS, "orderno", orderNo);
    }

    public void activateBook(String userId, String token, String orderNo) {
        post("activateBook", -108, AS_IS, "uid", userId, "token", token, "orderno", orderNo);
    }

    public void getwxcode(int bookId, String price) {
        post("getwxcode", -112, AS_IS, "bookid", String.valueOf(bookId), "price", price);
    }

    public void getalicode(int bookId, String price) {
        post("getalicode", -113, AS_IS, "bookid", String.valueOf(bookId), "price", price);
    }

    public void comfirm_wxcodepay(int bookId, String payInfo) {
        post("comfirm_wxcodepay", -114, AS_IS, "bookid", String.valueOf(bookId), "payinfo", payInfo);
    }

    public void comfirm_alicodepay(int bookId, String payInfo) {
        post("comfirm_alicodepay", -115, AS_IS, "bookid", String.valueOf(bookId), "payinfo", payInfo);
    }

    public void queryorder(String userId, String accessToken, String type, String openId) {
        post("queryorder", -107, AS_IS, "uid", userId, "accesstoken", accessToken, "type", type, "openid", openId);
    }

    public void new_wxqueryorder(String orderNo) {
        post("new_wxqueryorder", -107, AS_IS, "orderno", orderNo);
    }

    public void wxfindpay(String code) {
        post("wxfindpay", -122, AS_IS, "code", code);
    }

    // ---- account ----

    /** The app's short introduction: 121 with [[text]]. */
    public void appinfo() {
        post("appinfo", -121, AS_IS);
    }

    /** What the WeChat QR login needs: 123 with [noncestr, timestamp, signature]. */
    public void qrcode() {
        post("qrcode", -123, AS_IS);
    }

    /** The Alipay login authorization string: 124 with [authInfo]. */
    public void findaliauth() {
        post("findaliauth", -124, AS_IS);
    }

    /** The paid records of the Alipay account: 125 with rows as wxfindpay's. */
    public void alifindpay(String userId, String authCode) {
        post("alifindpay", -125, AS_IS, "user_id", userId, "auth_code", authCode);
    }

    /** The service account: 155 with [name, QR file name, QR content, WeChat name, extra info]. */
    public void service_qcode() {
        post("service_qcode", -155, AS_IS);
    }

    /** A page of text: 96 with [html]. */
    public void gethtml(String pageKey) {
        post("gethtml", -96, AS_IS, "key", pageKey);
    }

    /** The orders of the session token's user: 18 with an ArrayList of OrderItem. */
    public void myorder(String token) {
        post("myorder", -18, new Converter() {
            @Override
            public Object convert(Object data) {
                return new ArrayList<>(JSON.parseArray(String.valueOf(data), OrderItem.class));
            }
        }, "token", token);
    }

    /** The user's orders: 120 with rows [book, grade, bought at, order no, pay type, valid until, amount, state, type, book id]. */
    public void new_myorder() {
        post("new_myorder", -120, AS_IS);
    }

    // ---- gamebj ----

    /** The game units of a book: 153 with rows [book id, unit id, name, first page, last page, dialogs]. */
    public void gameunits(String bookId, int type) {
        post("gameunits", -153, AS_IS, "bookid", bookId, "type", String.valueOf(type));
    }

    /** The words of a unit for the game: 154 with rows [word id, English, Chinese]. */
    public void gamewords(String unitId) {
        post("gamewords", -154, AS_IS, "unitid", unitId);
    }

    /** The textbook notes of a unit: 145 with rows [title, HTML]. */
    public void bijiitems(String unitId) {
        post("bijiitems", -145, AS_IS, "unitid", unitId);
    }

    /**
     * Posts the given name/value pairs plus the common fields (user id, session, device) and
     * answers the handler from the worker thread.
     */
    private void post(final String action, final int failWhat, final Converter converter, String... pairs) {
        // The user preferences are read here on the calling thread. A session saved by an earlier
        // reply is therefore sent only if that reply's worker had already stored it.
        Context context = MyApplication.getInstance();
        SharedPreferences user = context.getSharedPreferences("kaouyu", 0);
        final List<HttpParameterData> fields = new ArrayList<>();
        // Pairs are read two at a time; a trailing name without a value is dropped. With pairs
        // {"uid", "7", "bookid"} only uid=7 is sent.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.add(field(pairs[i], pairs[i + 1]));
        }
        // The shared fields follow the caller's; with no user stored, the id is 0 and the session
        // "0".
        fields.add(field("userid", String.valueOf(user.getInt("UserID", 0))));
        fields.add(field("session", user.getString("UserIndex", "0")));
        fields.add(field("device", MyApplication.getDeviceInfo()));
        // Built here on the calling thread, so a base changed after the call does not affect this
        // request.
        final String url = getBaseUrl(context) + "/" + action;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // what starts at the failure code and is overwritten only by a parsed reply code,
                // so a server's own negative code is delivered as it is.
                int what = failWhat;
                Object obj = null;
                try {
                    JSONObject reply = new JSONObject(request(url, fields).content);
                    what = reply.getInt("code");
                    // isNull is true for a missing key as well as for JSON null, so both give a
                    // null obj with the server's code.
                    obj = reply.isNull("data") ? null : converter.convert(reply.get("data"));
                    String session = reply.optString("session", "");
                    // An empty or missing session leaves the stored one untouched. apply writes
                    // the new one to disk in the background, but later reads already see it in
                    // memory.
                    if (!session.isEmpty()) {
                        user.edit().putString("UserIndex", session).apply();
                    }
                    if (action.equals("transform_login")) {
                        // The login reply may carry an update notice [type, message, apk file name].
                        JSONArray update = reply.optJSONArray("update");
                        // All three values are written even without an update array, which resets
                        // any notice from an earlier login to 0 and empty text. They are set
                        // before the message is sent, so the handler sees them.
                        MyApplication.appConfig.updateType = update == null ? 0 : update.optInt(0, 0);
                        MyApplication.appConfig.updateMessage = update == null ? "" : update.optString(1, "");
                        MyApplication.appConfig.apkFileName = update == null ? "" : update.optString(2, "");
                    }
                } catch (Exception e) {
                    // Any failure ends here with the failure code and a null obj: the connection,
                    // a non-200 status, unparsable JSON, a missing code or the converter. A code
                    // already read is discarded.
                    what = failWhat;
                    obj = null;
                }
                handler.obtainMessage(what, obj).sendToTarget();
            }
        });
    }

    static HttpParameterData field(String name, String value) {
        try {
            // Only the value is URL-encoded, as UTF-8, with null sent as empty text; the name is
            // used raw, so it must be URL-safe. field("text", "a b&c") gives "text=a+b%26c".
            return new HttpParameterData(name + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /** Posts the fields to url and returns the reply body; also used by HttpConcurrentFetcher. */
    static HttpRetData request(String url, List<HttpParameterData> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (HttpParameterData field : fields) {
            // Fields are joined with & in list order; an empty list posts an empty body.
            if (body.length() > 0) body.append('&');
            body.append(field.parameterString);
        }
        HttpRetData ret = new HttpRetData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 10 s, and each read may wait up to 20 s. A timeout throws,
            // and post turns it into the failure code.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other status, even another 2xx, throws before the
            // body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                ret.databuffer = bytes.toByteArray();
                // The raw bytes stay in databuffer for callers that need them; content is the same
                // bytes decoded as UTF-8.
                ret.content = new String(ret.databuffer, StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs even when a status or I/O error throws.
            connection.disconnect();
        }
        return ret;
    }
}

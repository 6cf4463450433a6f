// Stand-in for the app's server (tests and the start command only): a JDK HTTP server on
// 127.0.0.1 that serves every AsyncHttpPost action from stubs/data.json and in-memory state.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each action is a route of one area (see the *Routes classes). A route gets the form fields and
 * the caller's user (found by the "session" field, else the "userid" field; null if unknown) and
 * returns a reply {@code {"code": n, "data": ...}}, the code being the handler's {@code what}.
 * State: users with ids, sessions and devices, each user's chosen book, orders (unpaid until a
 * test calls {@link #markPaid}).
 */
public class StubServer {

    public interface Route {
        Reply handle(Request request);
    }

    public static class Request {
        public final Map<String, String> params;
        public User user;

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static class Reply extends LinkedHashMap<String, Object> {
        public Reply(int code, Object data) {
            put("code", code);
            put("data", data);
        }

        public Reply with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    public static class User {
        public final int id;
        public final String session;
        public String device;
        public int bookId;
        public boolean vip;

        User(int id, String session, String device) {
            this.id = id;
            this.session = session;
            this.device = device;
        }
    }

    public static class Order {
        public final String orderNo;
        public final int userId;
        public final int bookId;
        public final int amount;
        public boolean paid;
        /** 0 WeChat, 1 Alipay; what the SDK is handed to pay it (Alipay's order string). */
        public int payType;
        public String payInfo = "";
        public final long created = System.currentTimeMillis();

        Order(String orderNo, int userId, int bookId, int amount) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.bookId = bookId;
            this.amount = amount;
        }
    }

    public final JSONObject data;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final Map<String, User> devices = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** An update notice [type, message, apk file name] sent with the login reply; set by a test. */
    public JSONArray update;

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    public StubServer() throws IOException {
        this(System.getProperty("stub.data", "stubs/data.json"));
    }

    public StubServer(String dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        StartRoutes.register(this);
        MainTabsRoutes.register(this);
        WordRoutes.register(this);
        KewenRoutes.register(this);
        ExsRoutes.register(this);
        PayRoutes.register(this);
        AccountRoutes.register(this);
        GamebjRoutes.register(this);
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public void route(String action, Route route) {
        routes.put(action, route);
    }

    public static Reply reply(int code, Object data) {
        return new Reply(code, data);
    }

    public synchronized User newUser(String device) {
        int id = 1000 + users.size() + 1;
        User user = new User(id, "S" + id + "-" + Long.toHexString(System.nanoTime()), device);
        users.put(id, user);
        sessions.put(user.session, user);
        devices.put(device, user);
        return user;
    }

    public synchronized Order newOrder(User user, int bookId, int amount) {
        Order order = new Order("ORD" + (orders.size() + 1) + "U" + (user == null ? 0 : user.id), user == null ? 0 : user.id, bookId, amount);
        orders.put(order.orderNo, order);
        return order;
    }

    /** Marks an order paid. Only a test calls this; nothing the app sends pays an order. */
    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    public synchronized boolean hasPaid(User user, int bookId) {
        for (Order order : orders.values()) {
            if (order.paid && user != null && order.userId == user.id && order.bookId == bookId) return true;
        }
        return false;
    }

    /** The book of data.json with this id, or null. */
    public JSONObject book(int id) {
        for (Object book : data.getJSONArray("books")) {
            if (((JSONObject) book).getIntValue("id") == id) return (JSONObject) book;
        }
        return null;
    }

    /** The entries of a data.json list whose field equals the value. */
    public List<JSONObject> select(String list, String field, Object value) {
        List<JSONObject> result = new ArrayList<>();
        for (Object entry : data.getJSONArray(list)) {
            if (String.valueOf(((JSONObject) entry).get(field)).equals(String.valueOf(value))) result.add((JSONObject) entry);
        }
        return result;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/download/")) {
            body = new byte[64 * 1024];
        } else if (path.startsWith("/image/")) {
            body = image(path);
        } else {
            Request request = new Request(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Route route = routes.get(path.substring(1));
            Reply reply;
            synchronized (this) {
                request.user = sessions.get(request.get("session"));
                if (request.user == null) request.user = users.get(request.getInt("userid"));
                reply = route == null ? reply(-404, null) : route.handle(request);
            }
            body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small PNG picture, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 60; y++) image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}

package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the app's HTTP service, which can't be had here. It keeps everything in memory,
 * seeded from seed.json (on the class path as /standin/seed.json) at each start, and applies the
 * service's rules itself (see {@link Store}).
 *
 * POST /service?_sid=NAME with a JSON body (read as UTF-8; an empty body counts as {}), the session
 * in "Cookie: JSESSIONID=..." (set by login). Replies:
 * {"success":"true"|"false","code":"0000"|...,"contenet":{...}}.
 * GET /images/nameImages/FILE serves the avatar PNGs from /standin/images/.
 *
 * Codes: 0000 ok; 0001 wrong number or password; 0002 not logged in; 0003 malformed JSON;
 * 0004 missing or invalid field; 0005 the number has an account; 0006 wrong or unvalidated SMS code;
 * 0007 balance too low; 0008 no such order or user; 0009 not allowed (not your order, wrong state);
 * 0011 code asked again within 60 s, or (takeOrder) you hold an unfinished order;
 * 0012 not an 11-digit number; 0013 order not open; 0014 own order; 0015 other school;
 * 0016 gender not allowed; 0404 unknown _sid.
 */
public final class ServiceStandIn {

    private final HttpServer server;
    private final Store store;

    private ServiceStandIn(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Starts a fresh stand-in on host:port (port 0: any free port). */
    public static ServiceStandIn start(String host, int port) throws IOException {
        Store store;
        try (InputStream in = ServiceStandIn.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IOException("/standin/seed.json is not on the class path");
            store = new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        ServiceStandIn s = new ServiceStandIn(server, store);
        server.createContext("/service", ex -> {
            try (ex) {
                s.service(ex);
            }
        });
        server.createContext("/images/nameImages/", ex -> {
            try (ex) {
                s.image(ex);
            }
        });
        server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code issued for that number, or null. */
    public String codeFor(String cellno) {
        synchronized (store) {
            Store.Code c = store.codes.get(cellno);
            return c == null ? null : c.code;
        }
    }

    /** The feedback texts received so far. */
    public List<String> feedback() {
        synchronized (store) {
            return List.copyOf(store.feedback);
        }
    }

    /** The balance of the account with that number (NaN if none). */
    public double balanceOf(String cellno) {
        synchronized (store) {
            Store.User u = store.byPhone(cellno);
            return u == null ? Double.NaN : u.balance / 100.0;
        }
    }

    /** The order as the app sees it, plus paidAmount and reciverID; null if none or cancelled. */
    public JSONObject order(String orderNo) {
        synchronized (store) {
            Store.Order o = store.orders.get(orderNo);
            if (o == null || o.status == 4) return null;
            try {
                return store.orderJson(o, System.currentTimeMillis()).put("paidAmount", o.paid / 100.0)
                        .put("reciverID", o.taker == null ? JSONObject.NULL : o.taker);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void service(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/service")) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String sid = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("_sid=")) sid = URLDecoder.decode(part.substring(5), StandardCharsets.UTF_8);
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String[] newSession = new String[1];
        JSONObject reply = new JSONObject();
        try {
            JSONObject in;
            try {
                in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new Store.Fail("0003", "malformed JSON");
            }
            JSONObject contenet;
            synchronized (store) {
                contenet = store.call(sid, in, session(ex), newSession);
            }
            reply.put("success", "true").put("code", "0000").put("contenet", contenet);
        } catch (Store.Fail f) {
            put(reply, f.code, f.getMessage());
        } catch (JSONException e) {
            put(reply, "0004", e.getMessage());
        }
        if (newSession[0] != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession[0] + "; Path=/");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void put(JSONObject reply, String code, String msg) {
        try {
            reply.put("success", "false").put("code", code).put("contenet", new JSONObject().put("msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSESSIONID from the Cookie headers, or null when absent or empty. */
    private static String session(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID") && !kv[1].trim().isEmpty()) {
                    return kv[1].trim();
                }
            }
        }
        return null;
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/nameImages/".length());
        InputStream in = name.isEmpty() || name.contains("/") || name.contains("..") ? null
                : ServiceStandIn.class.getResourceAsStream("/standin/images/" + name);
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] png;
        try (in) {
            png = in.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    /** Args: host port (default 127.0.0.1 8080). */
    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ServiceStandIn s = start(host, port);
        System.out.println("Service stand-in at http://" + host + ":" + s.port() + "/service");
    }
}

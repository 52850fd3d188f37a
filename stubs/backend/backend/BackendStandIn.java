/*
 * Stand-in for the SDK's backend server, for tests and the example: a small HTTP server on
 * 127.0.0.1 that keeps every request it gets and answers 200. It serves the app-and-user-data
 * request from what it got: the inbox messages handed to it at start, each status changed by the
 * Inbox_* events received for it, and the profile last put for the device.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStandIn {
    private static final Map<String, Integer> INBOX_STATUS = Map.of(
            "Inbox_Unread", 1, "Inbox_Read", 2, "Inbox_Viewed", 3, "Inbox_Deleted", 4);

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final JSONArray inbox;
    private final Map<String, JSONObject> profiles = new HashMap<>();

    /** One request as it arrived. */
    public static class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                throw new IllegalStateException("not JSON: " + body, e);
            }
        }
    }

    private BackendStandIn(JSONArray inbox) throws Exception {
        this.inbox = inbox;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with these inbox messages. */
    public static BackendStandIn start(JSONArray inboxMessages) throws Exception {
        return new BackendStandIn(inboxMessages);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far on this path. */
    public synchronized List<Request> received(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits up to ten seconds for at least count requests on this path. */
    public synchronized List<Request> await(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (received(path).size() < count && System.currentTimeMillis() < end) {
            wait(100);
        }
        return received(path);
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Request request = new Request(exchange.getRequestURI().getPath(), body.toString(StandardCharsets.UTF_8));
            byte[] reply = answer(request).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            //the client went away; nothing to answer
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(Request request) throws Exception {
        requests.add(request);
        notifyAll();
        if (request.path.endsWith("/events")) {
            JSONArray events = request.json().getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                Integer status = INBOX_STATUS.get(event.getString("key"));
                if (status != null) {
                    setStatus(event.getJSONObject("segmentation").optString("mid"), status);
                }
            }
        } else if (request.path.endsWith("/combinedPut")) {
            JSONObject put = request.json();
            profiles.put(put.optString("device_id"), put.optJSONObject("user"));
        } else if (request.path.endsWith("/getAppAndUserData")) {
            JSONObject reply = new JSONObject();
            reply.put("inbox", inbox);
            reply.put("profile", profiles.get(request.json().optString("device_id")));
            return reply.toString();
        }
        return "{}";
    }

    //the status of the message of this campaign id
    private void setStatus(String campId, int status) throws Exception {
        for (int i = 0; i < inbox.length(); i++) {
            if (inbox.getJSONObject(i).optString("campid").equals(campId)) {
                inbox.getJSONObject(i).put("status", status);
            }
        }
    }
}

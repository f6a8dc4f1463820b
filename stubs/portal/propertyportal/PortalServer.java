/*
 * Stand-in for the property portal's API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 serving the portal's JSON API (shared/design.md) from portal.json and logo.png beside
 * this file. Tests and the start run it in-process.
 */
package propertyportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer implements HttpHandler {

    private static final String DIR = "stubs/portal/propertyportal/";

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** Push token to the device as registered, with its user's name as "User". */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
    /** One line a request: method, path, status. */
    public final List<String> log = new CopyOnWriteArrayList<String>();
    private int status;

    public PortalServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "portal.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        data.getJSONObject("Branding").put("LogoURL", url() + "logo.png");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        byte[] reply;
        status = 200;
        try {
            reply = path.equals("/logo.png") ? Files.readAllBytes(Paths.get(DIR + "logo.png"))
                    : answer(path, exchange.getRequestURI().getQuery(), new JSONObject(body.hasNext() ? body.next() : "{}")).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply = fail(400, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        log.add(exchange.getRequestMethod() + " " + path + " " + status);
        System.out.println("portal: " + log.get(log.size() - 1));
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String fail(int status, String message) {
        this.status = status;
        return "{\"Message\":" + JSONObject.quote(message) + "}";
    }

    private String answer(String path, String query, JSONObject body) throws JSONException {
        JSONObject users = data.getJSONObject("Users");
        if (path.equals("/api/Common/Login")) {
            JSONObject user = users.optJSONObject(body.optString("Username"));
            if (user == null || !user.getString("Password").equals(body.optString("Password"))) {
                return fail(400, "The username or password is incorrect.");
            }
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, body.getString("Username"));
            return new JSONObject().put("SessionID", sessionId).toString();
        }
        String[] parts = path.split("/", 3);
        String name = parts.length == 3 ? sessions.get(parts[1]) : null;
        JSONObject user = users.optJSONObject(String.valueOf(name));
        if (user == null) {
            return fail(401, "Your session has ended. Please log in again.");
        }
        JSONObject params = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            params.put(pair.replaceAll("=.*", ""), pair.replaceAll("^[^=]*=?", ""));
        }
        JSONObject reply = new JSONObject();
        switch (parts[2]) {
            case "api/Common/RegisterDevice":
                devices.put(body.getString("PushDeviceToken"), body.put("User", name));
                break;
            case "api/Common/UnregisterDevice":
                devices.remove(body.optString("PushDeviceToken"));
                break;
            case "api/Common/Logoff":
                sessions.remove(parts[1]);
                break;
            case "api/Portfolio":
                reply.put("Branding", data.getJSONObject("Branding")).put("Properties", user.getJSONArray("Properties"));
                break;
            case "api/Property":
                JSONArray found = matching(user.getJSONArray("Properties"), params);
                return found.length() == 0 ? fail(404, "No such property.") : found.get(0).toString();
            case "api/Contacts":
                reply.put("Contacts", data.getJSONArray("Contacts"));
                break;
            case "api/Notifications":
                reply.put("Notifications", matching(user.getJSONArray("Notifications"), params));
                break;
            default:
                return fail(404, "No such request.");
        }
        return reply.toString();
    }

    /** The items whose PropertyEID and OccupancyEID ("" when absent) match those that params has. */
    private static JSONArray matching(JSONArray items, JSONObject params) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String property = item.optString("PropertyEID"), occupancy = item.optString("OccupancyEID");
            if (params.optString("PropertyEID", property).equals(property) && params.optString("OccupancyEID", occupancy).equals(occupancy)) {
                found.put(item);
            }
        }
        return found;
    }
}

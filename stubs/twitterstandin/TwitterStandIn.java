/*
 * Stand-in for Twitter's REST API: a small working server of the requests that the connector
 * sends through twitter4j, answered from data.json beside it and kept in memory. Signatures are
 * not checked. Start it with a port: java twitterstandin.TwitterStandIn 8089
 */
package twitterstandin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

public class TwitterStandIn {

    private static final Pattern RETWEET = Pattern.compile("/statuses/retweet/(\\d+)\\.json");

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final SecureRandom random = new SecureRandom();

    private final JSONObject data;

    private final HttpServer server;

    /**
     * Reads the data and starts listening on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one
     */
    public TwitterStandIn(int port) throws IOException {
        try (InputStream in = TwitterStandIn.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TwitterStandIn standIn = new TwitterStandIn(Integer.parseInt(args[0]));
        System.out.println("Twitter stand-in listening on 127.0.0.1:" + standIn.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Matcher retweet = RETWEET.matcher(path);
        if (path.equals("/oauth/request_token")) {
            // Any request gets fresh random tokens, with no check of the consumer key, unlike
            // Twitter, which refuses an unknown consumer.
            send(exchange, 200, "oauth_token=" + randomHex() + "&oauth_token_secret=" + randomHex() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/statuses/user_timeline.json")) {
            userTimeline(exchange, query);
        } else if (retweet.matches()) {
            retweet(exchange, Long.parseLong(retweet.group(1)));
        } else if (path.equals("/geo/reverse_geocode.json") || path.equals("/geo/search.json")) {
            JSONObject point = query.containsKey("ip") ? data.getJSONObject("ips").optJSONObject(query.get("ip")) : new JSONObject(query);
            JSONObject result = new JSONObject().put("places", placesAt(point));
            send(exchange, 200, new JSONObject().put("result", result).toString());
        } else {
            sendError(exchange, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private void userTimeline(HttpExchange exchange, Map<String, String> query) throws IOException {
        long userId = Long.parseLong(query.get("user_id"));
        if (findById(data.getJSONArray("users"), userId) == null) {
            sendError(exchange, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        long sinceId = Long.parseLong(query.getOrDefault("since_id", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JSONObject> statuses = new ArrayList<>();
        JSONArray all = data.getJSONArray("statuses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject status = all.getJSONObject(i);
            if (status.getJSONObject("user").getLong("id") == userId && status.getLong("id") > sinceId) {
                statuses.add(status);
            }
        }
        statuses.sort(Comparator.comparingLong((JSONObject status) -> status.getLong("id")).reversed());
        int from = Math.min((page - 1) * count, statuses.size());
        send(exchange, 200, new JSONArray(statuses.subList(from, Math.min(from + count, statuses.size()))).toString());
    }

    /**
     * Twitter's access tokens start with the user's id and a dash; that user retweets.
     */
    private void retweet(HttpExchange exchange, long statusId) throws IOException {
        Matcher token = OAUTH_TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String accessToken = token.find() ? URLDecoder.decode(token.group(1), StandardCharsets.UTF_8) : "";
        JSONObject user = null;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (accessToken.startsWith(users.getJSONObject(i).getLong("id") + "-")) {
                user = users.getJSONObject(i);
            }
        }
        JSONArray statuses = data.getJSONArray("statuses");
        JSONObject original = findById(statuses, statusId);
        if (user == null) {
            sendError(exchange, 401, 89, "Invalid or expired token.");
        } else if (original == null) {
            sendError(exchange, 404, 144, "No status found with that ID.");
        } else {
            // Each call adds a new retweet, even of a status the same user already retweeted,
            // which Twitter refuses. The new id is one above the largest in memory, whereas
            // Twitter does not assign ids in sequence.
            original.put("retweet_count", original.getInt("retweet_count") + 1);
            long nextId = 0;
            for (int i = 0; i < statuses.length(); i++) {
                nextId = Math.max(nextId, statuses.getJSONObject(i).getLong("id") + 1);
            }
            JSONObject status = new JSONObject().put("id", nextId).put("user", user).put("retweet_count", 0)
                    .put("text", "RT @" + original.getJSONObject("user").getString("screen_name") + ": " + original.getString("text"))
                    .put("retweeted_status", original);
            statuses.put(status);
            send(exchange, 200, status.toString());
        }
    }

    /**
     * @param point an object with lat and long, or null for none
     * @return the places whose bounding box holds the point
     */
    private JSONArray placesAt(JSONObject point) {
        JSONArray found = new JSONArray();
        if (point == null) {
            return found;
        }
        double latitude = point.getDouble("lat");
        double longitude = point.getDouble("long");
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONArray box = places.getJSONObject(i).getJSONObject("bounding_box").getJSONArray("coordinates").getJSONArray(0);
            JSONArray low = box.getJSONArray(0);
            JSONArray high = box.getJSONArray(2);
            if (low.getDouble(0) <= longitude && longitude <= high.getDouble(0) && low.getDouble(1) <= latitude && latitude <= high.getDouble(1)) {
                found.put(places.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject findById(JSONArray items, long id) {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int equals = pair.indexOf('=');
            values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private String randomHex() {
        return new BigInteger(128, random).toString(16);
    }

    private static void sendError(HttpExchange exchange, int code, int errorCode, String message) throws IOException {
        JSONObject error = new JSONObject().put("message", message).put("code", errorCode);
        send(exchange, code, new JSONObject().put("errors", new JSONArray().put(error)).toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}

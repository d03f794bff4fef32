// Stand-in for the Parse server and the app's cloud code (getCategories, getDataForList,
// getDataForMap, likePlace, dislikePlace, setFavourite), which this project does not contain.
// Answers the Parse SDK's cloud-function calls on this machine from the places in places.json
// and the votes and favourites users gave since it started; also serves placeholder images.
package parseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CloudServer {

    private static CloudServer running;

    private final JsonObject categories;
    private final Map<String, JsonObject> places = new LinkedHashMap<>();
    // place id -> (user -> 1 liked / -1 disliked); place id -> users that made it a favourite
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    /**
     * Votes and favourites live only in these maps for as long as this process runs, whereas Parse
     * Server keeps its data in a database, so it survives a restart.
     */
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final String imageBase;

    public static synchronized CloudServer start(int port) {
        if (running == null) {
            try {
                running = new CloudServer(port);
            } catch (BindException e) {
                // The server of another Robolectric sandbox (class loader) in this run has the port.
                return null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
    }

    private CloudServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                CloudServer.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        categories = data.getAsJsonObject("categories");
        for (JsonElement p : data.getAsJsonArray("places")) {
            places.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        imageBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path.substring(8, path.length() - 4)));
            return;
        }
        // Any path that contains /functions/ counts, whatever comes before it, and any other path
        // gets a 400 with code 141. Parse Server answers only under its mount path.
        int at = path.lastIndexOf("/functions/");
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            if (at < 0) throw new IllegalArgumentException("unknown path " + path);
            // No request header is read, so the X-Parse-Application-Id and keys are never checked.
            // Parse Server refuses a request whose application id does not match.
            JsonElement body = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            reply.addProperty("result", call(path.substring(at + 11), params));
        } catch (Exception e) {
            status = 400;
            reply.addProperty("code", 141);
            reply.addProperty("error", String.valueOf(e.getMessage()));
        }
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String param(JsonObject params, String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonObject params, String key) {
        String value = param(params, key);
        if (value == null) throw new IllegalArgumentException("missing parameter " + key);
        return Double.parseDouble(value);
    }

    private synchronized String call(String name, JsonObject params) {
        String user = param(params, "user");
        String id = param(params, "googleId");
        switch (name) {
            case "getCategories":
                return categories.toString();
            case "getDataForList":
            case "getDataForMap":
                return near(params, user, name.equals("getDataForMap")).toString();
            case "likePlace":
            case "dislikePlace": {
                JsonObject place = place(id);
                votes.computeIfAbsent(id, k -> new HashMap<>()).put(user, name.equals("likePlace") ? 1 : -1);
                return describe(place, user).toString();
            }
            case "setFavourite": {
                JsonObject place = place(id);
                Set<String> users = favourites.computeIfAbsent(id, k -> new HashSet<>());
                if (!users.remove(user)) users.add(user);
                return describe(place, user).toString();
            }
            default:
                throw new IllegalArgumentException("Invalid function: \"" + name + "\"");
        }
    }

    private JsonObject place(String id) {
        JsonObject place = id == null ? null : places.get(id);
        if (place == null) throw new IllegalArgumentException("unknown place " + id);
        return place;
    }

    private JsonArray near(JsonObject params, String user, boolean map) {
        final double lat = number(params, "latitude");
        final double lon = number(params, "longitude");
        double radius = number(params, "radius");
        String chosenText = param(params, "categories");
        Set<String> chosen = new HashSet<>();
        if (chosenText != null && !chosenText.isEmpty()) {
            for (JsonElement c : JsonParser.parseString(chosenText).getAsJsonArray()) chosen.add(c.getAsString());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : places.values()) {
            double pLat = p.get("latitude").getAsDouble();
            double pLon = p.get("longitude").getAsDouble();
            if (distance(lat, lon, pLat, pLon) > radius) continue;
            if (map && (pLat < number(params, "southwest_latitude") || pLat > number(params, "northeast_latitude")
                    || pLon < number(params, "southwest_longitude") || pLon > number(params, "northeast_longitude"))) continue;
            boolean match = chosen.isEmpty();
            for (JsonElement c : p.getAsJsonArray("categories")) match |= chosen.contains(c.getAsString());
            if (match) found.add(p);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(
                        distance(lat, lon, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()),
                        distance(lat, lon, b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()));
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject p : found) result.add(describe(p, user));
        return result;
    }

    private JsonObject describe(JsonObject p, String user) {
        String id = p.get("id").getAsString();
        int likes = 0;
        int dislikes = 0;
        Map<String, Integer> placeVotes = votes.getOrDefault(id, Collections.<String, Integer>emptyMap());
        for (int vote : placeVotes.values()) {
            if (vote > 0) likes++; else dislikes++;
        }
        Integer own = placeVotes.get(user);
        String image = p.get("image").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("name", p.get("name"));
        out.add("address", p.get("address"));
        out.add("latitude", p.get("latitude"));
        out.add("longitude", p.get("longitude"));
        out.add("categories", p.get("categories"));
        out.addProperty("likes", likes);
        out.addProperty("dislikes", dislikes);
        out.addProperty("evaluated", own == null ? 0 : own);
        out.addProperty("favourite", favourites.getOrDefault(id, Collections.<String>emptySet()).contains(user));
        out.addProperty("imageURL", image.isEmpty() ? "" : imageBase + image + ".png");
        return out;
    }

    // Haversine distance in metres.
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

// Stand-in for the store's content server (strategy/, photo/, service/ and the files), on loopback.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the store's requests from data/catalogue.json and the files in data/files. Every item's
 * downloadMd5 and sizes are computed from its file. Start: {@link #start(File, int)} (port 0 = a
 * free one); the app is pointed at {@link #baseUrl()} with the system property store.server.
 */
public class ContentServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private final File files;
    private final JsonObject catalogue;
    /** Bodies of the service/record posts received, in order. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** Range headers of the file requests received, in order. */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** Paths of the requests received, with their query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(File dataDir, int port) throws IOException {
        files = new File(dataDir, "files");
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service3/", this::handle);
    }

    public static ContentServer start(File dataDir, int port) throws IOException {
        ContentServer s = new ContentServer(dataDir, port);
        s.server.start();
        return s;
    }

    /** The address ServerApi's requests start with, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service3/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server until killed: args [dataDir] [port]. */
    public static void main(String[] args) throws IOException {
        ContentServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("store.server=" + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/service3/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            requests.add(path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            if (path.startsWith("files/")) {
                sendFile(ex, new File(files, path.substring("files/".length())));
                return;
            }
            JsonElement answer;
            switch (path) {
                case "strategy/getpages":
                    JsonObject page = new JsonObject();
                    page.addProperty("id", catalogue.get("home").getAsString());
                    answer = status(true);
                    ((JsonObject) answer).add("page", array(page));
                    break;
                case "strategy/getdata":
                    answer = pageData(q.get("page_id"));
                    break;
                case "photo/photoData":
                    answer = "1".equals(q.get("groupData")) ? groupData(q.get("gpSku")) : itemData(q.get("gpSku"));
                    break;
                case "strategy/sdkStrategy":
                    answer = new JsonObject();
                    ((JsonObject) answer).addProperty("mark", q.get("mark"));
                    ((JsonObject) answer).add("list", catalogue.get("sdk"));
                    break;
                case "strategy/dyStrategy":
                    answer = dynamic();
                    break;
                case "service/record":
                    records.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                    answer = status(true);
                    break;
                default:
                    send(ex, 404, new byte[0]);
                    return;
            }
            send(ex, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject pageData(String pageId) {
        JsonObject page = catalogue.getAsJsonObject("pages").getAsJsonObject(pageId);
        if (page == null) return status(false);
        JsonArray models = new JsonArray();
        for (JsonElement m : page.getAsJsonArray("model")) {
            JsonObject in = m.getAsJsonObject();
            JsonObject model = new JsonObject();
            model.add("style", in.get("style"));
            if (in.has("name")) model.add("name", in.get("name"));
            JsonArray pages = new JsonArray();
            if (in.has("pages")) {
                for (JsonElement p : in.getAsJsonArray("pages")) {
                    JsonObject tab = p.getAsJsonObject().deepCopy();
                    if (tab.has("img")) tab.add("img", image(tab.get("pageName").getAsString(), tab.get("img").getAsString()));
                    pages.add(tab);
                }
            }
            model.add("pages", pages);
            JsonArray offers = new JsonArray();
            if (in.has("offers")) {
                for (JsonElement o : in.getAsJsonArray("offers")) offers.add(offer(o.getAsJsonObject()));
            }
            model.add("offers", offers);
            models.add(model);
        }
        JsonObject body = new JsonObject();
        body.add("model", models);
        JsonObject answer = status(true);
        answer.add("page_body", body);
        return answer;
    }

    /** An offer of the catalogue ({style, items | group | ad}) as the server sends it. */
    private JsonObject offer(JsonObject in) {
        JsonObject offer = new JsonObject();
        offer.add("style", in.get("style"));
        offer.addProperty("image_type", in.has("image_type") ? in.get("image_type").getAsInt() : 0);
        JsonArray content = new JsonArray();
        if (in.has("ad")) {
            content.add(in.get("ad"));
        } else if (in.has("group")) {
            String sku = in.get("group").getAsString();
            JsonObject group = catalogue.getAsJsonObject("groups").getAsJsonObject(sku);
            String name = group.get("name").getAsString();
            offer.add("thumbnailImg", image(sku + " " + name, group.get("thumb").getAsString()));
            offer.add("img", image("group " + name, group.get("showpic").getAsString()));
            for (JsonElement item : group.getAsJsonArray("items")) content.add(content(item.getAsString()));
        } else {
            for (JsonElement item : in.getAsJsonArray("items")) content.add(content(item.getAsString()));
        }
        offer.add("content", content);
        return offer;
    }

    private JsonObject image(String name, String file) {
        JsonObject img = new JsonObject();
        img.addProperty("name", name);
        img.addProperty("downloadurl", baseUrl() + "files/" + file);
        return img;
    }

    /** One item as the store lists it (CuteContent), with its file's real MD5 and sizes. */
    private JsonObject content(String sku) {
        JsonObject item = catalogue.getAsJsonObject("items").getAsJsonObject(sku);
        JsonObject c = new JsonObject();
        c.addProperty("gpsku", sku);
        c.add("name", item.get("name"));
        c.addProperty("downloadUrl", baseUrl() + "files/" + item.get("file").getAsString());
        c.addProperty("downloadMd5", md5(new File(files, item.get("file").getAsString())));
        c.addProperty("thumbnailUrl", baseUrl() + "files/" + item.get("thumb").getAsString());
        c.addProperty("showpicUrl", baseUrl() + "files/" + item.get("thumb").getAsString());
        c.addProperty("showpicSize", new File(files, item.get("thumb").getAsString()).length());
        c.addProperty("firstType", item.has("firstType") ? item.get("firstType").getAsString() : "");
        c.addProperty("secoudType", item.has("secoudType") ? item.get("secoudType").getAsString() : "");
        c.addProperty("incentiveEffect", item.has("incentiveEffect") ? item.get("incentiveEffect").getAsInt() : 0);
        c.addProperty("newnum", item.has("newnum") ? item.get("newnum").getAsInt() : 0);
        c.addProperty("favournum", item.has("favournum") ? item.get("favournum").getAsInt() : 0);
        c.addProperty("orderNum", item.has("orderNum") ? item.get("orderNum").getAsInt() : 0);
        c.addProperty("price", 0);
        c.addProperty("currencyMark", "$");
        c.addProperty("currencyName", "USD");
        c.addProperty("timeDelayRatio", 1);
        c.addProperty("startTime", 0);
        c.addProperty("endTime", 0);
        return c;
    }

    /** photo/photoData for one item (MD5Bean); state 0 for an unknown sku. */
    private JsonObject itemData(String sku) {
        JsonObject answer = new JsonObject();
        if (!catalogue.getAsJsonObject("items").has(sku)) {
            answer.addProperty("state", 0);
            return answer;
        }
        JsonObject c = content(sku);
        JsonObject item = catalogue.getAsJsonObject("items").getAsJsonObject(sku);
        answer.addProperty("state", 1);
        answer.addProperty("id", sku.hashCode() & 0xffff);
        for (String key : new String[]{"name", "gpsku", "firstType", "secoudType", "showpicUrl", "showpicSize", "thumbnailUrl",
                "downloadUrl", "downloadMd5", "favournum", "newnum", "orderNum", "timeDelayRatio", "incentiveEffect", "endTime"}) {
            answer.add(key, c.get(key));
        }
        answer.addProperty("thumbnailSize", new File(files, item.get("thumb").getAsString()).length());
        answer.addProperty("downloadSize", new File(files, item.get("file").getAsString()).length());
        answer.addProperty("updateTime", 0);
        JsonObject price = new JsonObject();
        price.addProperty("gpsku", sku);
        price.addProperty("price", 0);
        price.addProperty("currencyMark", "$");
        answer.add("price", price);
        return answer;
    }

    /** photo/photoData for a group (MD5GroupBean), by the group's sku or one of its items'; no members for an unknown sku. */
    private JsonObject groupData(String sku) {
        JsonObject answer = new JsonObject();
        JsonArray photos = new JsonArray();
        JsonObject group = catalogue.getAsJsonObject("groups").getAsJsonObject(sku);
        for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("groups").entrySet()) {
            if (group == null && e.getValue().getAsJsonObject().getAsJsonArray("items").contains(new JsonPrimitive(sku))) {
                group = e.getValue().getAsJsonObject();
            }
        }
        if (group != null) {
            answer.add("groupName", group.get("name"));
            answer.addProperty("thumbnailUrl", baseUrl() + "files/" + group.get("thumb").getAsString());
            for (JsonElement item : group.getAsJsonArray("items")) photos.add(itemData(item.getAsString()));
        }
        answer.add("tbPhotos", photos);
        return answer;
    }

    private JsonObject dynamic() {
        JsonArray models = new JsonArray();
        for (JsonElement m : catalogue.getAsJsonArray("dynamic")) {
            JsonObject model = new JsonObject();
            model.add("name", m.getAsJsonObject().get("name"));
            JsonArray offers = new JsonArray();
            for (JsonElement o : m.getAsJsonObject().getAsJsonArray("offers")) offers.add(offer(o.getAsJsonObject()));
            model.add("offers", offers);
            models.add(model);
        }
        JsonObject answer = status(true);
        answer.addProperty("updateType", "Add");
        answer.add("model", models);
        return answer;
    }

    /** A file with Content-Length; a Range "bytes=a-b" gets 206 (b past the end = the end), or 416 from the end on. */
    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) ranges.add(range);
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(ex, 416, new byte[0]);
            return;
        }
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, part);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        if (body.length > 0 && ex.getResponseHeaders().getFirst("Content-Type") == null && code != 206 && code != 200) {
            ex.getResponseHeaders().add("Content-Type", "text/plain");
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JsonObject status(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The file's MD5 as 32 lowercase hex digits. */
    static String md5(File file) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

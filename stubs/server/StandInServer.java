/*
 * Stand-in for the video service's servers (not reachable here): one small HTTP server for every
 * host the code names. The JVM's hosts file (stubs/server/hosts, given as -Djdk.net.hosts.file)
 * maps those names to 127.0.0.2, where this listens on port 80. Each answer is computed from the
 * request and the catalog of data files beside this file (or the folder that the system property
 * standin.catalog names, read at each request); a catalog file that is missing answers 404.
 * Posters and icons are plain placeholder images, one solid colour per path. Each answer leaves
 * after a short delay, as one over a network does, so the screens draw before data arrives.
 * See README.md.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Answers also come from in-memory state that starts empty and lasts only as long as the JVM: the
 * sessions, granted rights, VIP members, play records, favourites, trashed offline tasks and
 * cloud-play lists. The sign-in handler (member) is the only code that adds to SESSIONS, and the
 * licence, VIP, history, offline-space and cloud-play handlers look the caller up there. So a
 * client has to log in before those handlers answer with a user's data. Tests change the answers
 * from outside through announceUpdate, grant, makeVip and forgetPurchases.
 */
public final class StandInServer {

    public static final String ADDRESS = "127.0.0.2";
    public static final String CATALOG_PROPERTY = "standin.catalog";
    private static final long LATENCY_MILLIS = 300;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        startHttps();
        // The history server: play records on 8080, favourites on 8082.
        for (int port : new int[] {8080, 8082}) {
            HttpServer history = HttpServer.create(new InetSocketAddress(ADDRESS, port), 0);
            history.createContext("/", exchange -> {
                try {
                    sendJson(exchange, records(port == 8080 ? PLAY_RECORDS : FAVORITES, exchange.getRequestURI().getPath(),
                            query(exchange.getRequestURI().getRawQuery())));
                } finally {
                    exchange.close();
                }
            });
            history.setExecutor(server.getExecutor());
            history.start();
        }
    }

    /**
     * The same answers over TLS on port 443, for the hosts the code reaches by https, with a
     * certificate made for them at start (keytool) that this JVM is told to trust.
     */
    private static void startHttps() throws IOException {
        File store = new File("target/standin-tls.p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=dns:busi.vip.example,dns:busi.vip.video.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin",
                    "-keypass", "standin").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store.toPath())) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLSv1.2");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters protocols = tls.getDefaultSSLParameters();
                    protocols.setProtocols(new String[] {"TLSv1.2"});
                    params.setSSLParameters(protocols);
                }
            });
            https.createContext("/", StandInServer::handle);
            https.setExecutor(server.getExecutor());
            https.start();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    static File catalog(String name) {
        return new File(System.getProperty(CATALOG_PROPERTY, "stubs/server/catalog"), name);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        try {
            Thread.sleep(LATENCY_MILLIS);
            if ("login.member.example".equals(host)) {
                sendJson(exchange, member(path.substring(1), JsonParser.parseReader(new InputStreamReader(
                        exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(exchange, 200, "image/png", placeholderImage(path));
            } else if (path.equals("/pad/pad_start_1_0.json")) {
                sendJson(exchange, startPage(host));
            } else if (path.equals("/pad/channel_1_2.json")) {
                sendJson(exchange, channels(host));
            } else if (path.equals("/android_pad/index_1_2.json")) {
                sendJson(exchange, homePage(host));
            } else if (path.equals("/mobile/getUserInfo")) {
                sendJson(exchange, vipInfo(exchange.getRequestHeaders().getFirst("Cookie")));
            } else if (path.equals("/android/hot_video_tab_config.json")) {
                sendJson(exchange, hotTabs(host));
            } else if (path.startsWith("/android/hot/")) {
                sendJson(exchange, hotClips(host, path.substring("/android/hot/".length()).replace(".json", "")));
            } else if (path.equals("/api.php") && "video".equals(query(exchange.getRequestURI().getQuery()).get("type"))) {
                sendJson(exchange, clipDetail(host, query(exchange.getRequestURI().getQuery()).get("movieid")));
            } else if (path.equals("/search4phone.php")) {
                sendJson(exchange, search(host, query(exchange.getRequestURI().getQuery())));
            } else if (path.equals("/ac4phone.php")) {
                sendJson(exchange, suggestions(query(exchange.getRequestURI().getQuery())));
            } else if (path.equals("/index.json")) {
                sendJson(exchange, hotSearches(host));
            } else if (path.equals("/mobile/getCategoryList")) {
                sendJson(exchange, vipCategories());
            } else if (path.equals("/mobile/getMovieInfoList")) {
                sendJson(exchange, vipMovies(host, query(exchange.getRequestURI().getQuery())));
            } else if (path.equals("/kktv/topic_list.json")) {
                sendJson(exchange, topicList(host));
            } else if (path.startsWith("/android/topic/")) {
                sendJson(exchange, topic(host, path.substring("/android/topic/".length()).replace(".json", "")));
            } else if (path.equals("/api.php") && String.valueOf(query(exchange.getRequestURI().getQuery()).get("type")).matches("10[1-5]")) {
                sendJson(exchange, shortVideo(host, query(exchange.getRequestURI().getQuery()).get("movieid")));
            } else if (path.equals("/api.php")) {
                sendJson(exchange, movieApi(host, query(exchange.getRequestURI().getQuery())));
            } else if ("mp4.cl.video.example".equals(host) && path.endsWith(".mp4")) {
                sendSlowly(exchange, videoFile(path));
            } else if (path.startsWith("/android_pad_check_version/")) {
                sendJson(exchange, versionCheck(host, path));
            } else if (path.equals("/packages/kankan-pad.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", updatePackage());
            } else if (path.equals("/vod_client/get_url")) {
                send(exchange, 200, "text/plain", cloudVod(exchange.getRequestBody()));
            } else if ("yunbo.example".equals(host)) {
                sendJson(exchange, yunbo(path, JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if ("service.lixian.example".equals(host)) {
                send(exchange, 200, "application/octet-stream", lixian(readAll(exchange.getRequestBody())));
            } else if (path.equals("/subtitle/list")) {
                sendJson(exchange, captionList(host, query(exchange.getRequestURI().getQuery())));
            } else if (path.startsWith("/subtitle/files/")) {
                send(exchange, 200, "text/plain", Files.readAllBytes(catalog("subtitles/" + path.substring(16)).toPath()));
            } else if (path.equals("/vod/auth")) {
                sendJson(exchange, authority(query(exchange.getRequestURI().getQuery()),
                        exchange.getRequestHeaders().getFirst("Cookie")));
            } else if (path.startsWith("/common_mobile_list/act,0/")) {
                sendJson(exchange, category());
            } else if (path.startsWith("/common_mobile_list/act,1/")) {
                sendJson(exchange, movieList(host, params(path)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException e) {
            send(exchange, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** {apiVersion, start_page:[{title, description, poster}]} from startup.json. */
    static JsonObject startPage(String host) throws IOException {
        JsonObject page = read("startup.json").getAsJsonObject();
        page.addProperty("poster", "http://" + host + "/" + page.get("poster").getAsString());
        JsonArray pages = new JsonArray();
        pages.add(page);
        JsonObject reply = new JsonObject();
        reply.addProperty("apiVersion", "1.0");
        reply.add("start_page", pages);
        return reply;
    }

    /** {apiVersion, data:[{title, url, iconNormal, iconChecked, customChannel}]} from channels.json. */
    static JsonObject channels(String host) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement element : read("channels.json").getAsJsonArray()) {
            JsonObject channel = element.getAsJsonObject();
            String type = channel.get("type").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("title", channel.get("title").getAsString());
            item.addProperty("url", channel.has("url") ? channel.get("url").getAsString()
                    : "http://list.pad.video.example/common_mobile_list/act,1/type," + type + "/");
            item.addProperty("iconNormal", "http://" + host + "/icons/" + type + ".png");
            item.addProperty("iconChecked", "http://" + host + "/icons/" + type + "_checked.png");
            item.addProperty("customChannel", "0");
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("apiVersion", "1.2");
        reply.add("data", data);
        return reply;
    }

    /**
     * {data:{pages:[...]}}: page 0 holds the featured movies (the marquee), then one page for each
     * channel of channels.json with the movies of its type id, at most eight.
     */
    static JsonObject homePage(String host) throws IOException {
        JsonArray movies = read("movies.json").getAsJsonArray();
        JsonArray pages = new JsonArray();
        JsonArray featured = new JsonArray();
        for (JsonElement movie : movies) {
            if (movie.getAsJsonObject().has("featured")) {
                featured.add(video(movie.getAsJsonObject(), host, 1));
            }
        }
        pages.add(page("焦点", featured, 0));
        for (JsonElement element : read("channels.json").getAsJsonArray()) {
            JsonObject channel = element.getAsJsonObject();
            JsonArray videos = new JsonArray();
            for (JsonElement movie : movies) {
                JsonObject po = movie.getAsJsonObject();
                if (po.get("type").getAsInt() == channel.get("id").getAsInt() && videos.size() < 8) {
                    videos.add(video(po, host, videos.size() == 0 ? 1 : 0));
                }
            }
            if (videos.size() > 0) {
                pages.add(page(channel.get("title").getAsString(), videos, pages.size()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("pages", pages);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** {apiVersion, data:{filters, orders}}: a channel's filter rows and sort orders, from filters.json. */
    static JsonObject category() throws IOException {
        return withData(read("filters.json"));
    }

    /**
     * {data:{items, pageIndex, totalPages, itemsPerPage, totalItems}}: the catalog movies of the
     * channel type that have every filter value asked for (an empty value takes all), in the
     * order asked for (update: newest year first, hits, rating: highest first), one page of them.
     */
    static JsonObject movieList(String host, Map<String, String> params) throws IOException {
        int typeId = 0;
        for (JsonElement channel : read("channels.json").getAsJsonArray()) {
            if (channel.getAsJsonObject().get("type").getAsString().equals(params.get("type"))) {
                typeId = channel.getAsJsonObject().get("id").getAsInt();
            }
        }
        List<JsonObject> found = new ArrayList<>();
        JsonArray filters = read("filters.json").getAsJsonObject().getAsJsonArray("filters");
        for (JsonElement element : read("movies.json").getAsJsonArray()) {
            JsonObject movie = element.getAsJsonObject();
            boolean matches = movie.get("type").getAsInt() == typeId;
            for (JsonElement filter : filters) {
                String name = filter.getAsJsonObject().get("name").getAsString();
                String value = params.getOrDefault(name, "");
                matches &= value.isEmpty() || movie.has(name) && movie.get(name).getAsString().equals(value);
            }
            if (matches) {
                found.add(movie);
            }
        }
        String order = params.getOrDefault("sort", "update");
        String key = order.equals("hits") ? "hits" : order.equals("rating") ? "score" : "year";
        sortBy(found, key);
        int perPage = Integer.parseInt(params.getOrDefault("pernum", "30"));
        int pageIndex = Integer.parseInt(params.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * perPage; i < Math.min(found.size(), pageIndex * perPage); i++) {
            items.add(video(found.get(i), host, 0));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("pageIndex", pageIndex);
        data.addProperty("totalPages", (found.size() + perPage - 1) / perPage);
        data.addProperty("itemsPerPage", perPage);
        data.addProperty("totalItems", found.size());
        return withData(data);
    }

    /**
     * The movie API: mod=detail gives the catalog movie, mod=episode its episodes (a number of
     * them as its label says, one part each; by month for variety shows; a priced movie's parts
     * have no play URL, which only its authority gives), mod=recommend other movies of its type.
     */
    static JsonObject movieApi(String host, Map<String, String> params) throws IOException {
        JsonObject movie = movie(params.get("movieid"));
        int type = movie.get("type").getAsInt();
        int count = episodeCount(movie);
        String year = movie.has("year") ? movie.get("year").getAsString() : "";
        // 1: one tab per range of episodes (series), 2: by year and month (variety), 3: a film.
        int displayType = type == 2 || type == 4 ? 1 : type == 3 ? 2 : 3;
        switch (params.get("mod")) {
            case "detail": {
                JsonObject detail = video(movie, host, 0);
                for (String field : new String[] {"area", "year", "price", "productId"}) {
                    if (movie.has(field)) {
                        detail.add(field, movie.get(field));
                    }
                }
                JsonArray tags = new JsonArray();
                if (movie.has("genre")) {
                    tags.add(movie.get("genre"));
                }
                detail.add("tags", tags);
                detail.addProperty("episodeCount", count);
                detail.addProperty("totalEpisodeCount", count);
                detail.addProperty("versionInfo", String.valueOf(count));
                detail.addProperty("displayType2", displayType);
                detail.addProperty("downloadable", true);
                return detail;
            }
            case "episode": {
                boolean priced = movie.has("price") && movie.get("price").getAsDouble() > 0;
                JsonArray episodes = new JsonArray();
                for (int i = 1; i <= count; i++) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("index", i - 1);
                    episode.addProperty("title", displayType == 2 ? String.format("%s-%02d-%02d", year, 1 + (i - 1) / 4, 1 + 7 * ((i - 1) % 4)) : String.valueOf(i));
                    episode.add("label", episode.get("title"));
                    // The download choice groups a film's episodes by year and month too.
                    episode.addProperty("year", year);
                    episode.addProperty("month", String.format("%02d", 1 + (i - 1) / 4));
                    if (displayType == 2) {
                        episode.addProperty("date", episode.get("title").getAsString());
                    }
                    JsonObject part = new JsonObject();
                    part.addProperty("id", movie.get("id").getAsInt() * 1000 + i);
                    part.addProperty("index", 0);
                    JsonArray urls = new JsonArray();
                    for (int profile = 1; profile <= 3 && !priced; profile++) {
                        urls.add(playUrl(movie, i, profile));
                    }
                    part.add("urls", urls);
                    JsonArray parts = new JsonArray();
                    parts.add(part);
                    episode.add("parts", parts);
                    episodes.add(episode);
                }
                JsonObject list = new JsonObject();
                list.add("id", movie.get("id"));
                list.addProperty("type", type);
                list.add("title", movie.get("title"));
                list.addProperty("displayType2", displayType);
                list.addProperty("downloadable", true);
                list.add("episodes", episodes);
                return list;
            }
            default: {
                JsonArray items = new JsonArray();
                for (JsonElement other : read("movies.json").getAsJsonArray()) {
                    JsonObject po = other.getAsJsonObject();
                    if (po.get("type").getAsInt() == type && !po.get("id").equals(movie.get("id")) && items.size() < 8) {
                        items.add(video(po, host, 0));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("items", items);
                JsonObject reply = new JsonObject();
                reply.add("id", movie.get("id"));
                reply.add("data", data);
                return reply;
            }
        }
    }

    /** The number of episodes that the movie's label gives ("24集"), else 1. */
    private static int episodeCount(JsonObject movie) {
        Matcher label = Pattern.compile("(\\d+)集").matcher(movie.get("label").getAsString());
        return label.find() ? Integer.parseInt(label.group(1)) : 1;
    }

    /** The stream of an episode at a profile (1 low, 2 medium, 3 high); profile 1 is the plain name. */
    private static JsonObject playUrl(JsonObject movie, int episode, int profile) {
        JsonObject url = new JsonObject();
        url.addProperty("profile", profile);
        url.addProperty("url", "http://mp4.cl.video.example/" + movie.get("id").getAsString() + "/" + episode
                + (profile == 1 ? "" : "_" + profile) + ".mp4");
        url.addProperty("file_size", 1048576);
        return url;
    }

    /** The version the update service announces, and its kind (1 normal, 2 reminder, 3 forced). */
    private static volatile String latestVersion;
    private static volatile int updateType;

    /** Announces a new version, as a release would; only tests call it. */
    public static void announceUpdate(String version, int type) {
        latestVersion = version;
        updateType = type;
    }

    /**
     * The version check (ver,{version}/os,.../channel,.../): {data:{type, latestVersion, latestUrl,
     * changes}}, type 0 when the asked version is not older than the latest (update.json, unless a
     * test announced another).
     */
    static JsonObject versionCheck(String host, String path) throws IOException {
        JsonObject update = read("update.json").getAsJsonObject();
        if (latestVersion != null) {
            update.addProperty("latestVersion", latestVersion);
            update.addProperty("type", updateType);
        }
        Matcher ver = Pattern.compile("/ver,([^/]*)/").matcher(path);
        String asked = ver.find() ? URLDecoder.decode(ver.group(1), "UTF-8") : "";
        String[] have = asked.split("\\.");
        String[] latest = update.get("latestVersion").getAsString().split("\\.");
        int order = 0;
        for (int i = 0; i < Math.max(have.length, latest.length) && order == 0; i++) {
            order = Integer.compare(i < have.length ? Integer.parseInt(have[i]) : 0,
                    i < latest.length ? Integer.parseInt(latest[i]) : 0);
        }
        if (order >= 0) {
            update.addProperty("type", 0);
        }
        update.addProperty("latestUrl", "http://" + host + "/packages/kankan-pad.apk");
        return withData(update);
    }

    /** A catalog stream as a file to download: 1 MB that start with its path. */
    static byte[] videoFile(String path) {
        // Every byte after the path is zero, so the body is not an MP4 file that a player could
        // decode. Only its length and its first bytes set one stream apart from another.
        byte[] bytes = new byte[1048576];
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, bytes, 0, name.length);
        return bytes;
    }

    /** A small stand-in package: 64 KB of a repeating pattern. */
    static byte[] updatePackage() {
        // These bytes are not a ZIP archive, which is the format of an Android package, so this
        // body can be downloaded but not installed.
        byte[] bytes = new byte[65536];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /** Each right granted, as "userId/productId". */
    private static final Set<String> GRANTED = ConcurrentHashMap.newKeySet();

    /** Gives an account the right to play a priced product, as its purchase would; only tests call it. */
    public static void grant(String userId, int productId) {
        GRANTED.add(userId + "/" + productId);
    }

    /** Forgets every right and membership given, as for a new purchase state; the test host calls it before each test. */
    public static void forgetPurchases() {
        GRANTED.clear();
        VIP_USERS.clear();
    }

    /**
     * The licence service: {rtn, product:[{productid, rtn, data}]}; rtn 0 with the play URL of
     * each episode for a product whose right was granted to the account of the session in the
     * cookies, else 1 (no right).
     */
    static JsonObject authority(Map<String, String> params, String cookies) throws IOException {
        String productId = params.get("productids");
        JsonObject account = sessionAccount(cookies);
        boolean granted = account != null && GRANTED.contains(account.get("userId").getAsString() + "/" + productId);
        JsonObject product = new JsonObject();
        product.addProperty("productid", Integer.parseInt(productId));
        product.addProperty("rtn", granted ? 0 : 1);
        JsonArray data = new JsonArray();
        for (JsonElement element : read("movies.json").getAsJsonArray()) {
            JsonObject movie = element.getAsJsonObject();
            if (granted && movie.get("productId").getAsString().equals(productId)) {
                JsonObject url = playUrl(movie, 1, 1);
                url.addProperty("subid", 1);
                url.addProperty("type", 480);
                url.remove("profile");
                data.add(url);
            }
        }
        product.add("data", data);
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", 0);
        reply.add("product", products);
        return reply;
    }

    /** {apiVersion, data:[topic]}: the topics of topics.json, with their pictures. */
    static JsonObject topicList(String host) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement element : read("topics.json").getAsJsonArray()) {
            data.add(topicPo(host, element.getAsJsonObject()));
        }
        return withData(data);
    }

    /** One topic of topics.json with its movies from the catalog; a topic that is not there is 404. */
    static JsonObject topic(String host, String id) throws IOException {
        for (JsonElement element : read("topics.json").getAsJsonArray()) {
            JsonObject topic = element.getAsJsonObject();
            if (topic.get("id").getAsString().equals(id)) {
                JsonObject reply = topicPo(host, topic);
                JsonArray movies = new JsonArray();
                for (JsonElement movieId : topic.getAsJsonArray("movies")) {
                    JsonObject movie = movie(movieId.getAsString());
                    JsonObject item = video(movie, host, 0);
                    item.add("subtitle", movie.get("intro"));
                    item.add("versioninfo", movie.get("label"));
                    movies.add(item);
                }
                reply.add("data", movies);
                return reply;
            }
        }
        throw new FileNotFoundException("no topic " + id);
    }

    private static JsonObject topicPo(String host, JsonObject topic) {
        JsonObject po = new JsonObject();
        po.add("id", topic.get("id"));
        po.add("title", topic.get("title"));
        for (String picture : new String[] {"poster", "kktv_big_photo"}) {
            po.addProperty(picture, "http://" + host + "/topics/" + topic.get("id").getAsString() + "_" + picture + ".jpg");
        }
        return po;
    }

    static JsonObject movie(String id) throws IOException {
        for (JsonElement element : read("movies.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new FileNotFoundException("no movie " + id);
    }

    /** Session id to account, for the sessions the sign-in server gave. */
    private static final Map<String, JsonObject> SESSIONS = new ConcurrentHashMap<>();

    /**
     * The sign-in server: login (name and the MD5 of the password, checked against accounts.json;
     * error 2 for an unknown name, 3 for a wrong password), sessionLogin and getUserInfo (the
     * session's account; 4 for a session that is not known), logout (ends the session), ping.
     * Answers {errorCode, errorDesc, userInfo}.
     */
    static JsonObject member(String name, JsonObject request) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject account = null;
        int error = 0;
        if (name.equals("login")) {
            error = 2;
            for (JsonElement element : read("accounts.json").getAsJsonArray()) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("userName").getAsString().equals(request.get("userName").getAsString())) {
                    account = candidate;
                    error = md5(candidate.get("password").getAsString()).equalsIgnoreCase(
                            request.get("password").getAsString()) ? 0 : 3;
                }
            }
        } else if (!name.equals("ping")) {
            String session = request.has("sessionId") && !request.get("sessionId").isJsonNull()
                    ? request.get("sessionId").getAsString() : "";
            account = name.equals("logout") ? SESSIONS.remove(session) : SESSIONS.get(session);
            error = account == null ? 4 : 0;
        }
        reply.addProperty("errorCode", error);
        reply.addProperty("errorDesc", error == 0 ? "" : error == 2 ? "帐号不存在" : error == 3 ? "密码错误" : "未登录");
        if (error == 0 && account != null && !name.equals("logout")) {
            String session = name.equals("login") ? UUID.randomUUID().toString().replace("-", "")
                    : request.get("sessionId").getAsString();
            SESSIONS.put(session, account);
            JsonObject info = new JsonObject();
            info.add("UserID", account.get("userId"));
            info.add("UserName", account.get("userName"));
            info.add("NickName", account.get("nickName"));
            info.addProperty("SessionID", session);
            info.addProperty("JumpKey", session);
            info.addProperty("IsVip", "0");
            reply.add("userInfo", info);
        }
        return reply;
    }

    /** Each user's play records and favourites, by user id, each keyed by movie and sub id. */
    private static final Map<String, Map<String, JsonObject>> PLAY_RECORDS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> FAVORITES = new ConcurrentHashMap<>();

    /**
     * The history server's answers, {code, info, ...}: conf (the host to use and the report
     * interval), and, for a user id whose session the sign-in server gave (else code 2), page
     * (the user's records, newest first, {size, pagenum, pageindex, records}), report (keeps the
     * reported record, its title and poster from the catalog), delete and clear.
     */
    static JsonObject records(Map<String, Map<String, JsonObject>> store, String path, Map<String, String> params)
            throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (path.equals("/conf")) {
            reply.addProperty("redirect", "history.records.example:8080");
            reply.addProperty("interval", 300);
            return reply;
        }
        String userId = params.get("userid");
        JsonObject account = SESSIONS.get(String.valueOf(params.get("sessionid")));
        if (account == null || !account.get("userId").getAsString().equals(userId)) {
            reply.addProperty("code", 2);
            reply.addProperty("info", "session invalid");
            return reply;
        }
        Map<String, JsonObject> records = store.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
        String key = params.get("movieid") + "/" + params.get("subid");
        switch (path) {
            case "/report": {
                JsonObject record = new JsonObject();
                JsonObject movie;
                try {
                    movie = movie(params.get("movieid"));
                } catch (FileNotFoundException e) {
                    reply.addProperty("code", 1);
                    reply.addProperty("info", "unknown movie");
                    return reply;
                }
                for (String field : new String[] {"screenshot", "chaptername", "vodaddress", "resolution", "copyright", "version"}) {
                    record.addProperty(field, "");
                }
                record.add("movietitle", movie.get("title"));
                record.addProperty("movieid", Long.parseLong(params.get("movieid")));
                record.addProperty("movietype", movie.get("type").getAsString());
                record.addProperty("viewtype", record.get("movietype").getAsString());
                record.addProperty("subid", Long.parseLong(params.get("subid")));
                record.addProperty("episodeid", 0);
                record.addProperty("movietiming", Long.parseLong(params.containsKey("movietiming") ? params.get("movietiming") : "0"));
                record.addProperty("movielength", 0);
                record.addProperty("productid", movie.has("productId") ? movie.get("productId").getAsInt() : 0);
                record.addProperty("bigposter", "http://images.media.example/posters/" + params.get("movieid") + ".jpg");
                record.add("verbigposter", record.get("bigposter"));
                record.addProperty("charge", Integer.parseInt(params.get("charge")));
                record.addProperty("playtime", Long.parseLong(params.containsKey("playtime") ? params.get("playtime") : "0"));
                record.addProperty("storetime", Long.parseLong(params.containsKey("storetime") ? params.get("storetime") : "0"));
                record.addProperty("devicetype", params.get("devicetype"));
                record.addProperty("deviceversion", URLDecoder.decode(params.get("deviceversion"), "UTF-8"));
                record.addProperty("productname", params.get("product"));
                record.addProperty("productversion", params.get("productversion"));
                record.addProperty("notified", 0);
                record.addProperty("episodeCount", episodeCount(movie));
                record.addProperty("totalEpisodeCount", episodeCount(movie));
                records.put(key, record);
                return reply;
            }
            case "/delete":
                records.remove(key);
                return reply;
            case "/clear":
                records.clear();
                return reply;
            default: {
                List<JsonObject> newest = new ArrayList<>(records.values());
                newest.sort(Comparator.comparingLong((JsonObject record) ->
                        record.get("playtime").getAsLong() + record.get("storetime").getAsLong()).reversed());
                int size = Integer.parseInt(params.get("pagesize"));
                int index = Integer.parseInt(params.get("pageindex"));
                JsonArray page = new JsonArray();
                for (int i = index * size; i < Math.min(newest.size(), (index + 1) * size); i++) {
                    page.add(newest.get(i));
                }
                reply.addProperty("size", size);
                reply.addProperty("pagenum", (newest.size() + size - 1) / size);
                reply.addProperty("pageindex", index);
                reply.add("records", page);
                return reply;
            }
        }
    }

    private static final Set<String> VIP_USERS = ConcurrentHashMap.newKeySet();

    /** Makes an account a VIP member, as paying would; only tests call it. */
    public static void makeVip(String userId) {
        VIP_USERS.add(userId);
    }

    /**
     * The VIP service: {rtn, data:{userId, type, isXlVip, vipLevel, expireDate}} for the session in
     * the cookies; type 0 (not a member) unless the account was made a VIP; rtn 11 without a session.
     */
    static JsonObject vipInfo(String cookies) {
        JsonObject account = sessionAccount(cookies);
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", account == null ? 11 : 0);
        if (account != null) {
            boolean vip = VIP_USERS.contains(account.get("userId").getAsString());
            JsonObject data = new JsonObject();
            data.add("userId", account.get("userId"));
            data.addProperty("type", vip ? 1 : 0);
            data.addProperty("isXlVip", 0);
            data.addProperty("vipLevel", vip ? 1 : 0);
            data.addProperty("expireDate", vip ? "2027-12-31" : "");
            reply.add("data", data);
        }
        return reply;
    }

    /** The account of the session named in the cookies, null without one that the sign-in gave. */
    private static JsonObject sessionAccount(String cookies) {
        JsonObject account = null;
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals("sessionid") && pair.length == 2) {
                account = SESSIONS.get(pair[1]);
            }
        }
        return account;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameters of a query string. */
    static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return params;
    }

    /**
     * The cloud VOD service: the form's post_info is the request JSON, AES-encrypted under a key
     * that the client derives from its user id (it also sends that key RSA-wrapped, which this
     * stand-in, having no private key, cannot read). The key of each user id it knows (its
     * accounts, and 0 for no user) is tried; under the one that decrypts, the answer gives the
     * play URLs of the catalog file (cloud.json) with the asked gcid or url at three qualities,
     * or ret 1 for an unknown file.
     */
    static byte[] cloudVod(InputStream body) throws IOException {
        String postInfo = query(new String(readAll(body), StandardCharsets.UTF_8)).get("post_info");
        // Encoded twice: once by the client, once more as a form value.
        byte[] crypted = Base64.getMimeDecoder().decode(URLDecoder.decode(URLDecoder.decode(postInfo, "UTF-8"), "UTF-8"));
        List<String> userIds = new ArrayList<>();
        userIds.add("0");
        for (JsonElement account : read("accounts.json").getAsJsonArray()) {
            userIds.add(account.getAsJsonObject().get("userId").getAsString());
        }
        for (String userId : userIds) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                random.setSeed(userId.getBytes());
                generator.init(128, random);
                byte[] key = generator.generateKey().getEncoded();
                for (int i = 0; i < key.length; i++) {
                    key[i] = key[i] == 0 ? 1 : key[i];
                }
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                JsonObject request = JsonParser.parseString(new String(cipher.doFinal(crypted), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!userId.equals(request.get("userid").getAsString())) {
                    continue;
                }
                JsonObject resp = new JsonObject();
                resp.addProperty("ret", 1);
                String url = request.has("url") ? URLDecoder.decode(request.get("url").getAsString(), "UTF-8") : "";
                for (JsonElement element : read("cloud.json").getAsJsonArray()) {
                    JsonObject file = element.getAsJsonObject();
                    if (file.get("url").getAsString().equals(url) || file.get("gcid").equals(request.get("gcid"))) {
                        resp.addProperty("ret", 0);
                        resp.addProperty("state", 0);
                        resp.add("duration", file.get("duration"));
                        JsonArray playUrls = new JsonArray();
                        for (int resolution = 0; resolution < 3; resolution++) {
                            JsonObject playUrl = new JsonObject();
                            playUrl.add("gcid", file.get("gcid"));
                            playUrl.add("cid", file.get("cid"));
                            playUrl.addProperty("vod_url", "http://mp4.cl.video.example/vod/" + file.get("gcid").getAsString() + "_" + resolution + ".mp4");
                            playUrl.addProperty("resolution_type", resolution);
                            playUrl.addProperty("file_size", file.get("filesize").getAsLong() * (resolution + 1) / 3);
                            playUrl.addProperty("has_subtitle", file.has("subtitles") ? 1 : 0);
                            playUrls.add(playUrl);
                        }
                        resp.add("play_url", playUrls);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("resp", resp);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                return Base64.getEncoder().encode(cipher.doFinal(new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException | IllegalStateException | com.google.gson.JsonParseException e) {
                // Not this user's key.
            }
        }
        return new byte[0];
    }

    /**
     * The caption server: {ret:0, sublist:[{scid, sname, surl}]}, the subtitles of the cloud.json
     * file with the asked gcid and cid (none for another file); the files are in catalog/subtitles.
     */
    static JsonObject captionList(String host, Map<String, String> query) throws IOException {
        JsonArray sublist = new JsonArray();
        for (JsonElement element : read("cloud.json").getAsJsonArray()) {
            JsonObject file = element.getAsJsonObject();
            if (file.has("subtitles") && file.get("gcid").getAsString().equals(query.get("gcid"))
                    && file.get("cid").getAsString().equals(query.get("cid"))) {
                for (JsonElement subtitle : file.getAsJsonArray("subtitles")) {
                    JsonObject item = subtitle.getAsJsonObject().deepCopy();
                    item.addProperty("surl", "http://" + host + "/subtitle/files/" + item.remove("file").getAsString());
                    sublist.add(item);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("sublist", sublist);
        return reply;
    }

    /** The offline tasks each user moved to the trash, by user id. */
    private static final Map<String, Set<Long>> TRASHED = new ConcurrentHashMap<>();

    /**
     * The offline-space server. A packet is a command id (int16) and the body's length (int32),
     * then the body, little-endian; a string is its byte count (int32) and UTF-8 bytes, a list its
     * count (int32) and each item as a byte count and bytes. Each request begins with the user's
     * jump key (the session the sign-in gave) and user id; the answers come from the user's tasks
     * in lixian.json: 15 the task list (answer 143), 3 the details of one-file tasks (131), 7 of
     * torrent tasks (135), 24 a torrent's files (152), 10 moving tasks to the trash (138, kept
     * until the server stops). A jump key the sign-in did not give gets error 2.
     */
    static byte[] lixian(byte[] packet) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        int command = in.getShort();
        in.getInt();
        JsonObject account = SESSIONS.get(string(in));
        String userId = String.valueOf(in.getLong());
        int error = account != null && account.get("userId").getAsString().equals(userId) ? 0 : 2;
        Set<Long> trashed = TRASHED.computeIfAbsent(userId, key -> ConcurrentHashMap.newKeySet());
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement element : read("lixian.json").getAsJsonArray()) {
            JsonObject task = element.getAsJsonObject();
            if (error == 0 && task.get("userId").getAsString().equals(userId) && !trashed.contains(task.get("id").getAsLong())) {
                tasks.add(task);
            }
        }
        Out out = new Out();
        switch (command) {
            case 15: {
                in.get();
                in.getLong();
                long begin = in.getLong();
                int max = in.getInt();
                out.int32(error).string(error == 0 ? "" : "未登录");
                if (error == 0) {
                    List<Out> items = new ArrayList<>();
                    boolean after = begin == 0;
                    for (JsonObject task : tasks) {
                        if (after && items.size() < max) {
                            items.add(new Out().int32(0).int64(task.get("id").getAsLong()).int8(0).int64(0)
                                    .int32(task.has("files") ? 0 : 2).int64(0).int32(0).int64(0).int32(0).int32(0));
                        }
                        after |= task.get("id").getAsLong() == begin;
                    }
                    out.list(items).int32(tasks.size());
                }
                return packet(143, out);
            }
            case 3:
            case 7: {
                List<Out> items = new ArrayList<>();
                for (int i = in.getInt(); i > 0; i--) {
                    JsonObject task = find(tasks, in.getLong());
                    if (task != null && command == 3) {
                        items.add(new Out().int32(0).string("").int64(task.get("id").getAsLong()).string(task.get("name").getAsString())
                                .int32(0).int64(task.get("filesize").getAsLong()).int32(task.get("fileType").getAsInt())
                                .int32(0).int32(100).int32(0).string(task.get("url").getAsString()).string("").string("")
                                .string(task.get("cid").getAsString()).string(task.get("gcid").getAsString()).int32(30)
                                .int32(0).int32(0).string(task.get("url").getAsString()).int64(0).int64(0));
                    } else if (task != null) {
                        items.add(new Out().int64(task.get("id").getAsLong()).int32(0).string("").int32(0).int32(0).int32(100)
                                .int32(0).int64(0).string(task.get("name").getAsString()).int64(task.get("filesize").getAsLong())
                                .int32(30).string(task.get("files").getAsJsonObject().get("hash").getAsString()).int64(0).int32(0));
                    }
                }
                out.list(items).int16(error);
                if (command == 3) {
                    out.int32(0).list(new ArrayList<>());
                }
                return packet(command == 3 ? 131 : 135, out);
            }
            case 24: {
                in.get();
                JsonObject task = find(tasks, in.getLong());
                in.getInt();
                in.getInt();
                int offset = in.getInt();
                int max = in.getInt();
                error = error != 0 ? error : task == null || !task.has("files") ? 3 : 0;
                out.int32(error).string(error == 0 ? "" : "任务不存在");
                if (error == 0) {
                    JsonArray files = task.get("files").getAsJsonObject().getAsJsonArray("list");
                    List<Out> items = new ArrayList<>();
                    for (int i = offset; i < files.size() && i < offset + max; i++) {
                        JsonObject file = files.get(i).getAsJsonObject();
                        items.add(new Out().int64(file.get("id").getAsLong()).int64(file.get("filesize").getAsLong())
                                .int32(file.get("fileType").getAsInt()).string(file.get("cid").getAsString())
                                .string(file.get("gcid").getAsString()).string(file.get("name").getAsString()).int32(0)
                                .int32(0).int32(100).int32(0).int64(30).string("").string("").string("").string("")
                                .int32(0).int32(0).string("").int32(0));
                    }
                    out.int32(files.size()).int32(offset).list(items);
                }
                return packet(152, out);
            }
            case 10: {
                in.get();
                in.get();
                List<Out> items = new ArrayList<>();
                for (int i = in.getInt(); i > 0; i--) {
                    long id = in.getLong();
                    if (find(tasks, id) != null) {
                        trashed.add(id);
                        items.add(new Out().int32(0).string("").int64(id));
                    }
                }
                return packet(138, out.list(items).int32(error).string(error == 0 ? "" : "未登录"));
            }
            default:
                return packet(0, out);
        }
    }

    /** The videos each user added to the cloud-play list, by user id, each by gcid. */
    private static final Map<String, Map<String, JsonObject>> CLOUD_PLAY = new ConcurrentHashMap<>();

    /**
     * The cloud-play service, {result, ...} for a user whose session the sign-in gave (else result
     * 2): favorite adds videos to the user's list, list pages it ({total, videos:[{gcid, cid,
     * filesize, src_url}]}, the details from the user's tasks in lixian.json), bt pages the files
     * of the user's torrent with the hash ({total, files:[{gcid, cid, filesize, fileindex}]}), play
     * gives the stream at three resolutions of a file of the user's tasks with the gcid (state 0),
     * or result 1 for another.
     */
    static JsonObject yunbo(String path, JsonObject request) throws IOException {
        JsonObject reply = new JsonObject();
        String userId = request.get("userid").getAsString();
        JsonObject account = SESSIONS.get(request.get("session").getAsString());
        if (account == null || !account.get("userId").getAsString().equals(userId)) {
            reply.addProperty("result", 2);
            return reply;
        }
        Map<String, JsonObject> files = new HashMap<>();
        JsonObject torrent = null;
        for (JsonElement element : read("lixian.json").getAsJsonArray()) {
            JsonObject task = element.getAsJsonObject();
            if (task.get("userId").getAsString().equals(userId) && task.has("files")) {
                torrent = request.has("hash") && task.getAsJsonObject("files").get("hash").getAsString().equals(
                        request.get("hash").getAsString()) ? task : torrent;
                for (JsonElement file : task.getAsJsonObject("files").getAsJsonArray("list")) {
                    files.put(file.getAsJsonObject().get("gcid").getAsString(), file.getAsJsonObject());
                }
            } else if (task.get("userId").getAsString().equals(userId)) {
                files.put(task.get("gcid").getAsString(), task);
            }
        }
        Map<String, JsonObject> added = CLOUD_PLAY.computeIfAbsent(userId, key -> new java.util.LinkedHashMap<>());
        reply.addProperty("result", 0);
        JsonArray items = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        if (path.equals("/favorite")) {
            for (JsonElement video : request.getAsJsonArray("videos")) {
                added.put(video.getAsJsonObject().get("gcid").getAsString(), video.getAsJsonObject());
            }
        } else if (path.equals("/list") || path.equals("/bt")) {
            if (path.equals("/list")) {
                for (JsonObject video : added.values()) {
                    JsonObject file = files.get(video.get("gcid").getAsString());
                    JsonObject item = new JsonObject();
                    item.add("gcid", video.get("gcid"));
                    item.add("src_url", video.get("url"));
                    item.add("cid", file != null ? file.get("cid") : null);
                    item.add("filesize", file != null ? file.get("filesize") : null);
                    all.add(item);
                }
            } else if (torrent != null) {
                JsonArray list = torrent.getAsJsonObject("files").getAsJsonArray("list");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject file = list.get(i).getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("gcid", file.get("gcid"));
                    item.add("cid", file.get("cid"));
                    item.add("filesize", file.get("filesize"));
                    item.addProperty("fileindex", i);
                    all.add(item);
                }
            }
            int offset = request.get("offset").getAsInt();
            for (int i = offset; i < all.size() && i < offset + request.get("count").getAsInt(); i++) {
                items.add(all.get(i));
            }
            reply.addProperty("total", all.size());
            reply.add(path.equals("/list") ? "videos" : "files", items);
        } else if (path.equals("/play")) {
            JsonObject file = files.get(request.getAsJsonObject("request").get("gcid").getAsString());
            reply.addProperty("result", file == null ? 1 : 0);
            if (file != null) {
                reply.addProperty("state", 0);
                reply.add("duration", file.get("duration"));
                for (int resolution = 0; resolution < 3; resolution++) {
                    JsonObject url = new JsonObject();
                    url.addProperty("resolution_type", resolution);
                    url.addProperty("vod_url", "http://mp4.cl.video.example/vod/" + file.get("gcid").getAsString() + "_" + resolution + ".mp4");
                    url.addProperty("filesize", file.get("filesize").getAsLong() * (resolution + 1) / 3);
                    items.add(url);
                }
                reply.add("videoList", items);
            }
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static JsonObject find(List<JsonObject> tasks, long id) {
        for (JsonObject task : tasks) {
            if (task.get("id").getAsLong() == id) {
                return task;
            }
        }
        return null;
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] packet(int command, Out body) {
        byte[] bytes = body.bytes.toByteArray();
        return new Out().int16(command).int32(bytes.length).raw(bytes).bytes.toByteArray();
    }

    /** Writes the offline-space protocol's values, little-endian. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out int8(int value) {
            bytes.write(value);
            return this;
        }

        Out int16(int value) {
            return int8(value).int8(value >> 8);
        }

        Out int32(int value) {
            return int16(value).int16(value >> 16);
        }

        Out int64(long value) {
            return int32((int) value).int32((int) (value >> 32));
        }

        Out raw(byte[] value) {
            bytes.write(value, 0, value.length);
            return this;
        }

        Out string(String value) {
            byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
            return int32(utf8.length).raw(utf8);
        }

        Out list(List<Out> items) {
            int32(items.size());
            for (Out item : items) {
                int32(item.bytes.size()).raw(item.bytes.toByteArray());
            }
            return this;
        }
    }

    /** The hot clips' tabs: {tab_config:[{title, link}]}, one per tab of hot.json. */
    static JsonObject hotTabs(String host) throws IOException {
        JsonArray tabs = new JsonArray();
        for (JsonElement element : read("hot.json").getAsJsonArray()) {
            JsonObject tab = new JsonObject();
            tab.add("title", element.getAsJsonObject().get("title"));
            tab.addProperty("link", "http://" + host + "/android/hot/" + element.getAsJsonObject().get("id").getAsString() + ".json");
            tabs.add(tab);
        }
        JsonObject reply = new JsonObject();
        reply.add("tab_config", tabs);
        return reply;
    }

    /** One hot tab's clips: {video_list:[{videoid, title, img, playtime, playtimes}]}; an unknown tab is 404. */
    static JsonObject hotClips(String host, String id) throws IOException {
        for (JsonElement element : read("hot.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonArray clips = new JsonArray();
                for (JsonElement clip : element.getAsJsonObject().getAsJsonArray("clips")) {
                    JsonObject item = clip.getAsJsonObject().deepCopy();
                    item.addProperty("img", "http://" + host + "/clips/" + item.get("videoid").getAsString() + ".jpg");
                    clips.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.add("video_list", clips);
                return reply;
            }
        }
        throw new FileNotFoundException("no hot tab " + id);
    }

    /** A hot clip's detail: {id, title, flvs:{urls:[{url_play}]}}; a clip not in hot.json is 404. */
    static JsonObject clipDetail(String host, String id) throws IOException {
        for (JsonElement tab : read("hot.json").getAsJsonArray()) {
            for (JsonElement clip : tab.getAsJsonObject().getAsJsonArray("clips")) {
                if (clip.getAsJsonObject().get("videoid").getAsString().equals(id)) {
                    JsonObject url = new JsonObject();
                    url.addProperty("url_play", "http://mp4.cl.video.example/" + id + "/1.mp4");
                    JsonArray urls = new JsonArray();
                    urls.add(url);
                    JsonObject flvs = new JsonObject();
                    flvs.addProperty("movie_id", id);
                    flvs.add("urls", urls);
                    JsonObject detail = new JsonObject();
                    detail.addProperty("id", Integer.parseInt(id));
                    detail.add("title", clip.getAsJsonObject().get("title"));
                    detail.add("flvs", flvs);
                    return detail;
                }
            }
        }
        throw new FileNotFoundException("no clip " + id);
    }

    /** A special channel's clip as a playlist of one ({id, title, flvs:[clip]}), as a push plays it. */
    static JsonObject shortVideo(String host, String id) throws IOException {
        JsonObject detail = clipDetail(host, id);
        JsonObject flv = detail.getAsJsonObject("flvs");
        flv.add("episode_title", detail.get("title"));
        JsonArray flvs = new JsonArray();
        flvs.add(flv);
        detail.add("flvs", flvs);
        return detail;
    }

    /** The search's type numbers (0 movie .. 4 documentary) are the catalog's types less one. */
    private static final String[] SEARCH_TITLES = {"电影", "电视剧", "综艺", "动漫", "纪录片"};
    private static final int SEARCH_PAGE_SIZE = 12;

    /** The catalog movies whose title holds the text. */
    private static List<JsonObject> titled(String text) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : read("movies.json").getAsJsonArray()) {
            if (!text.isEmpty() && element.getAsJsonObject().get("title").getAsString().contains(text)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /**
     * Search: the movies whose title holds the keyword (which the client sends encoded once more
     * than the query needs), the count of each type, and one page of the type asked for (t), newest
     * first for sort pub, most watched for vv, else by rating; {apiVersion, data:{items, groups, pageIndex,
     * totalPages, itemsPerPage, totalItems}}.
     */
    static JsonObject search(String host, Map<String, String> params) throws IOException {
        List<JsonObject> found = titled(URLDecoder.decode(params.getOrDefault("keyword", ""), "UTF-8"));
        JsonArray groups = new JsonArray();
        for (int t = 0; t < SEARCH_TITLES.length; t++) {
            int count = 0;
            for (JsonObject movie : found) {
                count += movie.get("type").getAsInt() == t + 1 ? 1 : 0;
            }
            if (count > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("title", SEARCH_TITLES[t]);
                group.addProperty("num", count);
                group.addProperty("type", t);
                groups.add(group);
            }
        }
        int type = Integer.parseInt(params.getOrDefault("t", "-1"));
        found.removeIf(movie -> type >= 0 && movie.get("type").getAsInt() != type + 1);
        String sort = params.getOrDefault("sort", "");
        sortBy(found, sort.equals("pub") ? "year" : sort.equals("vv") ? "hits" : "score");
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * SEARCH_PAGE_SIZE; i < Math.min(found.size(), page * SEARCH_PAGE_SIZE); i++) {
            items.add(video(found.get(i), host, 0));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("groups", groups);
        data.addProperty("pageIndex", page);
        data.addProperty("totalPages", (found.size() + SEARCH_PAGE_SIZE - 1) / SEARCH_PAGE_SIZE);
        data.addProperty("itemsPerPage", SEARCH_PAGE_SIZE);
        data.addProperty("totalItems", found.size());
        return withData(data);
    }

    /** Suggestions: at most ten catalog titles that hold the typed text; {apiVersion, data:{items}}. */
    static JsonObject suggestions(Map<String, String> params) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonObject movie : titled(URLDecoder.decode(params.getOrDefault("k", ""), "UTF-8"))) {
            if (items.size() < 10) {
                JsonObject item = new JsonObject();
                item.add("id", movie.get("id"));
                item.add("title", movie.get("title"));
                item.add("type", movie.get("type"));
                item.add("vip", movie.get("payType"));
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return withData(data);
    }

    /** Hot searches: the featured movies; {apiVersion, data:[movie]}. */
    static JsonObject hotSearches(String host) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement movie : read("movies.json").getAsJsonArray()) {
            if (movie.getAsJsonObject().has("featured")) {
                data.add(video(movie.getAsJsonObject(), host, 0));
            }
        }
        return withData(data);
    }

    private static final String[][] VIP_LISTS = {{"genre", "movieTypeList"}, {"area", "movieAreaList"},
            {"year", "movieYearList"}};

    /**
     * The VIP channel's categories: the rows of filters.json as {rtn, data:{viewTypeList,
     * movieTypeList, movieAreaList, movieYearList}}, each value's id being its place in its row.
     */
    static JsonObject vipCategories() throws IOException {
        JsonObject catalog = read("filters.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("viewTypeList", vipList(catalog.getAsJsonObject("orders")));
        for (JsonElement filter : catalog.getAsJsonArray("filters")) {
            for (String[] list : VIP_LISTS) {
                if (filter.getAsJsonObject().get("name").getAsString().equals(list[0])) {
                    data.add(list[1], vipList(filter.getAsJsonObject()));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonArray vipList(JsonObject row) {
        JsonArray list = new JsonArray();
        JsonArray values = row.getAsJsonArray("values");
        for (int i = 0; i < values.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", i);
            item.add("name", values.get(i).getAsJsonObject().get("label"));
            list.add(item);
        }
        return list;
    }

    /**
     * The VIP channel's movies: the catalog's paid ones (payType 1), filtered and sorted as the
     * common list does, with the ids of vipCategories turned back into values; {rtn, data:{totalNum,
     * movieResultList}}.
     */
    static JsonObject vipMovies(String host, Map<String, String> query) throws IOException {
        JsonObject catalog = read("filters.json").getAsJsonObject();
        Map<String, String> params = new HashMap<>();
        params.put("sort", valueAt(catalog.getAsJsonObject("orders"), query.get("order")));
        for (JsonElement filter : catalog.getAsJsonArray("filters")) {
            String name = filter.getAsJsonObject().get("name").getAsString();
            params.put(name, valueAt(filter.getAsJsonObject(), query.get(name.equals("genre") ? "category" : name)));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : read("movies.json").getAsJsonArray()) {
            JsonObject movie = element.getAsJsonObject();
            boolean matches = "1".equals(movie.get("payType").getAsString());
            for (JsonElement filter : catalog.getAsJsonArray("filters")) {
                String name = filter.getAsJsonObject().get("name").getAsString();
                matches &= params.get(name).isEmpty() || movie.has(name) && movie.get(name).getAsString().equals(params.get(name));
            }
            if (matches) {
                found.add(movie);
            }
        }
        String key = params.get("sort").equals("hits") ? "hits" : params.get("sort").equals("rating") ? "score" : "year";
        sortBy(found, key);
        int perPage = Integer.parseInt(query.getOrDefault("pagesize", "30"));
        int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * perPage; i < Math.min(found.size(), pageNo * perPage); i++) {
            JsonObject movie = found.get(i);
            JsonObject item = new JsonObject();
            item.add("movieId", movie.get("id"));
            item.add("movieName", movie.get("title"));
            item.add("movieDesc", movie.get("intro"));
            item.add("movieScore", movie.get("score"));
            item.addProperty("image", "http://" + host + "/posters/" + movie.get("id").getAsString() + ".jpg");
            item.add("productId", movie.get("productId"));
            item.add("productType", movie.get("type"));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalNum", found.size());
        data.add("movieResultList", items);
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", 0);
        reply.add("data", data);
        return reply;
    }

    /** The value at that place of the row; the row's first for none. */
    private static String valueAt(JsonObject row, String place) {
        return row.getAsJsonArray("values").get(place == null ? 0 : Integer.parseInt(place))
                .getAsJsonObject().get("value").getAsString();
    }

    /** The "name,value/" segments of a list path, decoded. */
    static Map<String, String> params(String path) {
        Map<String, String> params = new HashMap<>();
        for (String segment : path.split("/")) {
            int comma = segment.indexOf(',');
            if (comma > 0) {
                params.put(segment.substring(0, comma), segment.substring(comma + 1));
            }
        }
        return params;
    }

    /** {apiVersion, data}: the answer's usual envelope. */
    private static JsonObject withData(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("apiVersion", "1.0");
        reply.add("data", data);
        return reply;
    }

    /** Highest value of the field first; a movie without it comes last. */
    private static void sortBy(List<JsonObject> movies, String field) {
        movies.sort(Comparator.comparing((JsonObject movie) -> movie.has(field) ? movie.get(field).getAsDouble() : 0)
                .reversed());
    }

    private static JsonObject page(String title, JsonArray movies, int index) {
        JsonObject page = new JsonObject();
        page.addProperty("title", title);
        page.addProperty("index", index);
        page.add("movies", movies);
        return page;
    }

    /** A home-page video: the catalog movie with its poster URL and layout (1 large, 0 small). */
    private static JsonObject video(JsonObject movie, String host, int layoutType) {
        JsonObject video = new JsonObject();
        for (String field : new String[] {"title", "label", "score", "intro", "payType", "productId"}) {
            if (movie.has(field)) {
                video.add(field, movie.get(field));
            }
        }
        video.addProperty("id", movie.get("id").getAsString());
        video.addProperty("type", movie.get("type").getAsInt());
        video.addProperty("layoutType", layoutType);
        video.addProperty("poster", "http://" + host + "/posters/" + movie.get("id").getAsString() + ".jpg");
        return video;
    }

    static JsonElement read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(catalog(name).toPath()),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** A small image of one solid colour that the path picks, so different posters differ. */
    static byte[] placeholderImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(50, 70, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** As a video server over a slow line: 16 KB each 100 ms, so a download takes a while. */
    private static void sendSlowly(HttpExchange exchange, byte[] body) throws IOException, InterruptedException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        if (headOnly(exchange, 200, body)) {
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = 0; offset < body.length; offset += 16384) {
                out.write(body, offset, Math.min(16384, body.length - offset));
                out.flush();
                Thread.sleep(100);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (headOnly(exchange, status, body)) {
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A HEAD request gets the body's length in its header and no body (the JDK's server drops a length given otherwise). */
    private static boolean headOnly(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (!"HEAD".equals(exchange.getRequestMethod())) {
            return false;
        }
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(status, -1);
        return true;
    }
}

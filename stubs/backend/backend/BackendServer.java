// Stand-in for the app's backend (Globals.link, which can't be had here): a plain JDK HTTP server on
// localhost keeping users, their profiles and photos, seeded agents, each user's favourite, hidden and
// blocked agents, minutes, subscription and the purchase tokens seen, all in memory. Answers are shaped
// the way the app's callers read them. Request signatures are not checked.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** The seeded agent whose number and password log in through v1/users/ALogin. */
    public static final String AGENT_ID = "101";
    public static final String AGENT_NUMBER = "+96170000101";
    public static final String AGENT_LOCAL_NUMBER = "70000101";
    public static final String AGENT_PASSWORD = "pass101";
    /** What v1/Number/Get answers for a mobile network of Lebanon (country code 415); other networks call in-app. */
    public static final String DIAL_IN_NUMBER = "+9611000100";
    public static final String[] MINUTES_PRODUCTS = {"minutes_10", "minutes_25", "minutes_60", "minutes_180"};
    public static final int[] MINUTES_PACKAGES = {10, 25, 60, 180};
    public static final String SUBSCRIPTION_PRODUCT = "subscription_weekly";
    static final int PAGE_SIZE = 5;

    /** Minimum app version v1/Version/Get answers (the app is 4.6). */
    public volatile String minVersion = "1.0";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Agent> agents = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** The photo served for any name without an upload (read from the working directory, the repo root). */
    private final byte[] placeholder = Files.readAllBytes(Paths.get("src/main/res/drawable/pro_pic.png"));
    private final List<String[]> messages = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private int nextUserId = 1;
    private int nextPhotoId = 1;

    static class Agent {
        int index, age;
        String id, name, code, gender, description, online, number, password;
        String[] photos = new String[5];
    }

    static class User {
        String id, nickName = "", description = "", number = "", profilePicture = "";
        String[] photos = {"", "", "", ""};
        int age, gender = 1, interestedIn = 3, online = 1, minutes;
        boolean subscribed;
        Set<String> favorites = new HashSet<>(), hidden = new HashSet<>(), blocked = new HashSet<>();
    }

    private BackendServer(int port) throws IOException {
        String[] names = {"Maya", "Lina", "Nour", "Sara", "Rita", "Yara", "Karim", "Omar", "Fadi", "Ziad", "Rami", "Tarek"};
        for (int i = 0; i < names.length; i++) {
            Agent a = new Agent();
            a.index = i;
            a.id = String.valueOf(101 + i);
            a.name = names[i];
            a.age = 22 + i;
            a.code = "7" + a.id;
            a.gender = i < 6 ? "female" : "male";
            a.description = "Hello, I am " + names[i] + ".";
            a.online = i % 3 == 0 ? "0" : "1";
            a.number = "+96170000" + a.id;
            a.password = "pass" + a.id;
            for (int k = 0; k < 5; k++) {
                a.photos[k] = k <= i % 4 + 1 ? "agent" + a.id + "-" + k : "";
            }
            agents.add(a);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String link() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).link());
    }

    // state a test may check

    public synchronized boolean hasUser(String userId) { return users.containsKey(userId); }
    public synchronized int minutes(String userId) { return users.get(userId).minutes; }
    public synchronized boolean subscribed(String userId) { return users.get(userId).subscribed; }
    public synchronized Set<String> favorites(String userId) { return new TreeSet<>(users.get(userId).favorites); }
    public synchronized Set<String> hidden(String userId) { return new TreeSet<>(users.get(userId).hidden); }
    public synchronized Set<String> blocked(String userId) { return new TreeSet<>(users.get(userId).blocked); }
    /** The user's profile as v1/Users/Getprofile answers it. */
    public synchronized Map<String, Object> profile(String userId) { return profile(users.get(userId), link()); }
    /** {userId, agentId, message} of each v1/Agents/Message. */
    public synchronized List<String[]> messages() { return new ArrayList<>(messages); }
    /** {userId, agentId, reason} of each v1/Agents/Report. */
    public synchronized List<String[]> reports() { return new ArrayList<>(reports); }

    public synchronized void setCredits(String userId, int minutes, boolean subscribed) {
        users.get(userId).minutes = minutes;
        users.get(userId).subscribed = subscribed;
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.toLowerCase().startsWith("photos/")) {
                String name = path.substring("photos/".length()).replaceFirst("\\.png$", "");
                send(ex, 200, "image/png", photos.getOrDefault(name, placeholder));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                readMultipart(body, type, params, files);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            synchronized (this) {
                answer = answer(path.toLowerCase(), ex.getRequestHeaders().getFirst("userid"), params, files, base);
            }
            if (answer instanceof Integer) {
                ex.sendResponseHeaders((Integer) answer, -1);
            } else if (answer instanceof String) {
                String text = (String) answer;
                send(ex, 200, text.startsWith("<html") ? "text/html" : "text/plain; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * The answer to one request: a Map or List (sent as JSON), a String (sent as text) or an Integer
     * (a status code without body: 204 for a user the backend doesn't know, 404 for an unknown path).
     */
    private Object answer(String path, String userId, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (path) {
            case "v1/users/register": {
                User u = new User();
                u.id = String.valueOf(nextUserId++);
                users.put(u.id, u);
                return obj("UserId", u.id);
            }
            case "v1/users/checknumberflow":
                return obj("flow", agentByNumber(p.get("number")) != null ? "agent" : "user");
            case "v1/users/alogin": {
                Agent a = agentByNumber(p.get("number"));
                return obj("status", a != null && a.password.equals(p.get("password")) ? 1 : 0);
            }
            case "v1/number/get":
                return "415".equals(p.get("GSMNetworkCountry")) ? DIAL_IN_NUMBER : "inapp";
            case "v1/version/get":
                return obj("Version", obj("IOSURL", "market://details?id=com.evlaren.club", "MinVersion", minVersion));
            case "v1/agents/getrandompictures": {
                List<Object> females = new ArrayList<>(), males = new ArrayList<>();
                for (Agent a : agents) {
                    (a.gender.equals("female") ? females : males).add(url(base, a.photos[0]));
                }
                return obj("females", females, "males", males);
            }
            case "activity":
            case "v1/stores/playstorerestore":
                return obj("status", 1);
            case "v1/stores/packages": {
                List<Object> packages = new ArrayList<>();
                for (int i = 0; i < MINUTES_PRODUCTS.length; i++) {
                    packages.add(obj("PlaystroreID", MINUTES_PRODUCTS[i], "minutes", MINUTES_PACKAGES[i],
                            "image", base + "photos/package" + i + ".png"));
                }
                // the fifth package is the free minutes web page (minutes 0 would disable it)
                packages.add(obj("PlaystroreID", base + "freeminutes", "minutes", 5, "image", base + "photos/package4.png"));
                return obj("packages", packages);
            }
            case "v1/stores/subscriptionpackages":
                return obj("packages", List.of(obj("PlaystroreID", SUBSCRIPTION_PRODUCT, "minutes", 0,
                        "text1", "Weekly subscription", "text2", "Call any agent, first week free",
                        "image", base + "photos/subscription.png")));
            case "freeminutes":
                return "<html><body><h1>Free minutes</h1><p>Invite a friend to earn free minutes.</p></body></html>";
            default:
        }
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            return path.startsWith("v1/") ? 204 : 404;
        }
        String agentId = p.getOrDefault("Agentid", "");
        switch (path) {
            case "v1/users/possiblenumber":
            case "v1/users/useraction":
            case "v1/agents/call":
                return obj("status", 1);
            case "v1/users/changenumber":
                u.number = p.get("MobileNumber");
                return obj("status", 1);
            case "v1/users/editprofile":
                u.nickName = p.getOrDefault("NickName", u.nickName);
                u.age = number(p.get("Age"), 0);
                u.gender = number(p.get("Gender"), u.gender);
                u.interestedIn = number(p.get("InterestedIn"), u.interestedIn);
                u.description = p.getOrDefault("Description", u.description);
                if (u.number.isEmpty()) {
                    u.number = p.getOrDefault("Number", "");
                }
                if (files.containsKey("ProfilePicture")) {
                    u.profilePicture = storePhoto(u, files.get("ProfilePicture"));
                }
                return new Gson().toJson(url(base, u.profilePicture));
            case "v1/users/getprofile":
                return profile(u, base);
            case "v1/users/getprofilepicture":
                return url(base, u.profilePicture);
            case "v1/users/editdescription":
                u.description = p.getOrDefault("value", "");
                return obj("status", 1);
            case "v1/users/editpicture": {
                String old = p.getOrDefault("PhotoName", "");
                int slot = Arrays.asList(u.photos).indexOf("");
                for (int i = 0; i < 4; i++) {
                    if (!old.isEmpty() && !u.photos[i].isEmpty() && old.endsWith(u.photos[i] + ".png")) slot = i;
                }
                String name = storePhoto(u, files.getOrDefault("NewImage", placeholder));
                u.photos[slot < 0 ? 3 : slot] = name;
                return new Gson().toJson(url(base, name));
            }
            case "v1/users/deletepicture":
                for (int i = 0; i < 4; i++) {
                    if (!u.photos[i].isEmpty() && p.getOrDefault("PhotoName", "").endsWith(u.photos[i] + ".png")) {
                        u.photos[i] = "";
                    }
                }
                return obj("status", 1);
            case "v1/users/deactivate":
                users.remove(u.id);
                return obj("status", 1);
            case "v1/users/setstatus":
                u.online = number(p.get("status"), u.online);
                return obj("status", 1);
            case "v1/agents/getagents":
                return page(u, base, p.get("Page"), a -> !u.hidden.contains(a.id));
            case "v1/agents/getfavorite":
                return page(u, base, p.get("Page"), a -> u.favorites.contains(a.id) && !u.blocked.contains(a.id));
            case "v1/agents/gethidden":
                return page(u, base, p.get("Page"), a -> u.hidden.contains(a.id));
            case "v1/agents/favorite":
                u.favorites.add(agentId);
                return obj("status", 1);
            case "v1/agents/unfavorite":
                u.favorites.remove(agentId);
                return obj("status", 1);
            case "v1/agents/hide":
                u.hidden.add(agentId);
                return obj("status", 1);
            case "v1/agents/show":
                u.hidden.remove(agentId);
                return obj("status", 1);
            case "v1/agents/block":
                u.blocked.add(agentId);
                return obj("status", 1);
            case "v1/agents/unblock":
                u.blocked.remove(agentId);
                return obj("status", 1);
            case "v1/agents/message":
                messages.add(new String[]{u.id, agentId, p.getOrDefault("Message", "")});
                return obj("status", 1);
            case "v1/agents/report":
                reports.add(new String[]{u.id, agentId, p.getOrDefault("Reason", "")});
                return obj("status", 1);
            case "v1/stores/computecredits":
                return obj("status", "1", "newminutes", u.minutes, "usableminutes", u.minutes, "subscribed", u.subscribed ? 1 : 0);
            case "v1/stores/playstore":
                return playStore(u, p);
            case "v1/twilio/call":
                return obj("usableminutes", u.minutes, "popup", "");
            case "v1/twilio/token":
                return obj("token", UUID.randomUUID().toString().replace("-", ""));
            case "v1/sip/getcredentials":
                return obj("username", "sip" + u.id, "password", UUID.randomUUID().toString().substring(0, 8));
            default:
                return 404;
        }
    }

    /**
     * Checks each purchase (tokens and product ids come joined by "'"): status 1 credits it, -1 empty token,
     * -2 token seen before, -4 unknown product (the codes MainActivity.displayMessage(int) shows); a status
     * other than 1 comes with a popup saying why.
     */
    private Map<String, Object> playStore(User u, Map<String, String> p) {
        String[] tokens = p.getOrDefault("token", "").split("'", -1);
        String[] skus = p.getOrDefault("productID", "").split("'", -1);
        int oldMinutes = u.minutes, status = 1;
        String firstTime = "no";
        for (int i = 0; i < tokens.length && status == 1; i++) {
            String sku = i < skus.length ? skus[i].trim() : "";
            int pack = Arrays.asList(MINUTES_PRODUCTS).indexOf(sku);
            if (tokens[i].trim().isEmpty()) {
                status = -1;
            } else if (purchaseTokens.contains(tokens[i])) {
                status = -2;
            } else if (pack < 0 && !sku.equals(SUBSCRIPTION_PRODUCT)) {
                status = -4;
            } else {
                purchaseTokens.add(tokens[i]);
                if (pack >= 0) {
                    u.minutes += MINUTES_PACKAGES[pack];
                } else {
                    firstTime = u.subscribed ? "no" : "yes";
                    u.subscribed = true;
                }
            }
        }
        String popup = status == -1 ? "The purchase could not be verified." : status == -2
                ? "This purchase was already used." : status == -4 ? "This package is not available." : "";
        return obj("status", status, "usableminutes", u.minutes, "newminutes", u.minutes, "popup", popup,
                "firstTime", firstTime, "order", obj("oldminutes", oldMinutes, "newminutes", u.minutes,
                        "productId", p.getOrDefault("productID", ""), "validIn", "playstore"));
    }

    /** Page "1" is the first page; any other Page is the Id of the last agent shown: the page after it. */
    private List<Object> page(User u, String base, String page, Predicate<Agent> keep) {
        int after = -1;
        for (Agent a : agents) {
            if (a.id.equals(page)) after = a.index;
        }
        List<Object> out = new ArrayList<>();
        for (Agent a : agents) {
            if (a.index > after && keep.test(a) && out.size() < PAGE_SIZE) {
                out.add(obj("Id", a.id, "Name", a.name, "Age", a.age, "Code", a.code,
                        "Photo", url(base, a.photos[0]), "Photo1", url(base, a.photos[1]), "Photo2", url(base, a.photos[2]),
                        "Photo3", url(base, a.photos[3]), "Photo4", url(base, a.photos[4]),
                        "Description", a.description, "OnlineStatus", a.online,
                        "Blocked", u.blocked.contains(a.id) ? "1" : "0", "Favorite", u.favorites.contains(a.id) ? "1" : "0"));
            }
        }
        return out;
    }

    private static Map<String, Object> profile(User u, String base) {
        return obj("UserId", u.id, "NickName", u.nickName, "Age", u.age, "Gender", u.gender,
                "InterestedIN", u.interestedIn, "Description", u.description, "number", u.number,
                "OnlineStatus", u.online, "ProfilePicture", url(base, u.profilePicture),
                "Photo1", url(base, u.photos[0]), "Photo2", url(base, u.photos[1]),
                "Photo3", url(base, u.photos[2]), "Photo4", url(base, u.photos[3]));
    }

    /**
     * Keeps an uploaded photo. Its name has a "media.example" folder because MyProfileActivity.editPicture
     * takes an answer as a success only when it contains "media.example".
     */
    private String storePhoto(User u, byte[] bytes) {
        String name = "media.example/u" + u.id + "-" + nextPhotoId++;
        photos.put(name, bytes);
        return name;
    }

    private Agent agentByNumber(String number) {
        for (Agent a : agents) {
            if (a.number.equals(number)) return a;
        }
        return null;
    }

    private static String url(String base, String photo) {
        return photo.isEmpty() ? "" : base + "photos/" + photo + ".png";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // request parameters: query string, urlencoded form, multipart/form-data

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void readMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(m.group(1), bytes);
            } else {
                params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // JSON

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

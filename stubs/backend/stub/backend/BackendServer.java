/*
 * A plain stand-in for the app's content backend, not the backend itself: a small HTTP server on
 * 127.0.0.1 that answers the operations of the app's ApiService from the data folder it ships
 * (stubs/backend/data) and from state it keeps (users, favourites, lineups, client contexts, queues
 * and reminders).
 * Every answer is computed from the request; it also draws the images the app's image URLs name.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String CLIENT_CONTEXT_HEADER = "X-Client-Context";
    /** Answers stay fresh in the app's cache for this long. */
    static final long FRAME_LIFETIME_MS = 10L * 60L * 1000L;
    /** Transform id of a search: its params are the search term. */
    static final int SEARCH_TRANSFORM = 155;

    private static final int TID_DATA_HANDLE = 14;
    private static final int TID_DATA_FRAME = 13;
    private static final int TID_SIMPLE_VIBE = 18;
    private static final int TID_COMPLEX_VIBE = 12;
    private static final int TID_LIST = 84;
    private static final int TID_NO_DATA = 75;
    private static final int TID_SEARCH_RESULT = 155;
    private static final int TID_FORM_SUBMISSION = 213;
    private static final int TID_INDICATOR = 233;
    private static final int TID_TEXT = 171;
    private static final int VID_SEARCH_RESULT_ITEM = 58;
    private static final int VID_COLLECTION_ITEM = 96;
    private static final long SCOPE_PROGRAM = 4;
    /** A handle of this scope adds its item to the user's queue; of the next, sets a reminder. */
    private static final long SCOPE_QUEUE = 1031;
    private static final long SCOPE_REMINDER = 1032;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final JsonObject appConfig;
    private final Map<String, JsonObject> handles = new LinkedHashMap<>();
    private final JsonObject lineups;
    private final JsonObject stations;
    private final JsonArray events;

    // State kept while running.
    private final Map<String, UserState> usersByDevice = new HashMap<>();
    private final Map<Long, UserState> usersById = new HashMap<>();
    private final Map<String, Long> contexts = new HashMap<>();
    private long nextUserId = 42;
    /** Whoever calls without a client context. */
    private final UserState guest = new UserState();
    private long contextCount;
    private boolean stopped;

    /** What the server keeps for a user. */
    public static class UserState {
        public long id;
        public String device;
        public String postalCode;
        public String countryCode;
        public double latitude;
        public double longitude;
        public Long lineupId;
        public final Set<Long> favorites = new LinkedHashSet<>();
        public final List<Long> checkins = new ArrayList<>();
        public final Set<Long> queue = new LinkedHashSet<>();
        public final Set<Long> reminders = new LinkedHashSet<>();
    }

    private BackendServer(int port, File dataDir) throws IOException {
        appConfig = read(new File(dataDir, "appconfig.json")).getAsJsonObject();
        lineups = read(new File(dataDir, "lineups.json")).getAsJsonObject();
        stations = read(new File(dataDir, "stations.json")).getAsJsonObject();
        events = read(new File(dataDir, "events.json")).getAsJsonArray();
        File[] handleFiles = new File(dataDir, "handles").listFiles();
        if (handleFiles != null) {
            java.util.Arrays.sort(handleFiles);
            for (File file : handleFiles) {
                for (Map.Entry<String, JsonElement> entry : read(file).getAsJsonObject().entrySet()) {
                    handles.put(entry.getKey(), entry.getValue().getAsJsonObject());
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir);
        backend.server.start();
        return backend;
    }

    /** The data folder shipped with the stand-in, found from the working directory. */
    public static File defaultDataDir() {
        File dir = new File("stubs/backend/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("vue.backend.data", "stubs/backend/data"));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    private static JsonElement read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    /** What one call answers: its value, or a failure, plus dependencies it expires. */
    static class Answer {
        JsonElement value = JsonNull.INSTANCE;
        boolean success = true;
        String message;
        List<String> expired = new ArrayList<>();
        JsonObject clientContext;

        static Answer of(JsonElement value) {
            Answer answer = new Answer();
            answer.value = value;
            return answer;
        }

        static Answer failure(String message) {
            Answer answer = new Answer();
            answer.success = false;
            answer.message = message;
            return answer;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/")) {
                sendImage(exchange, path, query);
                return;
            }
            String bodyText = new String(readAll(exchange), StandardCharsets.UTF_8);
            JsonElement body = bodyText.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(bodyText);
            Long contextUser = contexts.get(exchange.getRequestHeaders().getFirst(CLIENT_CONTEXT_HEADER));
            Answer answer;
            synchronized (this) {
                answer = route(method, path, query, body, contextUser, bodyText);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no operation " + method + " " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            if (answer.clientContext != null) {
                envelope.add("ClientContext", answer.clientContext);
            }
            envelope.addProperty("Elapsed", String.valueOf((System.nanoTime() - started) / 1000000L));
            envelope.add("ExpiredDependencies", gson.toJsonTree(answer.expired));
            envelope.addProperty("Host", getUrl());
            JsonObject status = new JsonObject();
            status.addProperty("Success", answer.success);
            status.addProperty("MessageId", answer.success ? 0 : 1);
            status.addProperty("MessageText", answer.success ? "OK" : answer.message);
            envelope.add("Status", status);
            envelope.add("Value", answer.value);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer route(String method, String path, Map<String, String> query, JsonElement body, Long contextUser, String bodyText) {
        Matcher m;
        if (method.equals("GET") && path.equals("/appconfig")) {
            return Answer.of(appConfig);
        }
        if (method.equals("POST") && path.equals("/data")) {
            return getData(body.getAsJsonArray(), contextUser == null ? guest : usersById.get(contextUser));
        }
        if (method.equals("POST") && path.equals("/user")) {
            return getUser(body.getAsJsonObject());
        }
        if (method.equals("POST") && path.equals("/user/location")) {
            UserState user = contextUser == null ? null : usersById.get(contextUser);
            if (user == null) {
                return Answer.failure("No client context");
            }
            JsonObject b = body.getAsJsonObject();
            user.latitude = b.get("Latitude").getAsDouble();
            user.longitude = b.get("Longitude").getAsDouble();
            user.postalCode = string(b, "PostalCode");
            user.countryCode = string(b, "CountryCode");
            return Answer.of(gson.toJsonTree(true));
        }
        if (method.equals("PUT") && path.equals("/user/lineup")) {
            UserState user = contextUser == null ? null : usersById.get(contextUser);
            if (user == null) {
                return Answer.failure("No client context");
            }
            JsonObject b = body.getAsJsonObject();
            long lineupId = b.get("LineupId").getAsLong();
            if (findLineup(string(b, "PostalCode"), lineupId) == null) {
                return Answer.failure("No lineup " + lineupId + " for postal code " + string(b, "PostalCode"));
            }
            user.lineupId = lineupId;
            user.postalCode = string(b, "PostalCode");
            JsonObject status = new JsonObject();
            status.addProperty("Success", true);
            status.addProperty("MessageText", "Lineup " + lineupId + " set");
            return Answer.of(status);
        }
        if (method.equals("GET") && path.equals("/lineups")) {
            return Answer.of(lineupInfo(query.get("postalCode")));
        }
        if ((m = match("/lineups/(\\d+)/stations", path)) != null && method.equals("GET")) {
            JsonElement list = stations.get(m.group(1));
            return list == null ? Answer.failure("No lineup " + m.group(1)) : Answer.of(list);
        }
        if ((m = match("/users/(\\d+)/(.+)", path)) != null) {
            UserState user = usersById.get(Long.parseLong(m.group(1)));
            if (user == null) {
                return Answer.failure("No user " + m.group(1));
            }
            return userOperation(method, m.group(2), user, body);
        }
        if ((m = match("/externalauth/(\\d+)", path)) != null && method.equals("POST")) {
            if (bodyText.isEmpty()) {
                return Answer.failure("No sign-in token");
            }
            return Answer.of(gson.toJsonTree(String.format("ext-%d-%08x", Integer.parseInt(m.group(1)), bodyText.hashCode())));
        }
        return null;
    }

    private Answer userOperation(String method, String operation, UserState user, JsonElement body) {
        String favoritesKey = "fav-stations-userId:" + user.id;
        switch (operation) {
            case "favorites":
                return Answer.of(gson.toJsonTree(user.favorites));
            case "favorites/add":
            case "favorites/remove": {
                for (JsonElement id : body.getAsJsonArray()) {
                    if (operation.endsWith("add")) {
                        user.favorites.add(id.getAsLong());
                    } else {
                        user.favorites.remove(id.getAsLong());
                    }
                }
                Answer answer = Answer.of(gson.toJsonTree(true));
                answer.expired.add(favoritesKey);
                return answer;
            }
            case "eventids":
                return Answer.of(eventIds(body.getAsJsonObject()));
            case "events": {
                Set<Long> wanted = new LinkedHashSet<>();
                for (JsonElement id : body.getAsJsonArray()) {
                    wanted.add(id.getAsLong());
                }
                JsonArray found = new JsonArray();
                for (JsonElement event : events) {
                    if (wanted.contains(event.getAsJsonObject().get("EventId").getAsLong())) {
                        found.add(event);
                    }
                }
                return Answer.of(found);
            }
            case "checkin":
                user.checkins.add(body.getAsJsonObject().get("StationId").getAsLong());
                return Answer.of(gson.toJsonTree(true));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private Answer getUser(JsonObject request) {
        JsonObject details = request.has("Details") ? request.getAsJsonObject("Details") : new JsonObject();
        String device = string(details, "udid");
        if (device == null || device.isEmpty()) {
            return Answer.failure("No device id");
        }
        UserState user = usersByDevice.get(device);
        if (user == null) {
            user = new UserState();
            user.id = nextUserId++;
            user.device = device;
            usersByDevice.put(device, user);
            usersById.put(user.id, user);
        }
        user.latitude = request.get("Latitude").getAsDouble();
        user.longitude = request.get("Longitude").getAsDouble();
        String postalCode = string(request, "PostalCode");
        if (postalCode != null && !postalCode.isEmpty() && !postalCode.equals("0")) {
            user.postalCode = postalCode;
        }
        if (user.postalCode == null) {
            user.postalCode = appConfigSetting("DefaultPostalCode");
        }
        user.countryCode = string(request, "CountryCode");
        JsonObject info = lineupInfo(user.postalCode);
        JsonArray userLineups = new JsonArray();
        for (JsonElement lineup : info.getAsJsonArray("Lineups")) {
            long id = lineup.getAsJsonObject().get("Id").getAsLong();
            if (user.lineupId == null) {
                user.lineupId = id;
            }
            if (user.lineupId == id) {
                userLineups.add(lineup);
            }
        }
        info.add("Lineups", userLineups);

        JsonObject value = new JsonObject();
        value.addProperty("ClientId", user.id * 10 + 1);
        JsonObject handle = new JsonObject();
        handle.addProperty("Id", user.id);
        handle.addProperty("Name", "Guest " + user.id);
        handle.addProperty("IsAutoGen", true);
        value.add("Handle", handle);
        value.add("LineupInfo", info);
        value.add("HomeDataHandle", simpleHandle(1000, 1, 1));
        value.addProperty("ImagePathToken", appConfig.get("ImagePathToken").getAsString());
        value.addProperty("AdsEnabled", false);

        Answer answer = Answer.of(value);
        String token = "ctx-" + user.id + "-" + (++contextCount);
        contexts.put(token, user.id);
        JsonObject context = new JsonObject();
        context.addProperty("Token", token);
        context.addProperty("TimeStamp", System.currentTimeMillis());
        context.addProperty("SetMode", 1);
        answer.clientContext = context;
        return answer;
    }

    private String appConfigSetting(String key) {
        for (JsonElement setting : appConfig.getAsJsonArray("Settings")) {
            if (key.equals(string(setting.getAsJsonObject(), "Key"))) {
                return string(setting.getAsJsonObject(), "Value");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Lineups, stations, guide

    /** The providers and lineups serving a postal code. */
    private JsonObject lineupInfo(String postalCode) {
        JsonObject info = new JsonObject();
        info.addProperty("PostalCode", postalCode);
        JsonArray found = new JsonArray();
        Set<Long> providerIds = new LinkedHashSet<>();
        for (JsonElement element : lineups.getAsJsonArray("Lineups")) {
            JsonObject lineup = element.getAsJsonObject();
            long provider = lineup.get("ProviderId").getAsLong();
            if (servesPostalCode(lineup, postalCode)) {
                JsonObject copy = lineup.deepCopy();
                copy.remove("PostalCodes");
                found.add(copy);
                providerIds.add(provider);
            }
        }
        JsonArray providers = new JsonArray();
        for (JsonElement provider : lineups.getAsJsonArray("Providers")) {
            if (providerIds.contains(provider.getAsJsonObject().get("Id").getAsLong())) {
                providers.add(provider);
            }
        }
        info.add("Providers", providers);
        info.add("Types", lineups.getAsJsonArray("Types"));
        info.add("Lineups", found);
        return info;
    }

    private static boolean servesPostalCode(JsonObject lineup, String postalCode) {
        for (JsonElement code : lineup.getAsJsonArray("PostalCodes")) {
            if (postalCode != null && postalCode.startsWith(code.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findLineup(String postalCode, long lineupId) {
        for (JsonElement lineup : lineupInfo(postalCode).getAsJsonArray("Lineups")) {
            if (lineup.getAsJsonObject().get("Id").getAsLong() == lineupId) {
                return lineup.getAsJsonObject();
            }
        }
        return null;
    }

    /** Per station, the ids of its events that overlap [Start, End); durations are minutes. */
    private JsonArray eventIds(JsonObject request) {
        long start = request.get("Start").getAsLong();
        long end = request.get("End").getAsLong();
        JsonArray result = new JsonArray();
        for (JsonElement stationId : request.getAsJsonArray("StationIds")) {
            JsonArray ids = new JsonArray();
            for (JsonElement element : events) {
                JsonObject event = element.getAsJsonObject();
                long airTime = event.get("AirTime").getAsLong();
                long endTime = airTime + event.get("Duration").getAsLong() * 60000L;
                if (event.get("StationId").getAsLong() == stationId.getAsLong() && airTime < end && endTime > start) {
                    ids.add(event.get("EventId"));
                }
            }
            JsonObject station = new JsonObject();
            station.add("StationId", stationId);
            station.add("EventIds", ids);
            result.add(station);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Data handles

    /** Each requested handle comes back as sent, with a frame holding its data. */
    private Answer getData(JsonArray requested, UserState user) {
        JsonArray answered = new JsonArray();
        for (JsonElement element : requested) {
            JsonObject handle = element.getAsJsonObject().deepCopy();
            int vid = handle.has("Vid") ? handle.get("Vid").getAsInt() : 0;
            JsonObject vibe = handle.has("Vibe") && handle.get("Vibe").isJsonObject() ? handle.getAsJsonObject("Vibe") : null;
            JsonObject entry = vibe == null ? null : resolve(vibe, vid, user);
            JsonObject frame = new JsonObject();
            frame.addProperty("_tid", TID_DATA_FRAME);
            if (entry != null) {
                // Links in the data name this server as "{host}".
                frame.add("Data", JsonParser.parseString(gson.toJson(entry.get("Data")).replace("{host}", getUrl())));
                frame.add("Dependencies", entry.has("Dependencies") ? entry.get("Dependencies") : new JsonArray());
            } else {
                JsonObject noData = new JsonObject();
                noData.addProperty("_tid", TID_NO_DATA);
                frame.add("Data", noData);
                frame.add("Dependencies", new JsonArray());
            }
            frame.addProperty("Expires", entry != null && entry.has("Expires") ? entry.get("Expires").getAsLong()
                    : System.currentTimeMillis() + FRAME_LIFETIME_MS);
            handle.add("Frame", frame);
            answered.add(handle);
        }
        return Answer.of(answered);
    }

    /**
     * The data of a vibe handle: a search is computed from its term, a form submission from its
     * inputs, a queue or reminder request from the user's state; anything else is looked up by
     * the handle's key, first with its transform params ("key?params"), then for the view context
     * asked ("key@vid"), then for any.
     */
    private JsonObject resolve(JsonObject vibe, int vid, UserState user) {
        if (vibe.get("_tid").getAsInt() == TID_SIMPLE_VIBE) {
            long scope = vibe.get("Sid").getAsLong();
            if (scope == SCOPE_QUEUE || scope == SCOPE_REMINDER) {
                return keep(scope == SCOPE_QUEUE ? user.queue : user.reminders, vibe.get("Iid").getAsLong(), scope == SCOPE_QUEUE);
            }
        }
        if (vibe.has("Root") && vibe.get("Root").isJsonObject() && vibe.getAsJsonObject("Root").get("_tid").getAsInt() == TID_FORM_SUBMISSION) {
            return filter(vibe.getAsJsonObject("Root"));
        }
        if (vibe.get("_tid").getAsInt() == TID_COMPLEX_VIBE && vibe.has("Transforms")) {
            for (JsonElement transform : vibe.getAsJsonArray("Transforms")) {
                JsonObject t = transform.getAsJsonObject();
                if (t.has("Id") && t.get("Id").getAsInt() == SEARCH_TRANSFORM && t.has("Params") && !t.get("Params").isJsonNull()) {
                    return search(t.get("Params").getAsString());
                }
            }
        }
        String key = vibeKey(vibe);
        String params = params(vibe);
        if (params != null && handles.containsKey(key + "?" + params)) {
            return handles.get(key + "?" + params);
        }
        JsonObject entry = handles.get(key + "@" + vid);
        return entry != null ? entry : handles.get(key);
    }

    /** "svh-Sid:Iid" for a simple handle; "cvh-<root>-InstanceId:Id..." for a complex one. */
    static String vibeKey(JsonObject vibe) {
        int tid = vibe.get("_tid").getAsInt();
        if (tid == TID_SIMPLE_VIBE) {
            return "svh-" + vibe.get("Sid").getAsLong() + ":" + vibe.get("Iid").getAsLong();
        }
        if (tid == TID_COMPLEX_VIBE) {
            StringBuilder key = new StringBuilder("cvh-");
            key.append(vibe.has("Root") && vibe.get("Root").isJsonObject() ? vibeKey(vibe.getAsJsonObject("Root")) : "");
            if (vibe.has("Transforms") && vibe.get("Transforms").isJsonArray()) {
                for (JsonElement transform : vibe.getAsJsonArray("Transforms")) {
                    JsonObject t = transform.getAsJsonObject();
                    key.append('-').append(t.has("InstanceId") ? t.get("InstanceId").getAsInt() : 0)
                            .append(':').append(t.has("Id") ? t.get("Id").getAsInt() : 0);
                }
            }
            return key.toString();
        }
        return "tid-" + tid;
    }

    /** The params of a complex handle's transforms, joined with "|"; null when it has none. */
    private static String params(JsonObject vibe) {
        if (vibe.get("_tid").getAsInt() != TID_COMPLEX_VIBE || !vibe.has("Transforms")) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (JsonElement transform : vibe.getAsJsonArray("Transforms")) {
            JsonObject t = transform.getAsJsonObject();
            if (t.has("Params") && !t.get("Params").isJsonNull()) {
                params.add(t.get("Params").getAsString());
            }
        }
        return params.isEmpty() ? null : String.join("|", params);
    }

    /** Adds a program to the user's queue or reminders; the indicator says what it did. Never cached. */
    private JsonObject keep(Set<Long> kept, long item, boolean queue) {
        String text;
        if (!handles.containsKey("svh-" + SCOPE_PROGRAM + ":" + item)) {
            text = "No item " + item;
        } else if (kept.add(item)) {
            text = queue ? "Added to your queue" : "Reminder set";
        } else {
            text = queue ? "Already in your queue" : "Reminder already set";
        }
        JsonObject indicator = new JsonObject();
        indicator.addProperty("_tid", TID_TEXT);
        indicator.addProperty("Text", text);
        JsonObject data = new JsonObject();
        data.addProperty("_tid", TID_INDICATOR);
        data.add("Indicator", indicator);
        JsonObject entry = new JsonObject();
        entry.add("Data", data);
        entry.addProperty("Expires", System.currentTimeMillis());
        return entry;
    }

    /**
     * The collection items ("svh-Sid:Iid@96") whose subtitles name every submitted input: a
     * string value by itself, any other value (a check box's) by the input's name.
     */
    private JsonObject filter(JsonObject submission) {
        List<String> wanted = new ArrayList<>();
        if (submission.has("Inputs") && submission.get("Inputs").isJsonArray()) {
            for (JsonElement input : submission.getAsJsonArray("Inputs")) {
                JsonObject value = input.getAsJsonObject().getAsJsonObject("Value");
                wanted.add((value != null && value.has("str") ? string(value, "str") : string(input.getAsJsonObject(), "Name")).toLowerCase(Locale.ROOT));
            }
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : handles.entrySet()) {
            Matcher m = Pattern.compile("svh-(\\d+):(\\d+)@" + VID_COLLECTION_ITEM).matcher(entry.getKey());
            JsonElement subTitles = entry.getValue().getAsJsonObject("Data").get("SubTitles");
            if (m.matches() && subTitles != null && subTitles.isJsonArray()) {
                List<String> named = new ArrayList<>();
                for (JsonElement subTitle : subTitles.getAsJsonArray()) {
                    named.add(subTitle.getAsString().toLowerCase(Locale.ROOT));
                }
                if (named.containsAll(wanted)) {
                    items.add(simpleHandle(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), VID_COLLECTION_ITEM));
                }
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("_tid", TID_LIST);
        list.add("Items", items);
        JsonObject entry = new JsonObject();
        entry.add("Data", list);
        return entry;
    }

    /** The items whose title contains the term, as handles to show in a search result list. */
    private JsonObject search(String term) {
        String wanted = term.toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : handles.entrySet()) {
            Matcher m = Pattern.compile("svh-(\\d+):(\\d+)").matcher(entry.getKey());
            String title = title(entry.getValue().getAsJsonObject("Data"));
            if (m.matches() && title != null && title.toLowerCase(Locale.ROOT).contains(wanted)) {
                items.add(simpleHandle(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), VID_SEARCH_RESULT_ITEM));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("_tid", TID_LIST);
        list.add("Items", items);
        JsonObject result = new JsonObject();
        result.addProperty("_tid", TID_SEARCH_RESULT);
        result.addProperty("SearchTerm", term);
        result.add("VibeHandles", list);
        JsonObject entry = new JsonObject();
        entry.add("Data", result);
        return entry;
    }

    private static String title(JsonObject data) {
        if (data.has("Title") && data.get("Title").isJsonPrimitive()) {
            return data.get("Title").getAsString();
        }
        if (data.has("Header") && data.get("Header").isJsonObject()) {
            return title(data.getAsJsonObject("Header"));
        }
        return null;
    }

    private static JsonObject simpleHandle(long scope, long item, int vid) {
        JsonObject vibe = new JsonObject();
        vibe.addProperty("_tid", TID_SIMPLE_VIBE);
        vibe.addProperty("Sid", scope);
        vibe.addProperty("Iid", item);
        JsonObject handle = new JsonObject();
        handle.addProperty("_tid", TID_DATA_HANDLE);
        handle.add("Vibe", vibe);
        handle.addProperty("Vid", vid);
        handle.addProperty("Expand", 0);
        return handle;
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    /**
     * /images/<token>/btv/1/<id>/1/<height>/<width>/0.jpg and
     * /images/<token>/vibes/1/getimage.aspx?vibeHandle=..&width=..&height=..: a picture of that
     * size (at most 1024 a side) in one colour taken from the id or handle, in PNG.
     */
    private void sendImage(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Matcher m = Pattern.compile("/images/[^/]+/btv/1/(\\d+)/1/(\\d+)/(\\d+)/0\\.jpg").matcher(path);
        String seed;
        int width;
        int height;
        if (m.matches()) {
            seed = m.group(1);
            height = Integer.parseInt(m.group(2));
            width = Integer.parseInt(m.group(3));
        } else if (path.endsWith("/vibes/1/getimage.aspx") && query.containsKey("vibeHandle")) {
            seed = query.get("vibeHandle");
            width = Integer.parseInt(query.getOrDefault("width", "64"));
            height = Integer.parseInt(query.getOrDefault("height", "64"));
        } else {
            send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        width = Math.max(1, Math.min(1024, width));
        height = Math.max(1, Math.min(1024, height));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------------------------------------
    // Plumbing

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Test aid: the state the server keeps for a user (favourites, lineup, check-ins). */
    public synchronized UserState getUser(long userId) {
        return usersById.get(userId);
    }
}

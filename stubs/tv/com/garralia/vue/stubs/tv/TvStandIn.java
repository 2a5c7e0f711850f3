/*
 * A plain stand-in for a TV or a sound bar on the LAN, not a device itself: an HTTPS server on
 * 127.0.0.1:9000 (the port the app always appends) with a self-signed certificate made at start by
 * the JDK's keytool. It keeps an in-memory settings tree under its settings root (tv_settings or
 * audio_settings) and answers the REST paths the app's device API uses: device info and power
 * mode, dynamic and static menu reads, MODIFY and ACTION writes checked against each item's
 * HASHVAL, the AUTH token on every menu path, key commands that change power, volume, mute, input
 * and channel, the PIN paths, the current app and a speaker's battery. A UDP port takes
 * Wake-on-LAN packets for its MACs. Powered fully off, it drops every request unanswered.
 */
package com.garralia.vue.stubs.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TvStandIn {
    public static final int PORT = 9000;
    public static final String TV_ROOT = "tv_settings";
    public static final String AUDIO_ROOT = "audio_settings";

    /** Key codes of the app's remote control. */
    public static final int KEY_VOLUME_DOWN = 3, KEY_VOLUME_UP = 4, KEY_MUTE_OFF = 5, KEY_MUTE_ON = 6, KEY_MUTE_TOGGLE = 7,
            KEY_CHANNEL_DOWN = 8, KEY_CHANNEL_UP = 9, KEY_CHANNEL_PREVIOUS = 10, KEY_INPUT_CYCLE = 11, KEY_POWER_OFF = 12,
            KEY_POWER_ON = 13, KEY_POWER_TOGGLE = 14, KEY_ASPECT_CYCLE = 15, KEY_PICTURE_MODE_CYCLE = 16;

    public enum Power { ON, STANDBY, OFF }

    private static final String[] ASPECTS = {"Normal", "Wide", "Zoom", "Panoramic"};
    private static File keyStoreFile;

    /** One item of the settings tree. */
    private static final class Item {
        final String type;
        final String name;
        final List<String> elements;
        JsonElement value;
        long hash;

        Item(String type, String name, JsonElement value, String... elements) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.elements = Arrays.asList(elements);
        }
    }

    private final String root;
    private final String serial;
    private final String wifiMac;
    private final String ethMac;
    private final Map<String, Item> tree = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<String> inputs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private long nextHash = 1000;
    private Power power = Power.ON;
    private int volume = 20;
    private boolean muted;
    private String previousChannel;
    private int aspect;
    private String pin = "0000";
    private Long confirmationHash;
    private boolean pinConfirmed;
    private int staticReads;
    private int batteryLevel = 80;

    private HttpsServer server;
    private ExecutorService executor;
    private DatagramSocket wakeSocket;

    /** A TV (root tv_settings, spec 1.0.12.11) with serial, token and MACs of its own. */
    public static TvStandIn television(String serial, String token) {
        return new TvStandIn(TV_ROOT, serial, token);
    }

    /** A sound bar (root audio_settings, spec 1.0.0.0). */
    public static TvStandIn soundBar(String serial, String token) {
        return new TvStandIn(AUDIO_ROOT, serial, token);
    }

    private TvStandIn(String root, String serial, String token) {
        this.root = root;
        this.serial = serial;
        this.wifiMac = "0A:00:00:00:00:01";
        this.ethMac = "0A:00:00:00:00:02";
        tokens.add(token);
        boolean tv = TV_ROOT.equals(root);
        if (tv) {
            inputs.addAll(Arrays.asList("TV", "HDMI-1", "HDMI-2", "CAST"));
        } else {
            inputs.addAll(Arrays.asList("HDMI-ARC", "BT", "CAST"));
        }
        String info = tv ? "system/system_information/tv_information" : "system/system_information/speaker_information";
        put(info + "/cast_name", "T_STRING_V1", "Cast Name", str(tv ? "Living Room" : "Kitchen Speaker"));
        put(info + "/serial_number", "T_STRING_V1", "Serial Number", str(serial));
        put(info + "/model_name", "T_STRING_V1", "Model Name", str(tv ? "D40" : "S20"));
        put("system/system_information/network_information/wlan_mac_address", "T_MAC_ADDRESS_V1", "Wireless MAC", str(wifiMac));
        put("system/system_information/network_information/rj45_mac_address", "T_MAC_ADDRESS_V1", "Ethernet MAC", str(ethMac));
        put("system/menu_language", "T_LIST_V1", "Menu Language", str("English"), "English", "Spanish", "French");
        put("system/local_time_settings/country", "T_LIST_V1", "Country", str("United States"), "United States", "Canada", "Mexico");
        put(tv ? "system/power_mode" : "system/eco_power", "T_LIST_V1", "Power Mode", str("Quick Start"), "Quick Start", "Eco Mode");
        put("system/reset_and_admin/smart_interactivity", "T_LIST_V1", "Viewing Data", str("Off"), "On", "Off");
        put("system/reset_and_admin/system_pin", "T_PIN_V1", "System PIN", str(""));
        put("cast/tos_accepted", "T_STRING_V1", "Terms Accepted", str("FALSE"));
        put("audio/volume", "T_VALUE_V1", "Volume", new JsonPrimitive(volume));
        put("audio/mute", "T_LIST_V1", "Mute", str("Off"), "On", "Off");
        String inputMenu = tv ? "devices/name_input" : "input";
        for (String input : inputs) {
            put(inputMenu + "/" + cname(input), "T_STRING_V1", input, str(input));
        }
        put(tv ? "devices/current_input" : "input/current_input", "T_STRING_V1", "Current Input", str(inputs.get(tv ? 1 : 0)));
        if (tv) {
            put("picture/picture_mode", "T_LIST_V1", "Picture Mode", str("Standard"), "Standard", "Vivid", "Calibrated", "Game");
            put("picture/picture_mode_edit/reset_picture_mode", "T_ACTION_V1", "Reset Picture Mode", null);
            put("timers/sleep_timer", "T_LIST_V1", "Sleep Timer", str("Off"), "Off", "30 Minutes", "60 Minutes", "90 Minutes");
            put("channels/current_channel", "T_STRING_V1", "Current Channel", str("5-1"));
        }
        // Network setup over BLE: the connection test result and the address on the LAN.
        put("network/test_connection/test_connection_results", "T_TEST_CONNECTION_V1", "Test Connection Results", str("Connected"));
        put("network/ip_address", "T_IP_ADDRESS_V1", "IP Address", str("127.0.0.1"));
    }

    // region lifecycle

    public synchronized TvStandIn start() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        wakeSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread wakeListener = new Thread(this::listenForWakeUps, "tv-wake-on-lan");
        wakeListener.setDaemon(true);
        wakeListener.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        if (wakeSocket != null) {
            wakeSocket.close();
            wakeSocket = null;
        }
    }

    /** The UDP port on 127.0.0.1 that takes Wake-on-LAN packets. */
    public synchronized int getWakeOnLanPort() {
        return wakeSocket.getLocalPort();
    }

    private static synchronized javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        char[] password = "standin".toCharArray();
        if (keyStoreFile == null) {
            File file = File.createTempFile("tv-standin", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=tv", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
            drain(process.getInputStream());
            if (process.waitFor() != 0 || !file.exists()) {
                throw new IllegalStateException("keytool could not make the TV certificate");
            }
            keyStoreFile = file;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }

    // endregion

    // region state the tests look at

    public synchronized Power getPower() {
        return power;
    }

    public synchronized void setPower(Power power) {
        this.power = power;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized String getCurrentInput() {
        return valueOf(TV_ROOT.equals(root) ? "devices/current_input" : "input/current_input");
    }

    public synchronized String getChannel() {
        return valueOf("channels/current_channel");
    }

    public synchronized String getAspect() {
        return ASPECTS[aspect];
    }

    public synchronized String getPin() {
        return pin;
    }

    public synchronized void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /** The address the device reports at network/ip_address, as after it joined another network. */
    public synchronized void setIpAddress(String address) {
        change("network/ip_address", str(address));
    }

    /** The value of a setting as text, by its path under the root, e.g. "picture/picture_mode". */
    public synchronized String valueOf(String path) {
        Item item = tree.get(path);
        if (item == null || item.value == null) {
            return null;
        }
        return item.value.isJsonPrimitive() ? item.value.getAsString() : item.value.toString();
    }

    public synchronized long hashOf(String path) {
        return tree.get(path).hash;
    }

    /** Moves a setting to another path, as an older firmware that has it elsewhere. */
    public synchronized void moveSetting(String from, String to) {
        tree.put(to, tree.remove(from));
    }

    /** How many static (menu structure) reads the device answered. */
    public synchronized int getStaticReads() {
        return staticReads;
    }

    /** "METHOD path" of every request answered, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public String getSerial() {
        return serial;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getEthernetMac() {
        return ethMac;
    }

    // endregion

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String body = read(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("AUTH");
            Reply reply;
            synchronized (this) {
                if (power == Power.OFF && !path.equals("/ble/wake")) {
                    // A TV that is off does not answer at all.
                    exchange.close();
                    return;
                }
                requests.add(method + " " + path + (query != null ? "?" + query : ""));
                reply = route(method, path, body, token);
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private Reply route(String method, String path, String body, String token) {
        if (path.equals("/state/device/deviceinfo") && method.equals("GET")) {
            return ok(items(deviceInfo()));
        } else if (path.equals("/state/device/power_mode") && method.equals("GET")) {
            return ok(items(item("T_VALUE_V1", "power_mode", "Power Mode", new JsonPrimitive(power == Power.ON ? 1 : 0), 0)));
        } else if (path.equals("/ble/wake")) {
            power = Power.ON;
            return ok(envelope("SUCCESS", null));
        } else if (path.equals("/pairing/bt/getauthtoken")) {
            String newToken = "token-" + (nextHash++);
            tokens.add(newToken);
            return ok(items(item("T_STRING_V1", "auth_token", "Auth Token", str(newToken), 0)));
        }

        if (!tokens.contains(token)) {
            return new Reply(401, envelope("UNAUTHORIZED", "a valid AUTH token is needed").toString());
        }

        if (path.equals("/key_command") || path.equals("/key_command/")) {
            return keyCommand(body);
        } else if (path.equals("/pin/set_pin")) {
            return setPin(body);
        } else if (path.equals("/pin/confirm_pin")) {
            return confirmPin(body);
        } else if (path.equals("/app/current")) {
            JsonObject app = envelope("SUCCESS", null);
            app.addProperty("app_id", "CAST".equals(getCurrentInput()) ? "cast.app" : "input." + cname(getCurrentInput()));
            app.addProperty("app_type", "CAST".equals(getCurrentInput()) ? 2 : 1);
            app.addProperty("session_id", "session-" + cname(getCurrentInput()));
            return ok(app);
        } else if (path.startsWith("/state/device/") && AUDIO_ROOT.equals(root)) {
            if (path.endsWith("/battery_level")) {
                return ok(items(item("T_VALUE_V1", "battery_level", "Battery", new JsonPrimitive(batteryLevel), 0)));
            } else if (path.endsWith("/charging_status")) {
                return ok(items(item("T_STRING_V1", "charging_status", "Charging", str(power == Power.ON ? "DISCHARGING" : "CHARGING"), 0)));
            }
        }

        String dynamicPrefix = "/menu_native/dynamic/" + root;
        String staticPrefix = "/menu_native/static/" + root;
        if (path.equals(dynamicPrefix + "/network/ip_address") && method.equals("GET")) {
            // The address read names the address at the top as well, for a JSON reader of it.
            JsonObject reply = JsonParser.parseString(read("network/ip_address", false).body).getAsJsonObject();
            reply.addProperty("IP", valueOf("network/ip_address"));
            return ok(reply);
        } else if (path.startsWith(dynamicPrefix + "/")) {
            String setting = path.substring(dynamicPrefix.length() + 1);
            if (method.equals("GET")) {
                return read(setting, false);
            } else if (setting.equals("system/reset_and_admin/system_pin_confirmation")) {
                return pinConfirmationMenu();
            } else if (method.equals("PUT")) {
                return write(setting, body);
            }
        } else if (path.startsWith(staticPrefix + "/") && method.equals("GET")) {
            staticReads++;
            return read(path.substring(staticPrefix.length() + 1), true);
        } else if (method.equals("GET") && path.lastIndexOf('/') == 0 && inputs.contains(inputFor(path.substring(1)))) {
            JsonObject state = new JsonObject();
            boolean active = inputFor(path.substring(1)).equals(getCurrentInput());
            state.addProperty("STATE", active ? "active" : "inactive");
            state.addProperty("CEC_AVAILABLE", active && !"CAST".equals(getCurrentInput()));
            return ok(state);
        }
        return new Reply(404, envelope("URI_NOT_FOUND", path).toString());
    }

    private Reply read(String setting, boolean structure) {
        JsonArray items = new JsonArray();
        Item exact = tree.get(setting);
        if (exact != null) {
            items.add(toJson(setting, exact, structure));
        } else {
            for (Map.Entry<String, Item> entry : tree.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(setting + "/") && key.indexOf('/', setting.length() + 1) < 0) {
                    items.add(toJson(key, entry.getValue(), structure));
                }
            }
        }
        if (items.size() == 0) {
            return new Reply(404, envelope("URI_NOT_FOUND", setting).toString());
        }
        JsonObject reply = envelope("SUCCESS", null);
        reply.add("ITEMS", items);
        return ok(reply);
    }

    private Reply write(String setting, String body) {
        Item item = tree.get(setting);
        if (item == null) {
            return new Reply(404, envelope("URI_NOT_FOUND", setting).toString());
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(400, envelope("INVALID_PARAMETER", "no JSON body").toString());
        }
        if (!request.has("HASHVAL") || request.get("HASHVAL").getAsLong() != item.hash) {
            return ok(envelope("HASHVAL_ERROR", "the HASHVAL does not match the current value"));
        }
        String kind = request.has("REQUEST") ? request.get("REQUEST").getAsString() : "";
        if (kind.equals("ACTION") && item.type.equals("T_ACTION_V1")) {
            if (setting.equals("picture/picture_mode_edit/reset_picture_mode")) {
                change("picture/picture_mode", str(tree.get("picture/picture_mode").elements.get(0)));
            }
            item.hash = nextHash++;
        } else if (kind.equals("MODIFY") && request.has("VALUE") && !item.type.equals("T_ACTION_V1")) {
            JsonElement value = request.get("VALUE");
            if (!item.elements.isEmpty() && !item.elements.contains(value.getAsString())) {
                return ok(envelope("INVALID_PARAMETER", value.getAsString() + " is no choice of " + setting));
            }
            if (setting.endsWith("current_input") && !inputs.contains(value.getAsString())) {
                return ok(envelope("INVALID_PARAMETER", "no input " + value.getAsString()));
            }
            if (setting.equals("channels/current_channel")) {
                if (!value.getAsString().matches("\\d+(-\\d+)*")) {
                    return ok(envelope("INVALID_PARAMETER", "no channel " + value.getAsString()));
                }
                previousChannel = getChannel();
            }
            change(setting, value);
        } else {
            return ok(envelope("INVALID_PARAMETER", "cannot " + kind + " " + setting));
        }
        JsonObject reply = envelope("SUCCESS", null);
        JsonArray items = new JsonArray();
        items.add(toJson(setting, item, false));
        reply.add("ITEMS", items);
        return ok(reply);
    }

    private Reply keyCommand(String body) {
        int key;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!"KEYPRESS".equals(request.get("REQUEST").getAsString())) {
                throw new IllegalArgumentException();
            }
            key = request.get("VALUE").getAsInt();
        } catch (RuntimeException e) {
            return new Reply(400, envelope("INVALID_PARAMETER", "not a key press").toString());
        }
        if (power == Power.STANDBY && key != KEY_POWER_ON && key != KEY_POWER_TOGGLE) {
            return ok(envelope("BLOCKED", "standby"));
        }
        switch (key) {
            case KEY_POWER_ON:
                power = Power.ON;
                break;
            case KEY_POWER_OFF:
                powerOff();
                break;
            case KEY_POWER_TOGGLE:
                if (power == Power.ON) {
                    powerOff();
                } else {
                    power = Power.ON;
                }
                break;
            case KEY_VOLUME_UP:
                setVolume(volume + 1);
                break;
            case KEY_VOLUME_DOWN:
                setVolume(volume - 1);
                break;
            case KEY_MUTE_ON:
                setMuted(true);
                break;
            case KEY_MUTE_OFF:
                setMuted(false);
                break;
            case KEY_MUTE_TOGGLE:
                setMuted(!muted);
                break;
            case KEY_CHANNEL_UP:
            case KEY_CHANNEL_DOWN:
            case KEY_CHANNEL_PREVIOUS:
                if (getChannel() == null) {
                    return ok(envelope("INVALID_PARAMETER", "no tuner"));
                }
                String current = getChannel();
                String next;
                if (key == KEY_CHANNEL_PREVIOUS) {
                    next = previousChannel != null ? previousChannel : current;
                } else {
                    int major = Integer.parseInt(current.split("-")[0]) + (key == KEY_CHANNEL_UP ? 1 : -1);
                    next = Math.max(1, major) + "-1";
                }
                previousChannel = current;
                change("channels/current_channel", str(next));
                break;
            case KEY_INPUT_CYCLE:
                String input = getCurrentInput();
                change(TV_ROOT.equals(root) ? "devices/current_input" : "input/current_input",
                        str(inputs.get((inputs.indexOf(input) + 1) % inputs.size())));
                break;
            case KEY_ASPECT_CYCLE:
                aspect = (aspect + 1) % ASPECTS.length;
                break;
            case KEY_PICTURE_MODE_CYCLE:
                Item mode = tree.get("picture/picture_mode");
                if (mode == null) {
                    return ok(envelope("INVALID_PARAMETER", "no picture"));
                }
                change("picture/picture_mode", str(mode.elements.get((mode.elements.indexOf(mode.value.getAsString()) + 1) % mode.elements.size())));
                break;
            default:
                return ok(envelope("INVALID_PARAMETER", "unknown key " + key));
        }
        return ok(envelope("SUCCESS", null));
    }

    private void powerOff() {
        String mode = valueOf(TV_ROOT.equals(root) ? "system/power_mode" : "system/eco_power");
        power = "Quick Start".equals(mode) ? Power.STANDBY : Power.OFF;
    }

    private void setVolume(int newVolume) {
        volume = Math.max(0, Math.min(100, newVolume));
        change("audio/volume", new JsonPrimitive(volume));
    }

    private void setMuted(boolean newMuted) {
        muted = newMuted;
        change("audio/mute", str(muted ? "On" : "Off"));
    }

    /** A POST to the PIN confirmation menu: a fresh hash in rows of [name, value] pairs. */
    private Reply pinConfirmationMenu() {
        confirmationHash = nextHash++;
        JsonArray rows = new JsonArray();
        JsonArray row = new JsonArray();
        row.add(pair("CNAME", "system_pin_confirmation"));
        row.add(pair("HASHVAL", String.valueOf(confirmationHash)));
        rows.add(row);
        return new Reply(200, rows.toString());
    }

    /**
     * With the confirmation hash, the PIN sent must be the current one; with the system PIN
     * item's hash, after a confirmation, the PIN sent becomes the new one.
     */
    private Reply setPin(String body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(400, envelope("INVALID_PARAMETER", "no JSON body").toString());
        }
        String value = request.has("VALUE") ? request.get("VALUE").getAsString() : "";
        Long hash = request.has("HASHVAL") ? request.get("HASHVAL").getAsLong() : null;
        Item pinItem = tree.get("system/reset_and_admin/system_pin");
        if (hash != null && hash.equals(confirmationHash)) {
            confirmationHash = null;
            if (!pin.equals(value)) {
                return new Reply(400, envelope("INVALID_PIN", "wrong PIN").toString());
            }
            pinConfirmed = true;
            return ok(envelope("SUCCESS", null));
        } else if (pinItem != null && hash != null && hash == pinItem.hash) {
            if (!pinConfirmed) {
                return new Reply(403, envelope("BLOCKED", "confirm the current PIN first").toString());
            }
            if (!value.matches("\\d{4}")) {
                return new Reply(400, envelope("INVALID_PARAMETER", "a PIN has four digits").toString());
            }
            pin = value;
            pinConfirmed = false;
            pinItem.hash = nextHash++;
            return ok(envelope("SUCCESS", null));
        }
        return new Reply(400, envelope("HASHVAL_ERROR", "the HASHVAL does not match").toString());
    }

    /** A right PIN is answered with the hash a PIN change then carries. */
    private Reply confirmPin(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String value = request.has("VALUE") ? request.get("VALUE").getAsString() : "";
        if (!pin.equals(value)) {
            return ok(envelope("INVALID_PIN", "wrong PIN"));
        }
        pinConfirmed = true;
        JsonObject reply = envelope("SUCCESS", null);
        reply.addProperty("HASHVAL", tree.get("system/reset_and_admin/system_pin").hash);
        return ok(reply);
    }

    // endregion

    // region helpers

    private void put(String path, String type, String name, JsonElement value, String... elements) {
        Item item = new Item(type, name, value, elements);
        item.hash = nextHash++;
        tree.put(path, item);
    }

    private void change(String path, JsonElement value) {
        Item item = tree.get(path);
        if (item != null) {
            item.value = value;
            item.hash = nextHash++;
        }
    }

    private JsonObject deviceInfo() {
        JsonObject value = new JsonObject();
        boolean tv = TV_ROOT.equals(root);
        value.addProperty("SETTINGS_ROOT", root);
        value.addProperty("API_VERSION", tv ? "1.0.12.11" : "1.0.0.0");
        JsonArray inputNames = new JsonArray();
        for (String input : inputs) {
            inputNames.add(input);
        }
        value.add("INPUTS", inputNames);
        value.addProperty("MODEL_NAME", tv ? "D40" : "S20");
        value.addProperty("DISPLAY_MODEL_NAME", tv ? "D-Series 40" : "S-Series 20");
        return item("T_GARRALIA_DEVICE_INFO_V1", "deviceinfo", "Device Info", value, 0);
    }

    private JsonObject toJson(String path, Item item, boolean structure) {
        JsonObject json = item(item.type, path.substring(path.lastIndexOf('/') + 1), item.name, structure ? null : item.value, structure ? 0 : item.hash);
        if (structure && !item.elements.isEmpty()) {
            JsonArray elements = new JsonArray();
            for (String element : item.elements) {
                elements.add(element);
            }
            json.add("ELEMENTS", elements);
        }
        return json;
    }

    private static JsonObject item(String type, String cname, String name, JsonElement value, long hash) {
        JsonObject item = new JsonObject();
        item.addProperty("TYPE", type);
        item.addProperty("CNAME", cname);
        item.addProperty("NAME", name);
        if (value != null) {
            item.add("VALUE", value);
        }
        if (hash != 0) {
            item.addProperty("HASHVAL", hash);
        }
        return item;
    }

    private static JsonObject items(JsonObject item) {
        JsonObject reply = envelope("SUCCESS", null);
        JsonArray items = new JsonArray();
        items.add(item);
        reply.add("ITEMS", items);
        return reply;
    }

    private static JsonObject envelope(String result, String detail) {
        JsonObject status = new JsonObject();
        status.addProperty("RESULT", result);
        if (detail != null) {
            status.addProperty("DETAIL", detail);
        }
        JsonObject reply = new JsonObject();
        reply.add("STATUS", status);
        return reply;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, body.toString());
    }

    private static JsonArray pair(String name, String value) {
        JsonArray pair = new JsonArray();
        pair.add(name);
        pair.add(value);
        return pair;
    }

    private static JsonPrimitive str(String value) {
        return new JsonPrimitive(value);
    }

    private static String cname(String input) {
        return input.toLowerCase().replace("-", "");
    }

    private String inputFor(String cname) {
        for (String input : inputs) {
            if (cname(input).equals(cname)) {
                return input;
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void drain(InputStream in) throws IOException {
        read(in);
    }

    /** A magic packet naming one of this device's MACs powers it on. */
    private void listenForWakeUps() {
        byte[] buffer = new byte[256];
        DatagramSocket socket;
        synchronized (this) {
            socket = wakeSocket;
        }
        while (socket != null && !socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                continue;
            }
            if (isMagicPacketFor(Arrays.copyOf(packet.getData(), packet.getLength()), wifiMac)
                    || isMagicPacketFor(Arrays.copyOf(packet.getData(), packet.getLength()), ethMac)) {
                synchronized (this) {
                    power = Power.ON;
                }
            }
        }
    }

    private static boolean isMagicPacketFor(byte[] data, String mac) {
        if (data.length < 102) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xFF) {
                return false;
            }
        }
        String[] parts = mac.split(":");
        for (int repeat = 0; repeat < 16; repeat++) {
            for (int i = 0; i < 6; i++) {
                if (data[6 + repeat * 6 + i] != (byte) Integer.parseInt(parts[i], 16)) {
                    return false;
                }
            }
        }
        return true;
    }

    // endregion
}

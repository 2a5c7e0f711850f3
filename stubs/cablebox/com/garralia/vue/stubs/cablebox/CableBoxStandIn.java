// A plain stand-in for the cable and satellite boxes of a home network (one satellite receiver,
// one whole-home hopper and a joey linked to it), not a real box. It answers SSDP
// searches by unicast, serves each box's UPnP device description, and answers the control
// requests the app's remotes send: the receiver's local HTTP paths (/info/getVersion,
// /tv/getTuned, /tv/tune, /remote/processKey) at the server root, and the Echostar service's SOAP
// actions (SendKey, Tune, GetLinkedHopper) on each Dish box's control URL. Everything runs on
// 127.0.0.1.
package com.garralia.vue.stubs.cablebox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Three Box objects hold the shared state: each box's own monitor guards its channel and start
 * time, and keys go into a synchronized list that both the receiver's processKey path and the SOAP
 * SendKey action append to. The constructor starts the HTTP server and a daemon thread that loops
 * on the SSDP socket until stop() closes it, which ends that loop through a SocketException. One
 * handler serves every request: it first matches each box's description and control paths, then
 * the receiver's fixed paths, and turns any RuntimeException into a 500. setRefusalCode and
 * getTunedRequests let a caller force /tv/getTuned refusals and count the requests.
 */
public class CableBoxStandIn {

    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String ECHOSTAR_DEVICE = "urn:schemas-echostar-com:device:EchoStarDevice:1";
    public static final String ECHOSTAR_SERVICE = "urn:schemas-echostar-com:service:EchostarService:1";

    /** The channels every box can tune: number -> callsign, title. */
    private static final Map<String, String[]> LINEUP = new LinkedHashMap<>();

    static {
        LINEUP.put("4", new String[]{"LOCAL", "Morning Show"});
        LINEUP.put("202", new String[]{"NEWS", "Evening News"});
        LINEUP.put("206", new String[]{"SPORTS", "Match Highlights"});
        LINEUP.put("702", new String[]{"MOVIES", "Classic Movie"});
    }

    /** One box: its description fields and its state (tuned channel, keys pressed). */
    public static class Box {
        public final String path;
        public final String deviceType;
        public final String manufacturerURL;
        public final String modelDescription;
        public final String serialNumber;
        public final String udn;
        public final String friendlyName;
        private String channel = "202";
        private long startTime = System.currentTimeMillis() / 1000;
        private final List<String> keys = Collections.synchronizedList(new ArrayList<String>());

        Box(String path, String deviceType, String manufacturerURL, String modelDescription, String serialNumber, String friendlyName) {
            this.path = path;
            this.deviceType = deviceType;
            this.manufacturerURL = manufacturerURL;
            this.modelDescription = modelDescription;
            this.serialNumber = serialNumber;
            this.udn = "uuid:stand-in-" + path.replace("/", "");
            this.friendlyName = friendlyName;
        }

        public synchronized String getChannel() {
            return channel;
        }

        synchronized boolean tune(String major) {
            if (!LINEUP.containsKey(major)) {
                return false;
            }
            channel = major;
            startTime = System.currentTimeMillis() / 1000;
            return true;
        }

        /** The keys pressed on this box, oldest first. */
        public List<String> getKeys() {
            synchronized (keys) {
                return new ArrayList<>(keys);
            }
        }
    }

    /** The receiver: its description has no serial, the app asks /info/getVersion for it. */
    public final Box receiver = new Box("/receiver", MEDIA_RENDERER, "http://www.directv.com", "Satellite receiver", "RID-0001", "Living Room Receiver");
    public final Box hopper = new Box("/hopper", ECHOSTAR_DEVICE, "http://www.echostar.com/", "Hopper whole home receiver", "R0000000101", "Family Room Hopper");
    public final Box joey = new Box("/joey", ECHOSTAR_DEVICE, "http://www.echostar.com/", "Joey client", "R0000000202", "Bedroom Joey");

    private final HttpServer server;
    private final DatagramSocket ssdpSocket;
    private volatile int refusalCode = 200;
    private final AtomicInteger tunedRequests = new AtomicInteger();

    /**
     * Starts the boxes on 127.0.0.1: HTTP on httpPort, SSDP answers on ssdpPort (0 = any free port).
     */
    public CableBoxStandIn(int httpPort, int ssdpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.createContext("/", this::handle);
        server.start();
        // This is a plain loopback socket on a chosen port rather than one that joins the SSDP
        // multicast group on port 1900, as UPnP devices do, so an M-SEARCH reaches it only when
        // sent straight to getSsdpPort().
        ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        Thread ssdp = new Thread(this::answerSearches, "stand-in-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
    }

    public int getHttpPort() {
        return server.getAddress().getPort();
    }

    public int getSsdpPort() {
        return ssdpSocket.getLocalPort();
    }

    public String descriptionUrl(Box box) {
        return "http://127.0.0.1:" + getHttpPort() + box.path + "/device.xml";
    }

    /**
     * Makes the receiver answer /tv/getTuned with this status code (200 = answer normally), as a
     * receiver does whose outside access is off (403) or that cannot tell its program (501).
     */
    public void setRefusalCode(int code) {
        refusalCode = code;
    }

    /** How many times the receiver was asked for its tuned program. */
    public int getTunedRequests() {
        return tunedRequests.get();
    }

    public void stop() {
        server.stop(0);
        ssdpSocket.close();
    }

    private List<Box> boxes() {
        List<Box> list = new ArrayList<>();
        list.add(receiver);
        list.add(hopper);
        list.add(joey);
        return list;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdpSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdpSocket.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!search.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(search, "ST");
                for (Box box : boxes()) {
                    if ("ssdp:all".equals(st) || box.deviceType.equalsIgnoreCase(st)) {
                        byte[] answer = ("HTTP/1.1 200 OK\r\n"
                                + "CACHE-CONTROL: max-age=1800\r\n"
                                + "EXT:\r\n"
                                + "LOCATION: " + descriptionUrl(box) + "\r\n"
                                + "SERVER: stand-in UPnP/1.0\r\n"
                                + "ST: " + box.deviceType + "\r\n"
                                + "USN: " + box.udn + "::" + box.deviceType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                        // Each matching box answers at once, whereas UPnP devices wait a random
                        // delay of up to the search's MX seconds before answering.
                        ssdpSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                System.err.println("stand-in SSDP: " + e);
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            for (Box box : boxes()) {
                if (path.equals(box.path + "/device.xml")) {
                    send(exchange, 200, "text/xml", description(box));
                    return;
                }
                if (path.equals(box.path + "/control") && box != receiver && "POST".equals(exchange.getRequestMethod())) {
                    soap(exchange, box);
                    return;
                }
            }
            switch (path) {
                case "/info/getVersion":
                    send(exchange, 200, "application/json", "{\"receiverId\":\"" + receiver.serialNumber + "\","
                            + "\"stbSoftwareVersion\":\"0x1\",\"systemTime\":" + System.currentTimeMillis() / 1000 + ","
                            + "\"version\":\"1.2\"," + status(200, "OK.", path) + "}");
                    return;
                case "/tv/getTuned":
                    tunedRequests.incrementAndGet();
                    if (refusalCode != 200) {
                        send(exchange, refusalCode, "application/json", "{" + status(refusalCode, "Refused by the stand-in.", path) + "}");
                        return;
                    }
                    send(exchange, 200, "application/json", tuned(receiver, path));
                    return;
                case "/tv/tune":
                    String major = query.get("major");
                    if (major != null && receiver.tune(major)) {
                        send(exchange, 200, "application/json", "{" + status(200, "OK.", path) + "}");
                    } else {
                        send(exchange, 403, "application/json", "{" + status(403, "Forbidden.Invalid channel.", path) + "}");
                    }
                    return;
                case "/remote/processKey":
                    String key = query.get("key");
                    if (key == null) {
                        send(exchange, 400, "application/json", "{" + status(400, "Bad request.", path) + "}");
                        return;
                    }
                    receiver.keys.add(key);
                    send(exchange, 200, "application/json", "{\"key\":\"" + key + "\"," + status(200, "OK.", path) + "}");
                    return;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static String status(int code, String message, String query) {
        return "\"status\":{\"code\":" + code + ",\"commandResult\":" + (code == 200 ? 0 : 1)
                + ",\"msg\":\"" + message + "\",\"query\":\"" + query + "\"}";
    }

    private static String tuned(Box box, String query) {
        String channel;
        long startTime;
        synchronized (box) {
            channel = box.channel;
            startTime = box.startTime;
        }
        String[] program = LINEUP.get(channel);
        return "{\"callsign\":\"" + program[0] + "\",\"major\":" + channel + ",\"minor\":65535,"
                + "\"programId\":\"" + (1000 + Integer.parseInt(channel)) + "\",\"stationId\":" + (5000 + Integer.parseInt(channel)) + ","
                + "\"startTime\":" + startTime + ",\"duration\":3600,\"title\":\"" + program[1] + "\","
                + status(200, "OK.", query) + "}";
    }

    private String description(Box box) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n")
                .append("<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n")
                .append("<deviceType>").append(box.deviceType).append("</deviceType>\n")
                .append("<friendlyName>").append(box.friendlyName).append("</friendlyName>\n")
                .append("<manufacturer>Stand-in</manufacturer>\n")
                .append("<manufacturerURL>").append(box.manufacturerURL).append("</manufacturerURL>\n")
                .append("<modelDescription>").append(box.modelDescription).append("</modelDescription>\n")
                .append("<modelName>Stand-in box</modelName>\n<modelNumber>1</modelNumber>\n");
        if (box != receiver) {
            xml.append("<serialNumber>").append(box.serialNumber).append("</serialNumber>\n");
        }
        xml.append("<UDN>").append(box.udn).append("</UDN>\n<serviceList>\n");
        if (box != receiver) {
            xml.append("<service><serviceType>").append(ECHOSTAR_SERVICE).append("</serviceType>")
                    .append("<serviceId>urn:echostar-com:serviceId:EchostarService</serviceId>")
                    .append("<controlURL>/control</controlURL><eventSubURL>/event</eventSubURL>")
                    .append("<SCPDURL>/scpd.xml</SCPDURL></service>\n");
        }
        xml.append("</serviceList>\n</device>\n</root>\n");
        return xml.toString();
    }

    private void soap(HttpExchange exchange, Box box) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
        action = action == null ? "" : action.replace("\"", "");
        String body = read(exchange.getRequestBody());
        String reply;
        if (action.equals(ECHOSTAR_SERVICE + "#SendKey") && element(body, "Key") != null) {
            box.keys.add(element(body, "Key"));
            reply = "";
        } else if (action.equals(ECHOSTAR_SERVICE + "#Tune") && element(body, "Channel") != null && box.tune(element(body, "Channel"))) {
            reply = "";
        } else if (action.equals(ECHOSTAR_SERVICE + "#GetLinkedHopper") && box == joey) {
            reply = "<HopperReceiverID>" + hopper.serialNumber + "</HopperReceiverID><HopperIPAddress>127.0.0.1</HopperIPAddress>";
        } else {
            // Every refused action gets this bare fault, unlike UPnP, whose error faults carry a
            // detail element holding a UPnPError with an errorCode and an errorDescription.
            send(exchange, 500, "text/xml", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault>"));
            return;
        }
        String name = action.substring(action.indexOf('#') + 1);
        send(exchange, 200, "text/xml", envelope("<u:" + name + "Response xmlns:u=\"" + ECHOSTAR_SERVICE + "\">" + reply + "</u:" + name + "Response>"));
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content + "</s:Body></s:Envelope>";
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

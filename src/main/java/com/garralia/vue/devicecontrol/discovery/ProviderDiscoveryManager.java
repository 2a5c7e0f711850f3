/*
 * Searches the local network for TV provider boxes on one background thread and reports each box
 * it can describe. discover() queues a job on a single-thread executor. The job calls
 * findDescriptionLocations() for the SSDP phase, then describe() for each LOCATION in arrival
 * order. describe() fetches the description, parses it with parseDescription() and keeps the box
 * only if its device type is one of the searched targets. Each kept box is posted to the main
 * looper as soon as it is described, not after the whole search. A failed search or description is
 * logged and only drops results.
 */
package com.garralia.vue.devicecontrol.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.api.CableBoxManager;
import com.garralia.vue.devicecontrol.device.BaseCableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDeviceService;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds TV provider boxes on the local network by UPnP: an SSDP search for each provider's device
 * type, then a GET of each answer's device description. A described box of a searched type is
 * specialised (DirecTV, Dish hopper or joey) and handed to CableBoxManager on the main thread,
 * where its observers are told.
 * <p>
 * Setting (system property): {@link #SSDP_ADDRESS_PROPERTY} sends the search to another
 * host:port than the SSDP multicast group.
 */
public class ProviderDiscoveryManager {

    /**
     * Read again on every search, so a change affects the next discover(). The value is split on
     * colons, with the first part as host and the second as port.
     */
    public static final String SSDP_ADDRESS_PROPERTY = "vue.cablebox.ssdp.address";

    private static final String TAG = "ProviderDiscovery";
    private static final String SSDP_ADDRESS = "239.255.255.250:1900";
    /**
     * MX lets answering devices delay their reply by up to this many seconds, so the 2000 ms wait
     * leaves about a second past the latest expected answer.
     */
    private static final int SEARCH_MX_SECONDS = 1;
    private static final int SEARCH_WAIT_MS = 2000;

    private static ProviderDiscoveryManager instance;

    private final Context mContext;
    /**
     * One worker thread, so a second discover() waits until the previous search and all its
     * description fetches finish. DNS lookups and GETs never run on the caller's thread.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper explicitly, so posts land on the main thread whichever thread first
     * called getInstance().
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ProviderDiscoveryManager(Context context) {
        // Only the application context is kept, so the process-wide singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ProviderDiscoveryManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProviderDiscoveryManager(context);
        }
        return instance;
    }

    /**
     * Starts a search for the providers' boxes and returns at once. Searches run one at a time.
     */
    public void discover(final ProviderConstants... providers) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String location : findDescriptionLocations(providers)) {
                    final CableBoxUPNPDevice cableBox = describe(location, providers);
                    if (cableBox != null) {
                        // Each box is posted on its own, so the cache can gain boxes while later
                        // locations are still being fetched one after another.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CableBoxManager.getInstance().addToCachedCableBoxes(cableBox);
                            }
                        });
                    }
                }
            }
        });
    }

    private Set<String> findDescriptionLocations(ProviderConstants... providers) {
        // The LinkedHashSet drops a LOCATION that several answers repeat and keeps first-arrival
        // order for describing.
        Set<String> locations = new LinkedHashSet<>();
        DatagramSocket socket = null;
        try {
            // A malformed setting (no colon, or a non-numeric port) throws a RuntimeException
            // here. The catch below logs it, and an empty set is returned.
            String[] address = System.getProperty(SSDP_ADDRESS_PROPERTY, SSDP_ADDRESS).split(":");
            InetSocketAddress target = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
            socket = new DatagramSocket();
            // Every provider's search goes out before listening starts, so all answers share one
            // wait window on this one socket.
            for (ProviderConstants provider : providers) {
                byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
                        + "HOST: " + SSDP_ADDRESS + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\n"
                        + "MX: " + SEARCH_MX_SECONDS + "\r\n"
                        + "ST: " + provider.getSearchTarget() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(search, search.length, target));
            }
            long deadline = System.currentTimeMillis() + SEARCH_WAIT_MS;
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < deadline) {
                // The timeout is the time left, recomputed on each pass. If the clock reaches the
                // deadline between the loop test and this line, the difference is 0, and Math.max
                // turns it into 1, because setSoTimeout(0) would mean wait forever.
                socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Only the received length is decoded, since the shared buffer still holds bytes
                // from longer earlier answers. An answer over 2048 bytes is cut at that length.
                String location = header(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8), "LOCATION");
                if (!TextUtils.isEmpty(location)) {
                    locations.add(location);
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "SSDP search failed: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return locations;
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Fetches and reads one device description.
     *
     * @return the specialised box, or null when it cannot be read or is of no searched type
     */
    private CableBoxUPNPDevice describe(String location, ProviderConstants... providers) {
        try {
            // Parsing first makes a malformed LOCATION fail as MalformedURLException, an
            // IOException, before any request is sent. The parsed URL also supplies the host
            // resolved below.
            URL url = new URL(location);
            Ipv4DeviceRemote.Reply reply = Ipv4DeviceRemote.request("GET", location, null);
            if (!reply.isSuccess()) {
                Logger.warn(TAG, "description " + location + " answered " + reply.code);
                return null;
            }
            BaseCableBoxUPNPDevice device = parseDescription(reply.body);
            boolean searched = false;
            // Compared ignoring case with every searched target, so a described box of another
            // type is dropped even though it answered.
            for (ProviderConstants provider : providers) {
                searched |= provider.getSearchTarget().equalsIgnoreCase(device.getDeviceUPNPType());
            }
            if (!searched) {
                return null;
            }
            device.setLocation(url);
            // Resolves the LOCATION host. An IPv6 result fails this cast, and the
            // ClassCastException is caught below.
            device.setIpAddress((Inet4Address) InetAddress.getByName(url.getHost()));
            device.setAvailablility(true);
            ContentProviderDevice specialized = device.specialize();
            // A specialisation that is not a cable box yields null, the same as an unreadable
            // description.
            return specialized instanceof CableBoxUPNPDevice ? (CableBoxUPNPDevice) specialized : null;
        } catch (IOException | XmlPullParserException | ClassCastException e) {
            Logger.warn(TAG, "description " + location + " not read: " + e);
            return null;
        }
    }

    /**
     * Reads the root device of a UPnP device description; embedded devices are skipped.
     */
    static BaseCableBoxUPNPDevice parseDescription(String xml) throws XmlPullParserException, IOException {
        BaseCableBoxUPNPDevice device = new BaseCableBoxUPNPDevice();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int deviceDepth = 0;
        String serviceType = null;
        String controlURL = null;
        // Name of the open element whose text is being read. It is cleared at every end tag, so
        // whitespace between tags is never taken as a value.
        String element = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                element = parser.getName();
                if (element.equals("device")) {
                    deviceDepth++;
                } else if (element.equals("service")) {
                    // Each service starts empty, so a service lacking a type or control URL
                    // records null instead of the previous service's value.
                    serviceType = null;
                    controlURL = null;
                }
            } else if (event == XmlPullParser.TEXT) {
                // Only text at depth 1 is kept, including the root's serviceList, which stays at
                // that depth. Embedded devices at depth 2 or more are skipped.
                if (deviceDepth == 1 && element != null) {
                    String text = parser.getText().trim();
                    switch (element.toLowerCase(Locale.US)) {
                        case "devicetype":
                            device.setDeviceUPNPType(text);
                            break;
                        case "friendlyname":
                            device.setFriendlyUPNPName(text);
                            break;
                        case "manufacturer":
                            device.setManufacturer(text);
                            break;
                        case "manufacturerurl":
                            device.setManufacturerURL(text);
                            break;
                        case "modeldescription":
                            device.setModelDescription(text);
                            break;
                        case "modelname":
                            device.setModelName(text);
                            break;
                        case "modelnumber":
                            device.setModelNumber(text);
                            break;
                        case "modelurl":
                            device.setModelUrl(text);
                            break;
                        case "serialnumber":
                            device.setSerialNumber(text);
                            break;
                        case "udn":
                            device.setUDN(text);
                            break;
                        case "upc":
                            device.setUPC(text);
                            break;
                        case "servicetype":
                            serviceType = text;
                            break;
                        case "controlurl":
                            controlURL = text;
                            break;
                        default:
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                element = null;
                if (parser.getName().equals("device")) {
                    deviceDepth--;
                } else if (parser.getName().equals("service") && deviceDepth == 1) {
                    // A service is added only when it closes at root depth, so services of
                    // embedded devices never reach the returned device.
                    device.addUPNPService(new CableBoxUPNPDeviceService(serviceType, controlURL));
                }
            }
        }
        return device;
    }
}

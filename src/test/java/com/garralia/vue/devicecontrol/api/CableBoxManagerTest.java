package com.garralia.vue.devicecontrol.api;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.device.BaseCableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.device.DeviceCapability;
import com.garralia.vue.devicecontrol.device.DirecTVUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishHopperUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishJoeyUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishUPNPDevice;
import com.garralia.vue.devicecontrol.discovery.ProviderDiscoveryManager;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.remote.directv.DirecTVRemote;
import com.garralia.vue.model.DataTestSupport;
import com.garralia.vue.model.model.User;
import com.garralia.vue.stubs.cablebox.CableBoxStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the cable box manager does against the box stand-in: discovery, identity, selection, storage and
 * control.
 */
@RunWith(RobolectricTestRunner.class)
public class CableBoxManagerTest {

    /**
     * Static counter, so each nextNetwork call across the whole run yields a new BSSID and no two
     * tests share a network.
     */
    private static int network;

    private CableBoxStandIn boxes;
    private CableBoxManager manager;
    private String home;
    private CableBoxManager.CableBoxObserver observer;

    @Before
    public void setUp() throws Exception {
        boxes = new CableBoxStandIn(0, 0);
        System.setProperty(ProviderDiscoveryManager.SSDP_ADDRESS_PROPERTY, "127.0.0.1:" + boxes.getSsdpPort());
        System.setProperty(DirecTVRemote.PORT_PROPERTY, String.valueOf(boxes.getHttpPort()));
        home = nextNetwork();
        joinWifi(home);
        manager = CableBoxManager.getInstance();
        // The manager lives as long as the process, a test's database only as long as the test.
        ((SQLiteOpenHelper) getField(manager, "mDBHelper")).close();
        setField(manager, "mDBHelper", AppContext.getInstance().getDbHelper());
        setField(manager, "sqlUpdateCacheItem", null);
        // The cache is emptied after the helper swap, then updateWifiInfo makes the manager read
        // the network joined above, so every test starts on home with no boxes.
        manager.clearAllCachedCableBoxes();
        manager.updateWifiInfo(context());
    }

    @After
    public void tearDown() {
        // observer is set only once discover has run; unregistering it stops the singleton manager
        // from calling into a finished test's list.
        if (observer != null) {
            manager.unRegisterObserver(observer);
        }
        boxes.stop();
    }

    @Test
    public void discoversBoxesAndKeepsThemPerNetworkAcrossARestart() throws Exception {
        // The known boxes are keyed by the receiver's reported id and by the Dish boxes' serials.
        assertEquals(3, discover().size());
        assertEquals(new HashSet<>(Arrays.asList(receiverId(), boxes.hopper.serialNumber, boxes.joey.serialNumber)),
                manager.getKnownCableBoxes().keySet());
        manager.setCableBoxBoundState(boxes.hopper.serialNumber, true);
        assertTrue(manager.getBoundCableBoxes().containsKey(boxes.hopper.serialNumber));

        // On a new BSSID the manager shows neither known nor bound boxes, not even the one just
        // bound.
        switchNetwork(nextNetwork());
        assertTrue(manager.getKnownCableBoxes().isEmpty());
        assertTrue(manager.getBoundCableBoxes().isEmpty());

        // back home the boxes are read back from the database, as at a start of the app
        switchNetwork(home);
        // Read back from storage, each box comes back as its specialised class rather than the
        // base device.
        assertTrue(manager.getBoundCableBoxes().get(boxes.hopper.serialNumber) instanceof DishHopperUPNPDevice);
        assertTrue(manager.getKnownCableBoxes().get(receiverId()) instanceof DirecTVUPNPDevice);
        assertTrue(manager.getKnownCableBoxes().get(boxes.joey.serialNumber) instanceof DishJoeyUPNPDevice);
    }

    @Test
    public void classifiesFoundBoxesAndFetchesTheirIdentity() throws Exception {
        discover();
        // the receiver's description has no serial: it is the receiver id the box reports
        assertTrue(manager.findCableBox(receiverId()) instanceof DirecTVUPNPDevice);
        assertTrue(manager.findCableBox(boxes.hopper.serialNumber) instanceof DishHopperUPNPDevice);
        DishJoeyUPNPDevice joey = (DishJoeyUPNPDevice) manager.findCableBox(boxes.joey.serialNumber);
        // The Joey learns its Hopper's serial and loopback address, and is the only Joey listed
        // for that Hopper.
        assertEquals(boxes.hopper.serialNumber, joey.getHopperSerial());
        assertEquals("127.0.0.1", joey.getHopperIpAddress().getHostAddress());
        assertEquals(Collections.<CableBoxUPNPDevice>singletonList(joey), manager.getJoeysForHopper(boxes.hopper.serialNumber));
        // isParentHopperBound follows the Hopper's bound state: it turns true as soon as the
        // Hopper is bound, with no new discovery.
        assertFalse(joey.isParentHopperBound());
        manager.setCableBoxBoundState(boxes.hopper.serialNumber, true);
        assertTrue(joey.isParentHopperBound());
    }

    @Test
    public void onlyTheEchostarAddressMakesADishBox() {
        // specialize chooses the subclass from the description: the EchoStar device type with the
        // echostar.com address and model "Hopper" gives a DishHopperUPNPDevice.
        assertTrue(described(CableBoxStandIn.ECHOSTAR_DEVICE, "http://www.echostar.com/", "Hopper").specialize() instanceof DishHopperUPNPDevice);
        // a description without a model description makes the plain dish box
        assertEquals(DishUPNPDevice.class, described(CableBoxStandIn.MEDIA_RENDERER, "http://www.echostar.com/", null).specialize().getClass());
        // a piece of the address is not the address
        BaseCableBoxUPNPDevice other = described(CableBoxStandIn.ECHOSTAR_DEVICE, "http://www.echo", "Hopper");
        // When nothing matches, specialize hands back the same instance rather than a new one.
        assertSame(other, other.specialize());
    }

    @Test
    public void selectsOnlyABoundBoxAndPushesItsLineupToTheBackend() throws Exception {
        BackendServer backend = DataTestSupport.startBackend();
        try {
            discover();
            String hopper = boxes.hopper.serialNumber;
            manager.findCableBox(hopper).setServicePostalCode("10001");
            manager.findCableBox(hopper).setProviderLineupId(4002L);
            // Selecting a box that is not bound is ignored: the current box stays null.
            manager.setCurrentCableBox(hopper);
            assertNull(manager.getCurrentCableBox());

            manager.setCableBoxBoundState(hopper, true);
            manager.setCurrentCableBox(hopper);
            assertSame(manager.findCableBox(hopper), manager.getCurrentCableBox());
            assertTrue(manager.findCableBox(hopper).isSelected());
            // The lineup reaches the backend asynchronously, so the user record is polled until it
            // holds 4002.
            DataTestSupport.await(() -> backend.getUser(User.getCurrentUserId()) != null
                    && Long.valueOf(4002L).equals(backend.getUser(User.getCurrentUserId()).lineupId));

            // Removing the current box clears both the manager's current box and the box's
            // selected flag.
            manager.removeCurrentCableBox();
            assertNull(manager.getCurrentCableBox());
            assertFalse(manager.findCableBox(hopper).isSelected());
        } finally {
            DataTestSupport.stopBackend(backend);
        }
    }

    @Test
    public void parcelsAJoeyWhoseHopperIsNotKnownYet() {
        // Built by hand with a Hopper serial but no Hopper address, as a Joey is before its Hopper
        // is found.
        DishJoeyUPNPDevice joey = new DishJoeyUPNPDevice();
        joey.setSerialNumber("J1");
        joey.setHopperSerial("H1");
        joey.addNetworkBSSID(home);
        Parcel parcel = Parcel.obtain();
        joey.writeToParcel(parcel, 0);
        // The read position is rewound to 0 before creating the copy; otherwise createFromParcel
        // would start reading at the end of the written data.
        parcel.setDataPosition(0);
        DishJoeyUPNPDevice copy = DishJoeyUPNPDevice.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("J1", copy.getSerialNumber());
        assertEquals("VUE-DISH-JOEY", copy.getDeviceType());
        assertEquals("H1", copy.getHopperSerial());
        // The absent Hopper address comes back as null through the parcel.
        assertNull(copy.getHopperIpAddress());
        assertEquals(Collections.singletonList(home), copy.getNetworkBSSIDList());
    }

    @Test
    public void aBoxFoundOnASecondNetworkIsMergedWithTheStoredOne() throws Exception {
        discover();
        String hopper = boxes.hopper.serialNumber;
        manager.setCableBoxBoundState(hopper, true);
        String office = nextNetwork();
        // Finding the same Hopper on a second network adds that BSSID to the stored bound box; the
        // box holding both networks is the same object findCableBox returns.
        switchNetwork(office);
        discover();
        CableBoxUPNPDevice merged = manager.getBoundCableBoxes().get(hopper);
        assertEquals(new HashSet<>(Arrays.asList(home, office)), new HashSet<>(merged.getNetworkBSSIDList()));
        assertSame(merged, manager.findCableBox(hopper));
    }

    @Test
    public void controlsTheBoxes() throws Exception {
        discover();
        CableBoxUPNPDevice receiver = manager.findCableBox(receiverId());
        assertTrue(receiver.isCapabilitySupported(DeviceCapability.SUPPORT_SEEK));
        receiver.performCapabilityButton(DeviceCapability.BUTTON_PLAY);
        receiver.performCapabilityButton(DeviceCapability.BUTTON_PAUSE);
        receiver.performCapabilityButton(DeviceCapability.BUTTON_STOP);
        receiver.performCapabilityButton(DeviceCapability.ACTION_SEEK_FORWARD);
        receiver.performCapabilityButton(DeviceCapability.ACTION_SEEK_BACKWARD);
        receiver.performCapabilityAction(DeviceCapability.ACTION_SET_CHANNEL, "702");

        CableBoxUPNPDevice hopper = manager.findCableBox(boxes.hopper.serialNumber);
        hopper.performCapabilityButton(DeviceCapability.BUTTON_PAUSE);
        hopper.performCapabilityAction(DeviceCapability.ACTION_SET_CHANNEL, "206");

        DataTestSupport.await(() -> "206".equals(boxes.hopper.getChannel()));
        assertEquals(Arrays.asList("play", "pause", "stop", "ffwd", "rew"), boxes.receiver.getKeys());
        assertEquals("702", boxes.receiver.getChannel());
        assertEquals(Collections.singletonList("Pause"), boxes.hopper.getKeys());

        // a box of no known provider has no remote commands
        BaseCableBoxUPNPDevice unknown = described("urn:schemas-upnp-org:device:Basic:1", "http://example.org", null);
        assertFalse(unknown.isCapabilitySupported(DeviceCapability.BUTTON_PLAY));
        // Pressing a button on a box with no remote must not throw.
        unknown.performCapabilityButton(DeviceCapability.BUTTON_PLAY);
    }

    private String receiverId() {
        return boxes.receiver.serialNumber;
    }

    /**
     * Replaces any earlier observer with one that collects every box reported, starts discovery
     * and waits until exactly three have arrived.
     */
    private List<CableBoxUPNPDevice> discover() {
        final List<CableBoxUPNPDevice> found = new ArrayList<>();
        if (observer != null) {
            manager.unRegisterObserver(observer);
        }
        observer = new CableBoxManager.CableBoxObserver() {
            @Override
            public void onNewDeviceFound(CableBoxUPNPDevice cableBox) {
                found.add(cableBox);
            }
        };
        manager.registerObserver(observer);
        manager.discoverUpdateCableBoxes();
        DataTestSupport.await(() -> found.size() == 3);
        return found;
    }

    /**
     * A base device built only from description fields, with serial "S1", to test specialize and
     * capabilities without discovery.
     */
    private static BaseCableBoxUPNPDevice described(String deviceType, String manufacturerURL, String modelDescription) {
        BaseCableBoxUPNPDevice box = new BaseCableBoxUPNPDevice();
        box.setDeviceUPNPType(deviceType);
        box.setManufacturerURL(manufacturerURL);
        box.setModelDescription(modelDescription);
        box.setSerialNumber("S1");
        return box;
    }

    private static String nextNetwork() {
        // The last byte grows per call: the first call gives 02:00:00:00:00:01, the second
        // 02:00:00:00:00:02.
        return String.format("02:00:00:00:00:%02x", ++network);
    }

    /**
     * The new connection info reaches the manager only when updateWifiInfo reads it.
     */
    private void switchNetwork(String bssid) {
        joinWifi(bssid);
        manager.updateWifiInfo(context());
    }

    /**
     * A completed Wi-Fi connection whose SSID is always "home"; networks differ only by BSSID, the
     * value the boxes' network lists hold.
     */
    private static void joinWifi(String bssid) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifiManager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Looks the name up among the fields declared by the object's own class, so a field inherited
     * from a superclass is not found.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Same lookup as getField, so it too works only on fields declared by the object's own class.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

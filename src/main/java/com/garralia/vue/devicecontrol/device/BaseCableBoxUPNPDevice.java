/*
 * Holds a set-top box's UPnP description together with app-side settings such as its port, parent
 * TV, provider and lineup ids, and a sorted list of network BSSIDs. The same fields travel three
 * ways: as Gson JSON through the @SerializedName keys, as an Android Parcel in a fixed write/read
 * order, and by copying from another CableBoxUPNPDevice through updateFrom and
 * updateFromBaseUPNPDevice. specialize() checks the UPnP type, manufacturer URL and model
 * description, sets deviceType to a DirecTV or Dish tag, and the matching become* method builds
 * that subtype by copying this object into it. Capability calls go through a DeviceRemote that is
 * built from the IP address on first use and then reused.
 */
package com.garralia.vue.devicecontrol.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.devicecontrol.api.DirecTVProviderManager;
import com.garralia.vue.devicecontrol.api.DishProviderManager;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDeviceService;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.devicecontrol.models.DeviceRemote;
import com.garralia.vue.devicecontrol.models.UPNPService;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;

import java.net.Inet4Address;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements Comparable, but compareTo only reports whether two devices share a serial number and
 * UDN (1) or not (0); it does not define an ordering.
 */
public class BaseCableBoxUPNPDevice implements Parcelable, CableBoxUPNPDevice, Comparable<CableBoxUPNPDevice> {

    public static final String CABLE_TYPE_VIRTUAL = "VUE-VIRTUAL-DEVICE";

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor, which must read fields in the order writeToParcel wrote them.
     */
    public static final Creator<BaseCableBoxUPNPDevice> CREATOR = new Creator<BaseCableBoxUPNPDevice>() {
        @Override
        public BaseCableBoxUPNPDevice createFromParcel(Parcel parcel) {
            return new BaseCableBoxUPNPDevice(parcel);
        }

        @Override
        public BaseCableBoxUPNPDevice[] newArray(int size) {
            return new BaseCableBoxUPNPDevice[size];
        }
    };

    /**
     * Java names and JSON keys differ here: deviceType is stored under "deviceVueType", while the
     * key "deviceType" belongs to deviceUPNPType below, so rename either side with care.
     */
    @Expose
    @SerializedName("deviceVueType")
    protected String deviceType;

    @Expose
    @SerializedName("deviceType")
    protected String deviceUPNPType;

    /**
     * Likewise friendlyName uses the key "deviceFriendlyName" and friendlyUPNPName uses
     * "friendlyName"; getFriendlyName falls back to the UPnP name when this one is empty.
     */
    @Expose
    @SerializedName("deviceFriendlyName")
    protected String friendlyName;

    @Expose
    @SerializedName("friendlyName")
    protected String friendlyUPNPName;

    @Expose
    @SerializedName("manufacturer")
    protected String manufacturer;

    @Expose
    @SerializedName("manufacturerURL")
    protected String manufacturerURL;

    /**
     * Kept as text; getIpAddress parses it into an Inet4Address on every call and setIpAddress
     * stores the dotted form.
     */
    @Expose
    @SerializedName("ip")
    protected String ipAddress;

    @Expose
    @SerializedName("modelDescription")
    protected String modelDescription;

    @Expose
    @SerializedName("modelName")
    protected String modelName;

    @Expose
    @SerializedName("modelNumber")
    protected String modelNumber;

    @Expose
    @SerializedName("serialNumber")
    protected String serialNumber;

    @Expose
    @SerializedName("portName")
    protected String portName;

    @Expose
    @SerializedName("portDefaultName")
    protected String portDefaultName;

    @Expose
    @SerializedName("portCName")
    protected String portCName;

    @Expose
    @SerializedName("parentTVName")
    protected String parentTVName;

    @Expose
    @SerializedName("parentTVSerial")
    protected String parentTVSerial;

    @Expose
    @SerializedName("UPC")
    protected String UPC;

    @Expose
    @SerializedName("UDN")
    protected String UDN;

    @Expose
    @SerializedName("servicePostalCode")
    protected String servicePostalCode;

    @Expose
    @SerializedName("locationURL")
    protected URL location;

    @Expose
    @SerializedName("providerLineupName")
    protected String providerLineupName;

    @Expose
    @SerializedName("isBound")
    protected boolean isBound;

    @Expose
    @SerializedName("isSelected")
    protected boolean isSelected;

    @Expose
    @SerializedName("isVirtual")
    protected boolean isVirtual;

    @Expose
    @SerializedName("isSupported")
    protected boolean isSupported;

    @Expose
    @SerializedName("isAvailable")
    protected boolean isAvailable;

    @Expose
    @SerializedName("modelURL")
    protected String modelURL;

    @Expose
    @SerializedName("pairedCredentials")
    protected String pairedCredentials;

    /**
     * addNetworkBSSID and updateFrom sort the list after adding; getNetworkBSSIDList hands out
     * this same list, so changes made by callers show up here.
     */
    @Expose
    @SerializedName("networkBSSIDList")
    protected List<String> networkBSSIDList;

    protected DeviceRemote deviceRemote;

    @Expose
    @SerializedName("providerId")
    protected long providerId;

    @Expose
    @SerializedName("providerLineupId")
    protected long providerLineupId;

    /**
     * Filled by addUPNPService and setUPNPService; getUPNPServices returns a copy of it typed as
     * UPNPService.
     */
    protected List<CableBoxUPNPDeviceService> serviceList;

    /**
     * Starts with every flag false, both provider ids at -1, empty BSSID and service lists, and
     * deviceType "baseUPNPdevice"; specialize later replaces deviceType.
     */
    public BaseCableBoxUPNPDevice() {
        this.isBound = false;
        this.isSelected = false;
        this.isVirtual = false;
        this.isSupported = false;
        this.isAvailable = false;
        this.networkBSSIDList = new ArrayList();
        this.providerId = -1;
        this.providerLineupId = -1;
        this.serviceList = new ArrayList();
        this.deviceType = "baseUPNPdevice";
    }

    /**
     * Resets to the same defaults as the no-arg constructor, then reads each value in exactly the
     * order writeToParcel writes it; moving or dropping one read shifts every later field onto the
     * wrong data.
     */
    public BaseCableBoxUPNPDevice(Parcel parcel) {
        boolean available = true;
        this.isBound = false;
        this.isSelected = false;
        this.isVirtual = false;
        this.isSupported = false;
        this.isAvailable = false;
        this.networkBSSIDList = new ArrayList();
        this.providerId = -1;
        this.providerLineupId = -1;
        this.serviceList = new ArrayList();
        this.deviceType = parcel.readString();
        this.deviceUPNPType = parcel.readString();
        this.friendlyName = parcel.readString();
        this.friendlyUPNPName = parcel.readString();
        this.manufacturer = parcel.readString();
        // deviceType is read a second time, matching the two writes in writeToParcel; this second
        // value is the one kept.
        this.deviceType = parcel.readString();
        this.manufacturerURL = parcel.readString();
        this.ipAddress = parcel.readString();
        this.modelDescription = parcel.readString();
        this.modelName = parcel.readString();
        this.modelNumber = parcel.readString();
        this.serialNumber = parcel.readString();
        this.portName = parcel.readString();
        this.portDefaultName = parcel.readString();
        this.portCName = parcel.readString();
        this.parentTVName = parcel.readString();
        this.parentTVSerial = parcel.readString();
        this.UDN = parcel.readString();
        this.UPC = parcel.readString();
        this.servicePostalCode = parcel.readString();
        this.providerLineupName = parcel.readString();
        // URL is Serializable, so it travels through readSerializable and is cast back; a null
        // written on the other side comes back as null.
        this.location = (URL) parcel.readSerializable();
        // Booleans travel as ints and only 1 reads as true; any other value gives false.
        this.isBound = parcel.readInt() == 1;
        this.isSelected = parcel.readInt() == 1;
        this.isVirtual = parcel.readInt() == 1;
        this.isSupported = parcel.readInt() == 1;
        // isAvailable follows the same rule through the local flag, which starts true and turns
        // false unless the int is 1.
        if (parcel.readInt() != 1) {
            available = false;
        }
        this.isAvailable = available;
        this.providerId = parcel.readLong();
        this.providerLineupId = parcel.readLong();
        this.pairedCredentials = parcel.readString();
        // Fills the list created above rather than replacing it.
        parcel.readStringList(this.networkBSSIDList);
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor mirrors, so a new field must be
     * read at the same position there; deviceRemote and serviceList are not part of this layout.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int flag;
        int availableFlag = 1;
        parcel.writeString(this.deviceType);
        parcel.writeString(this.deviceUPNPType);
        parcel.writeString(this.friendlyName);
        parcel.writeString(this.friendlyUPNPName);
        parcel.writeString(this.manufacturer);
        parcel.writeString(this.deviceType);
        parcel.writeString(this.manufacturerURL);
        parcel.writeString(this.ipAddress);
        parcel.writeString(this.modelDescription);
        parcel.writeString(this.modelName);
        parcel.writeString(this.modelNumber);
        parcel.writeString(this.serialNumber);
        parcel.writeString(this.portName);
        parcel.writeString(this.portDefaultName);
        parcel.writeString(this.portCName);
        parcel.writeString(this.parentTVName);
        parcel.writeString(this.parentTVSerial);
        parcel.writeString(this.UDN);
        parcel.writeString(this.UPC);
        parcel.writeString(this.servicePostalCode);
        parcel.writeString(this.providerLineupName);
        parcel.writeSerializable(this.location);
        // Each boolean becomes 1 or 0 through the reused flag variable; for example, isBound true
        // writes 1.
        if (this.isBound) {
            flag = 1;
        } else {
            flag = 0;
        }
        parcel.writeInt(flag);
        if (this.isSelected) {
            flag = 1;
        } else {
            flag = 0;
        }
        parcel.writeInt(flag);
        if (this.isVirtual) {
            flag = 1;
        } else {
            flag = 0;
        }
        parcel.writeInt(flag);
        if (this.isSupported) {
            flag = 1;
        } else {
            flag = 0;
        }
        parcel.writeInt(flag);
        // availableFlag starts at 1 and drops to 0 only when isAvailable is false.
        if (!this.isAvailable) {
            availableFlag = 0;
        }
        parcel.writeInt(availableFlag);
        parcel.writeLong(this.providerId);
        parcel.writeLong(this.providerLineupId);
        parcel.writeString(this.pairedCredentials);
        parcel.writeStringList(this.networkBSSIDList);
    }

    @Override
    public String getDeviceType() {
        return this.deviceType;
    }

    @Override
    public String getDeviceUPNPType() {
        return this.deviceUPNPType;
    }

    /**
     * Returns the user-facing name, or the UPnP-reported name when that is null or empty; for
     * example, friendlyName "" with friendlyUPNPName "Den Box" gives "Den Box".
     */
    @Override
    public String getFriendlyName() {
        if (TextUtils.isEmpty(this.friendlyName)) {
            return this.friendlyUPNPName;
        }
        return this.friendlyName;
    }

    @Override
    public String getFriendlyUPNPName() {
        return this.friendlyUPNPName;
    }

    @Override
    public String getManufacturer() {
        return this.manufacturer;
    }

    @Override
    public String getManufacturerURL() {
        return this.manufacturerURL;
    }

    /**
     * Returns null for a null or empty string, or when getByName throws UnknownHostException; a
     * dotted-quad literal is parsed without a name lookup, and the result is cast to Inet4Address.
     */
    @Override
    public Inet4Address getIpAddress() {
        if (this.ipAddress == null || TextUtils.isEmpty(this.ipAddress)) {
            return null;
        }
        try {
            return (Inet4Address) Inet4Address.getByName(this.ipAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPortCName() {
        return this.portCName;
    }

    @Override
    public String getModelDescription() {
        return this.modelDescription;
    }

    @Override
    public String getModelName() {
        return this.modelName;
    }

    @Override
    public String getModelNumber() {
        return this.modelNumber;
    }

    @Override
    public String getModelUrl() {
        return this.modelURL;
    }

    @Override
    public String getServicePostalCode() {
        return this.servicePostalCode;
    }

    @Override
    public String getPortName() {
        return this.portName;
    }

    @Override
    public String getPortDefaultName() {
        return this.portDefaultName;
    }

    @Override
    public String getTVName() {
        return this.parentTVName;
    }

    @Override
    public String getTVSerial() {
        return this.parentTVSerial;
    }

    @Override
    public boolean isBound() {
        return this.isBound;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public boolean isVirtualDevice() {
        return this.isVirtual;
    }

    @Override
    public boolean isSupportedDevice() {
        return this.isSupported;
    }

    @Override
    public boolean isAvailable() {
        return this.isAvailable;
    }

    @Override
    public String getUPC() {
        return this.UPC;
    }

    @Override
    public String getUDN() {
        return this.UDN;
    }

    @Override
    public URL getLocation() {
        return this.location;
    }

    @Override
    public String getProviderLineupName() {
        return this.providerLineupName;
    }

    @Override
    public String getPairedCredentials() {
        return this.pairedCredentials;
    }

    /**
     * Returns the live list rather than a copy.
     */
    @Override
    public List<String> getNetworkBSSIDList() {
        return this.networkBSSIDList;
    }

    @Override
    public long getProviderId() {
        return this.providerId;
    }

    @Override
    public long getProviderLineupId() {
        return this.providerLineupId;
    }

    /**
     * Copies serviceList into a new list, so adding to or removing from the result leaves
     * serviceList unchanged; the service objects themselves are shared.
     */
    @Override
    public List<UPNPService> getUPNPServices() {
        List<UPNPService> services = new ArrayList();
        services.addAll(this.serviceList);
        return services;
    }

    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void setDeviceUPNPType(String deviceUPNPType) {
        this.deviceUPNPType = deviceUPNPType;
    }

    @Override
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    @Override
    public void setFriendlyUPNPName(String friendlyUPNPName) {
        this.friendlyUPNPName = friendlyUPNPName;
    }

    /**
     * Stores the dotted text form; the argument must be non-null, which updateFromBaseUPNPDevice
     * checks before it calls this.
     */
    @Override
    public void setIpAddress(Inet4Address inet4Address) {
        this.ipAddress = inet4Address.getHostAddress();
    }

    @Override
    public void setPortCName(String portCName) {
        this.portCName = portCName;
    }

    @Override
    public void setManufacturerURL(String manufacturerURL) {
        this.manufacturerURL = manufacturerURL;
    }

    @Override
    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    @Override
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setModelUrl(String modelURL) {
        this.modelURL = modelURL;
    }

    @Override
    public void setServicePostalCode(String servicePostalCode) {
        this.servicePostalCode = servicePostalCode;
    }

    @Override
    public void setProviderLineupName(String providerLineupName) {
        this.providerLineupName = providerLineupName;
    }

    @Override
    public void setPortName(String portName) {
        this.portName = portName;
    }

    @Override
    public void setPortDefaultName(String portDefaultName) {
        this.portDefaultName = portDefaultName;
    }

    @Override
    public void setTVName(String parentTVName) {
        this.parentTVName = parentTVName;
    }

    @Override
    public void setTVSerial(String parentTVSerial) {
        this.parentTVSerial = parentTVSerial;
    }

    @Override
    public void setBoundState(boolean isBound) {
        this.isBound = isBound;
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void setVirtualDeviceMode(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    @Override
    public void setSupportedDeviceMode(boolean isSupported) {
        this.isSupported = isSupported;
    }

    @Override
    public void setAvailablility(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    @Override
    public void setUPC(String upc) {
        this.UPC = upc;
    }

    @Override
    public void setUDN(String udn) {
        this.UDN = udn;
    }

    public void setPairedCredentials(String pairedCredentials) {
        this.pairedCredentials = pairedCredentials;
    }

    /**
     * Joins the two parts with a colon, so "user" and "pass" give "user:pass"; the one-argument
     * overload stores its argument as given.
     */
    public void setPairedCredentials(String username, String password) {
        this.pairedCredentials = username + ":" + password;
    }

    @Override
    public void setLocation(URL url) {
        this.location = url;
    }

    @Override
    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    @Override
    public void setProviderLineupId(long providerLineupId) {
        this.providerLineupId = providerLineupId;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Ignores null, empty and already-present entries, then re-sorts so the list stays in natural
     * String order; for example, adding "b" to [a, c] gives [a, b, c].
     */
    @Override
    public void addNetworkBSSID(String bssid) {
        if (!TextUtils.isEmpty(bssid) && !this.networkBSSIDList.contains(bssid)) {
            this.networkBSSIDList.add(bssid);
            Collections.sort(this.networkBSSIDList);
        }
    }

    /**
     * Removes one matching entry and does nothing if it is absent; the remaining entries keep
     * their order, so a sorted list stays sorted.
     */
    public void removeNetworkBSSID(String bssid) {
        this.networkBSSIDList.remove(bssid);
    }

    public void clearNetworkBSSID() {
        this.networkBSSIDList.clear();
    }

    // Turns this generic UPnP device into a provider-specific device when its description matches a known box.
    @Override
    public ContentProviderDevice specialize() {
        // Without a UPnP type or a manufacturer URL no branch below can match, so the generic
        // device is returned.
        if (TextUtils.isEmpty(this.deviceUPNPType) || TextUtils.isEmpty(this.manufacturerURL)) {
            return this;
        }
        // DirecTV needs a MediaRenderer type and a manufacturer URL containing that site.
        // deviceType is set first because becomeDirecTV returns null unless deviceType already
        // holds the matching tag.
        if (this.deviceUPNPType.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1") && this.manufacturerURL.contains("http://www.directv.com")) {
            this.deviceType = "VUE-DIRECTV";
            return becomeDirecTV();
        } else if (!this.deviceUPNPType.equalsIgnoreCase("urn:schemas-echostar-com:device:EchoStarDevice:1") && !this.deviceUPNPType.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1")) {
            return this;
        } else {
            if (!this.manufacturerURL.contains("http://www.echostar.com/")) {
                return this;
            }
            // An empty model description still counts as a plain Dish device.
            if (TextUtils.isEmpty(this.modelDescription)) {
                this.deviceType = "VUE-DISH";
                return becomeDishDevice();
            }
            // Matching is case-insensitive: a description such as "Hopper with Sling" yields
            // VUE-DISH-HOPPER, one containing "joey" yields VUE-DISH-JOEY, and anything else
            // leaves the device generic.
            if (this.modelDescription.toLowerCase().contains("hopper".toLowerCase()) || this.modelDescription.toLowerCase().contains("S529|S529".toLowerCase())) {
                this.deviceType = "VUE-DISH-HOPPER";
                return becomeDishHopper();
            } else if (!this.modelDescription.toLowerCase().contains("joey".toLowerCase())) {
                return this;
            } else {
                this.deviceType = "VUE-DISH-JOEY";
                return becomeDishJoey();
            }
        }
    }

    /**
     * Returns a DishUPNPDevice filled from this one, or null when deviceType is not "VUE-DISH"
     * (checked case-insensitively); specialize sets that tag before calling.
     */
    public DishUPNPDevice becomeDishDevice() {
        DishUPNPDevice dishUPNPDevice = null;
        if (this.deviceType.equalsIgnoreCase("VUE-DISH")) {
            dishUPNPDevice = new DishUPNPDevice();
            dishUPNPDevice.updateFromBaseUPNPDevice(this);
        }
        return dishUPNPDevice;
    }

    /**
     * Same pattern for the Hopper subtype, gated on "VUE-DISH-HOPPER".
     */
    public DishHopperUPNPDevice becomeDishHopper() {
        DishHopperUPNPDevice dishHopperUPNPDevice = null;
        if (this.deviceType.equalsIgnoreCase("VUE-DISH-HOPPER")) {
            dishHopperUPNPDevice = new DishHopperUPNPDevice();
            dishHopperUPNPDevice.updateFromBaseUPNPDevice(this);
        }
        return dishHopperUPNPDevice;
    }

    /**
     * Same pattern gated on "VUE-DISH-JOEY", and it also asks DishProviderManager for the linked
     * Hopper receiver id, but only when the new device reports a non-empty control URL.
     */
    public DishJoeyUPNPDevice becomeDishJoey() {
        DishJoeyUPNPDevice dishJoeyUPNPDevice = null;
        if (this.deviceType.equalsIgnoreCase("VUE-DISH-JOEY")) {
            dishJoeyUPNPDevice = new DishJoeyUPNPDevice();
            dishJoeyUPNPDevice.updateFromBaseUPNPDevice(this);
            String controlURL = dishJoeyUPNPDevice.getControlURL();
            if (!(controlURL == null || controlURL.isEmpty())) {
                DishProviderManager.getInstance().retrieveJoeyLinkedHopperReceiverID(dishJoeyUPNPDevice);
            }
        }
        return dishJoeyUPNPDevice;
    }

    /**
     * Builds the DirecTV device and always passes it to
     * DirecTVProviderManager.retrieveDirecTVSerial before returning it; returns null if deviceType
     * is not "VUE-DIRECTV".
     */
    public DirecTVUPNPDevice becomeDirecTV() {
        DirecTVUPNPDevice directTVUPNPDevice = null;
        if (this.deviceType.equalsIgnoreCase("VUE-DIRECTV")) {
            directTVUPNPDevice = new DirecTVUPNPDevice();
            directTVUPNPDevice.updateFromBaseUPNPDevice(this);
            DirecTVProviderManager.getInstance().retrieveDirecTVSerial(directTVUPNPDevice);
        }
        return directTVUPNPDevice;
    }

    /**
     * Copies everything updateFrom covers, then the UPnP description fields, availability,
     * services and location. The IP is copied only when the source has one, so an existing address
     * survives; services are appended to serviceList, so repeated calls add the source's services
     * again.
     */
    public void updateFromBaseUPNPDevice(CableBoxUPNPDevice cableBoxUPNPDevice) {
        updateFrom(cableBoxUPNPDevice);
        this.isAvailable = cableBoxUPNPDevice.isAvailable();
        this.deviceUPNPType = cableBoxUPNPDevice.getDeviceUPNPType();
        this.friendlyUPNPName = cableBoxUPNPDevice.getFriendlyUPNPName();
        this.manufacturer = cableBoxUPNPDevice.getManufacturer();
        this.manufacturerURL = cableBoxUPNPDevice.getManufacturerURL();
        this.modelDescription = cableBoxUPNPDevice.getModelDescription();
        this.modelName = cableBoxUPNPDevice.getModelName();
        this.modelNumber = cableBoxUPNPDevice.getModelNumber();
        this.modelURL = cableBoxUPNPDevice.getModelUrl();
        this.serialNumber = cableBoxUPNPDevice.getSerialNumber();
        this.UDN = cableBoxUPNPDevice.getUDN();
        this.UPC = cableBoxUPNPDevice.getUPC();
        if (cableBoxUPNPDevice.getIpAddress() != null) {
            setIpAddress(cableBoxUPNPDevice.getIpAddress());
        }
        setUPNPService(cableBoxUPNPDevice.getUPNPServices());
        this.location = cableBoxUPNPDevice.getLocation();
    }

    /**
     * Copies the app-side settings. friendlyName comes from getFriendlyName, so an empty source
     * name is replaced by the source's UPnP name; BSSIDs are merged rather than replaced.
     */
    @Override
    public void updateFrom(CableBoxUPNPDevice cableBoxUPNPDevice) {
        this.deviceType = cableBoxUPNPDevice.getDeviceType();
        this.friendlyName = cableBoxUPNPDevice.getFriendlyName();
        this.portDefaultName = cableBoxUPNPDevice.getPortDefaultName();
        this.portName = cableBoxUPNPDevice.getPortName();
        this.portCName = cableBoxUPNPDevice.getPortCName();
        this.parentTVName = cableBoxUPNPDevice.getTVName();
        this.parentTVSerial = cableBoxUPNPDevice.getTVSerial();
        this.isBound = cableBoxUPNPDevice.isBound();
        this.isSelected = cableBoxUPNPDevice.isSelected();
        this.isVirtual = cableBoxUPNPDevice.isVirtualDevice();
        this.isSupported = cableBoxUPNPDevice.isSupportedDevice();
        this.providerId = cableBoxUPNPDevice.getProviderId();
        this.providerLineupId = cableBoxUPNPDevice.getProviderLineupId();
        this.servicePostalCode = cableBoxUPNPDevice.getServicePostalCode();
        this.providerLineupName = cableBoxUPNPDevice.getProviderLineupName();
        this.pairedCredentials = cableBoxUPNPDevice.getPairedCredentials();
        // Merge: copy the source list, drop the entries this device already has, append the rest,
        // then sort. For example, this [a, c] with source [b, c] gives [a, b, c]; entries that
        // only this device has are kept.
        List addedBSSIDs = new ArrayList(cableBoxUPNPDevice.getNetworkBSSIDList());
        addedBSSIDs.removeAll(this.networkBSSIDList);
        this.networkBSSIDList.addAll(addedBSSIDs);
        Collections.sort(this.networkBSSIDList);
    }

    /**
     * True only when compareTo returns 1, meaning both serial number and UDN match.
     */
    @Override
    public boolean isEqual(CableBoxUPNPDevice cableBoxUPNPDevice) {
        return compareTo(cableBoxUPNPDevice) == 1;
    }

    @Override
    public int compareTo(CableBoxUPNPDevice cableBoxUPNPDevice) {
        // Returns 1 only when this device has a non-empty serial number and UDN and both equal the
        // other's, ignoring case; an empty value on this side or any mismatch gives 0, and a null
        // on the other side also gives 0 because equalsIgnoreCase(null) is false.
        if (TextUtils.isEmpty(this.serialNumber) || !this.serialNumber.equalsIgnoreCase(cableBoxUPNPDevice.getSerialNumber()) || TextUtils.isEmpty(this.UDN) || !this.UDN.equalsIgnoreCase(cableBoxUPNPDevice.getUDN())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void addUPNPService(UPNPService service) {
        // The service must be a CableBoxUPNPDeviceService; any other UPNPService fails the cast
        // with ClassCastException.
        this.serviceList.add((CableBoxUPNPDeviceService) service);
    }

    /**
     * Appends each service with the same cast, keeping the existing entries even though the name
     * suggests a setter.
     */
    public void setUPNPService(List<UPNPService> list) {
        for (UPNPService service : list) {
            this.serviceList.add((CableBoxUPNPDeviceService) service);
        }
    }

    /**
     * The remote is built once from the IP known at first use and then cached, so later IP changes
     * do not rebuild it; every capability method below shares this lazy step.
     */
    @Override
    public void performCapabilityAction(DeviceCapability deviceCapability, String value) {
        if (this.deviceRemote == null) {
            this.deviceRemote = provideRemote();
        }
        this.deviceRemote.performCapabilityAction(deviceCapability, value);
    }

    @Override
    public void performCapabilityButton(DeviceCapability deviceCapability) {
        if (this.deviceRemote == null) {
            this.deviceRemote = provideRemote();
        }
        this.deviceRemote.performCapabilityButton(deviceCapability);
    }

    public BitSet getCapabilitiesBitset() {
        if (this.deviceRemote == null) {
            this.deviceRemote = provideRemote();
        }
        return this.deviceRemote.getCapabilitiesBitset();
    }

    @Override
    public boolean isCapabilitySupported(DeviceCapability deviceCapability) {
        if (this.deviceRemote == null) {
            this.deviceRemote = provideRemote();
        }
        return this.deviceRemote.isCapabilitySupported(deviceCapability);
    }

    public Map<DeviceCapability, String> getCapabilitiesMap() {
        if (this.deviceRemote == null) {
            this.deviceRemote = provideRemote();
        }
        return this.deviceRemote.getCapabilitiesMap();
    }

    /**
     * Subclasses can override this to supply a provider-specific remote; this default wraps the
     * current IPv4 address, which may be null.
     */
    public DeviceRemote provideRemote() {
        return new Ipv4DeviceRemote(getIpAddress());
    }

    /**
     * Prefers the serial number, even when it is empty, and falls back to deviceType only when the
     * serial is null.
     */
    @Override
    public String getDeviceId() {
        if (this.serialNumber != null) {
            return this.serialNumber;
        }
        return this.deviceType;
    }

    /**
     * Writes the serial number, which is the value getDeviceId returns first.
     */
    public void setDeviceId(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}

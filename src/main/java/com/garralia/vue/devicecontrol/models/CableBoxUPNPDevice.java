/*
 * Contract for a UPnP set-top box as the rest of the app sees it: the description fields discovery
 * reads, where the box sits on the network, its lineup and pairing data, and app state flags.
 * Discovery's describe() passes a specialised device on only when it is of this type, after
 * setting its location, IPv4 address and availability.
 */
package com.garralia.vue.devicecontrol.models;

import java.net.URL;
import java.util.List;

/**
 * A cable or satellite box found on the local network by UPnP: its device description, where it
 * was seen (Wi-Fi BSSIDs), its TV provider lineup and its state in the app (bound, selected,
 * available).
 */
public interface CableBoxUPNPDevice extends ContentProviderDevice {

    /**
     * Discovery compares this with each searched target, ignoring case, to decide whether a box is
     * kept.
     */
    String getDeviceUPNPType();

    String getFriendlyUPNPName();

    String getManufacturer();

    String getManufacturerURL();

    String getModelDescription();

    String getModelNumber();

    String getModelUrl();

    String getServicePostalCode();

    String getTVName();

    String getTVSerial();

    boolean isBound();

    boolean isVirtualDevice();

    boolean isSupportedDevice();

    boolean isAvailable();

    String getUPC();

    String getUDN();

    /**
     * The URL of the device description the box was found at. Its host is what discovery resolves
     * for the IP address.
     */
    URL getLocation();

    String getProviderLineupName();

    String getPairedCredentials();

    List<String> getNetworkBSSIDList();

    long getProviderId();

    long getProviderLineupId();

    List<UPNPService> getUPNPServices();

    void setManufacturer(String manufacturer);

    void setDeviceUPNPType(String deviceUPNPType);

    void setFriendlyUPNPName(String friendlyUPNPName);

    void setManufacturerURL(String manufacturerURL);

    void setModelDescription(String modelDescription);

    void setModelName(String modelName);

    void setModelNumber(String modelNumber);

    void setServicePostalCode(String servicePostalCode);

    void setProviderLineupName(String providerLineupName);

    void setTVName(String parentTVName);

    void setTVSerial(String parentTVSerial);

    void setBoundState(boolean isBound);

    void setSelectedState(boolean isSelected);

    void setVirtualDeviceMode(boolean isVirtual);

    void setSupportedDeviceMode(boolean isSupported);

    void setAvailablility(boolean isAvailable);

    void setUPC(String upc);

    void setUDN(String udn);

    void setLocation(URL url);

    void setProviderId(long providerId);

    void setProviderLineupId(long providerLineupId);

    void addNetworkBSSID(String bssid);

    void updateFrom(CableBoxUPNPDevice cableBoxUPNPDevice);

    boolean isEqual(CableBoxUPNPDevice cableBoxUPNPDevice);

    /**
     * Discovery adds only the root device's services, in description order, and each may have a
     * null type or control URL.
     */
    void addUPNPService(UPNPService service);
}

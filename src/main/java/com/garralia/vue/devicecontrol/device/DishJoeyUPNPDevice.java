/*
 * A Dish device variant that also records its parent hopper's IPv4 address and serial, and derives
 * a control URL from its service list. The Parcel constructor reads the parent's fields, then the
 * hopper IP as a host string, then the serial, matching the order in writeToParcel.
 * isParentHopperBound uses the serial to look up the hopper in CableBoxManager. controlURL is not
 * parceled; getControlURL recomputes it from serviceList and location whenever it is called.
 */
package com.garralia.vue.devicecontrol.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.devicecontrol.api.CableBoxManager;
import com.garralia.vue.devicecontrol.remote.dish.DishRemote;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDeviceService;
import com.garralia.vue.devicecontrol.models.DeviceRemote;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Instance of a connected UPNPDevice DishJoey device
 */
public class DishJoeyUPNPDevice extends DishUPNPDevice
{
  /**
   * Android uses this creator to rebuild instances through the private Parcel constructor.
   */
  public static final Parcelable.Creator<DishJoeyUPNPDevice> CREATOR = new Parcelable.Creator<DishJoeyUPNPDevice>()
      {
        @Override
        public DishJoeyUPNPDevice createFromParcel(Parcel source)
        {
          return new DishJoeyUPNPDevice(source);
        }

        @Override
        public DishJoeyUPNPDevice[] newArray(int size)
        {
          return new DishJoeyUPNPDevice[size];
        }
      };
  /**
   * Cache filled by getControlURL. It is not written to the parcel, so a rebuilt instance has it
   * null until getControlURL runs.
   */
  @Expose
  @SerializedName("controlURL")
  private String controlURL;
  @Expose
  @SerializedName("hopperIp")
  private Inet4Address hopperIpAddress;
  @Expose
  @SerializedName("hopperSerial")
  private String hopperSerial;

  public DishJoeyUPNPDevice()
  {
    super();
    deviceType = "VUE-DISH-JOEY";
  }

  private DishJoeyUPNPDevice(Parcel in)
  {
    super(in);
    try
    {
      // The read order must match writeToParcel: parent fields first, then the IP string, then the
      // serial.
      String hopperIp = in.readString();
      // The string was produced by getHostAddress, so it is a numeric literal that getByName
      // parses without a name lookup. A null string means no address was stored.
      hopperIpAddress = hopperIp == null ? null : (Inet4Address) InetAddress.getByName(hopperIp);
    } catch (UnknownHostException e)
    {
      // A string that cannot be parsed leaves the hopper address null, and the serial is still
      // read next.
      hopperIpAddress = null;
    }
    hopperSerial = in.readString();
  }

  public String getControlURL()
  {
    // Every service is scanned. If several have the Echostar type, the last one wins. If none
    // match, the previously cached value is returned, which is null on a new instance.
    for (CableBoxUPNPDeviceService service : serviceList)
    {
      if (service.getServiceType() == null)
      {
        continue;
      }
      if (service.getServiceType().equalsIgnoreCase("urn:schemas-echostar-com:service:EchostarService:1"))
      {
        // For example, a location ending in "/device.xml" and a service control URL of "/control"
        // give the same prefix followed by "/control".
        controlURL = location.toString().replace("/device.xml", service.getControlURL());
      }
    }
    return controlURL;
  }

  public Inet4Address getHopperIpAddress()
  {
    return hopperIpAddress;
  }

  public void setHopperIpAddress(Inet4Address hopperIpAddress)
  {
    this.hopperIpAddress = hopperIpAddress;
  }

  public String getHopperSerial()
  {
    return hopperSerial;
  }

  public void setHopperSerial(String hopperSerial)
  {
    this.hopperSerial = hopperSerial;
  }

  /**
   * Checks whether the parent hopper is known to the CableBoxManager and bound
   *
   * @return returns true if the parent hopper exists within and is bound in the CableBoxManager
   */
  public boolean isParentHopperBound()
  {
    // An empty or null serial returns false without a lookup. Otherwise findCableBox is called
    // twice, once for the null check and once for isBound.
    return !TextUtils.isEmpty(hopperSerial) &&
           (CableBoxManager.getInstance().findCableBox(hopperSerial) != null &&
            CableBoxManager.getInstance().findCableBox(hopperSerial).isBound());
  }

  @Override
  public DeviceRemote provideRemote()
  {
    this.deviceRemote = new DishRemote(this);
    return deviceRemote;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);
    // A null address is written as a null string, which the Parcel constructor turns back into
    // null without parsing.
    dest.writeString(hopperIpAddress == null ? null : hopperIpAddress.getHostAddress());
    dest.writeString(hopperSerial);
  }
}

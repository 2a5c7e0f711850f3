/*
 * A cable-box UPnP device that sets deviceType to "VUE-DIRECTV" and hands out a DirecTVRemote
 * bound to itself. It adds no fields of its own, so parceling relies entirely on the parent's
 * writeToParcel and Parcel constructor reading and writing in matching order.
 */
package com.garralia.vue.devicecontrol.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.vue.devicecontrol.remote.directv.DirecTVRemote;
import com.garralia.vue.devicecontrol.models.DeviceRemote;

/**
 * Instance of a connected UPNPDevice device with direcTV capabilities
 */
public class DirecTVUPNPDevice extends BaseCableBoxUPNPDevice
{
  /**
   * Android uses this creator to rebuild instances from a Parcel through the private constructor.
   */
  public static final Parcelable.Creator<DirecTVUPNPDevice> CREATOR = new Parcelable.Creator<DirecTVUPNPDevice>()
      {
        @Override public DirecTVUPNPDevice createFromParcel(Parcel source)
        {return new DirecTVUPNPDevice(source);}

        @Override public DirecTVUPNPDevice[] newArray(int size)
        {return new DirecTVUPNPDevice[size];}
      };

  public DirecTVUPNPDevice()
  {
    super();
    // Assigned after super(), so it replaces any value the parent constructor set.
    deviceType = "VUE-DIRECTV";
  }

  private DirecTVUPNPDevice(Parcel in)
  {
    super(in);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public DeviceRemote provideRemote()
  {
    // Each call builds a new remote and stores it in deviceRemote, replacing any earlier one.
    this.deviceRemote = new DirecTVRemote(this);
    return deviceRemote;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);
  }
}

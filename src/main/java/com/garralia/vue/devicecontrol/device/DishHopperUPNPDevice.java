/*
 * A Dish device variant that overwrites the "VUE-DISH" type set by DishUPNPDevice with
 * "VUE-DISH-HOPPER", and supplies a DishRemote. It writes no extra parcel fields, so the parent
 * handles all parcel reads and writes.
 */
package com.garralia.vue.devicecontrol.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.vue.devicecontrol.remote.dish.DishRemote;
import com.garralia.vue.devicecontrol.models.DeviceRemote;

/**
 * Instance of a connected UPNPDevice DishHopper device
 */
public class DishHopperUPNPDevice extends DishUPNPDevice
{
  public static final Parcelable.Creator<DishHopperUPNPDevice> CREATOR = new Parcelable.Creator<DishHopperUPNPDevice>()
  {
    @Override public DishHopperUPNPDevice createFromParcel(Parcel source)
    {
      return new DishHopperUPNPDevice(source);
    }

    @Override public DishHopperUPNPDevice[] newArray(int size)
    {
      return new DishHopperUPNPDevice[size];
    }
  };

  public DishHopperUPNPDevice()
  {
    super();
    // Runs after DishUPNPDevice() has set "VUE-DISH", so the hopper type is the one that remains.
    deviceType = "VUE-DISH-HOPPER";
  }

  public DishHopperUPNPDevice(Parcel in)
  {
    super(in);
  }

  @Override
  public DeviceRemote provideRemote()
  {
    // Each call creates a new DishRemote and replaces the stored deviceRemote.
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
  }
}

/*
 * The base Dish device. It sets deviceType to "VUE-DISH" and creates a DishRemote bound to itself.
 * DishHopperUPNPDevice and DishJoeyUPNPDevice extend it and overwrite deviceType after this
 * constructor runs. It adds no parcel fields.
 */
package com.garralia.vue.devicecontrol.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.vue.devicecontrol.remote.dish.DishRemote;
import com.garralia.vue.devicecontrol.models.DeviceRemote;

/**
 * Instance of a connected UPNPDevice Dish device
 */
public class DishUPNPDevice extends BaseCableBoxUPNPDevice
{
  public static final Parcelable.Creator<DishUPNPDevice> CREATOR = new Parcelable.Creator<DishUPNPDevice>()
      {
        @Override public DishUPNPDevice createFromParcel(Parcel source)
        {return new DishUPNPDevice(source);}

        @Override public DishUPNPDevice[] newArray(int size)
        {return new DishUPNPDevice[size];}
      };

  public DishUPNPDevice()
  {
    super();
    deviceType = "VUE-DISH";
  }

  @SuppressWarnings("WeakerAccess")
  public DishUPNPDevice(Parcel in)
  {
    super(in);
  }

  @Override
  public DeviceRemote provideRemote()
  {
    // Each call builds a new DishRemote and replaces the stored deviceRemote.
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

/*
 * A plain stand-in for the Cast SDK's CastDevice, not the SDK itself: the identity of one
 * in-process CastReceiver, carried in a media route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class CastDevice implements Parcelable {

    public static final int CAPABILITY_VIDEO_OUT = 1;
    public static final int CAPABILITY_AUDIO_OUT = 4;

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    /**
     * Only these five fields are kept and parceled; the real CastDevice also reports a service
     * port, a device version and icons, which this stub lacks.
     */
    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String ipAddress;
    private final int capabilities;

    CastDevice(String deviceId, String friendlyName, String modelName, String ipAddress, int capabilities) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.ipAddress = ipAddress;
        this.capabilities = capabilities;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(CastDevice.class.getClassLoader());
        return extras.getParcelable(EXTRA_CAST_DEVICE);
    }

    public void putInBundle(Bundle bundle) {
        bundle.putParcelable(EXTRA_CAST_DEVICE, this);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public Inet4Address getIpAddress() {
        try {
            InetAddress address = InetAddress.getByName(ipAddress);
            return address instanceof Inet4Address ? (Inet4Address) address : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public boolean hasCapability(int capability) {
        return (capabilities & capability) == capability;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" (%s)", friendlyName, deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(friendlyName);
        dest.writeString(modelName);
        dest.writeString(ipAddress);
        dest.writeInt(capabilities);
    }

    public static final Creator<CastDevice> CREATOR = new Creator<CastDevice>() {
        @Override
        public CastDevice createFromParcel(Parcel source) {
            return new CastDevice(source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readInt());
        }

        @Override
        public CastDevice[] newArray(int size) {
            return new CastDevice[size];
        }
    };
}

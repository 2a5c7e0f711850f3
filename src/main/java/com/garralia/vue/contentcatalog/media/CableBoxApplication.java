/*
 * Tracks what a cable box is showing by polling it for its current channel while the app is
 * joined, and exposes the box's buttons as cast player controls. join queues a delayed poll on
 * timerHandler, and each poll runs requestCurrentChannel, which asks DirecTVProviderManager for
 * the channel on a new thread. The reply callback turns the JSON into a StationEntry, caches it
 * per device id in the static mLastMessageMap, updates title and player state, and queues the next
 * poll while mJoined stays true. Channel changes and control buttons go straight to the stored
 * CableBoxUPNPDevice.
 */
package com.garralia.vue.contentcatalog.media;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.api.DirecTVProviderManager;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.CastApplicationBase;
import com.garralia.vue.devicecontrol.application.cast.CastApplicationUpdateListener;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons;
import com.garralia.vue.devicecontrol.device.DeviceCapability;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.provider.callback.ChannelCallback;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderDevice;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CableBoxApplication extends BaseReceiverApplication implements CastApplicationBase {
    /**
     * Delay before the next poll after a channel reply: 15 * 1000 = 15000 ms.
     */
    private static final int RUNNABLE_TIMER_LONG = 15 * 1000;
    /**
     * Delay before the first poll after join and before the retry after a 501 error: 5 * 1000 =
     * 5000 ms.
     */
    private static final int RUNNABLE_TIMER_SHORT = 5 * 1000;
    private final Map<String, StationEntry> mLastEntryMap = new HashMap<>();
    private CastApplication.CastApplicationListener castApplicationStreamUpdateListener;
    private CastApplicationUpdateListener castApplicationUpdateListener;
    private CableBoxUPNPDevice mCableBoxUPNPDevice;
    private CastApplication.PlayerControlButtonHandlers playerControlButtons;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * this object, and Android throws at construction if that thread has none; queued polls run on
     * that thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * One shared Runnable, so removeCallbacks(getRunnable()) in requestCurrentChannel and leave
     * matches whatever postDelayed queued.
     */
    private Runnable mRunnableRequestChannel = new Runnable() {
        public void run() {
            requestCurrentChannel();
        }
    };
    private Gson gson;
    private JsonParser jsonParser;
    /**
     * Written by join and leave and read by the channel callback; volatile makes each write
     * visible across threads without locking.
     */
    private volatile boolean mJoined;

    /**
     * Program details for one tuned channel, parsed from a channel reply and cached per device in
     * mLastMessageMap.
     */
    public static class StationEntry {

        /**
         * Each of the five keys must be present and non-null: a missing key makes get return null
         * and getAsString throw NullPointerException, which escapes from currentChannel.
         */
        public StationEntry(JsonObject jsonObject) {
            callsign = jsonObject.get("callsign").getAsString();
            programId = jsonObject.get("programId").getAsString();
            stationId = jsonObject.get("stationId").getAsString();
            title = jsonObject.get("title").getAsString();
            startTime = jsonObject.get("startTime").getAsString();
        }

        String callsign;
        String programId;
        String stationId;
        String title;
        String startTime;
        String endTime;
    }

    /**
     * Static, so the last entry for each device id is shared by every CableBoxApplication instance
     * and outlives any one of them; join replays it on a new instance.
     */
    static final Map<String, StationEntry> mLastMessageMap = new HashMap<String, StationEntry>();

    /**
     * creates Cable Box Application from a GoogleCastableDevice
     *
     * @param castableDevice
     */
    public CableBoxApplication(GoogleCastableDevice castableDevice) {
        super(castableDevice);
        setApplicationId("VUE-CABLE-BOX");
        gson = new Gson();
        jsonParser = new JsonParser();

        setApplicationName("");
    }

    /**
     * creates Cable Box Application from a cable box UPNP Device and GoogleCastableDevice
     *
     * @param castableDevice
     */
    public CableBoxApplication(GoogleCastableDevice castableDevice, ContentProviderDevice directTVDevice) {
        this(castableDevice);
        // The provider must be a non-null CableBoxUPNPDevice: another type fails the cast with
        // ClassCastException, and null fails at getFriendlyName with NullPointerException.
        mCableBoxUPNPDevice = (CableBoxUPNPDevice) directTVDevice;
        setApplicationName(directTVDevice.getFriendlyName());
    }

    /**
     * Marks the box as playing and shows the entry's title; startTime must be a decimal long, or
     * parseLong throws NumberFormatException before the title is set.
     */
    private void bindStationEntry(StationEntry stationEntry) {
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        long startTime = Long.parseLong(stationEntry.startTime);

        long cTime = Long.parseLong(stationEntry.startTime);
        setContentTitle(stationEntry.title);
    }

    /**
     * callback that updates the station entry from the currently tuned channel
     *
     * @return
     */
    private ChannelCallback getTunedChannelCallback() {
        // A fresh listener is built for each request; its two methods decide whether another poll
        // is queued.
        return new ChannelCallback.ChannelListener() {
            @Override
            public void error(int httpErrorCode, String errorMessage) {
                // Only 501 queues a retry, after 5 s and only while joined; 403 keeps the player
                // state, and any other code sets it to unknown without queuing another poll.
                switch (httpErrorCode) {
                    case 403:
                        // player state stays unchanged
                        break;
                    case 501:
                        if (mJoined)
                            timerHandler.postDelayed(getRunnable(), RUNNABLE_TIMER_SHORT);
                        setPlayerState(MediaStatus.PLAYER_STATE_UNKNOWN);
                        break;
                    default:
                        setPlayerState(MediaStatus.PLAYER_STATE_UNKNOWN);
                        break;
                }
            }

            @Override
            public void currentChannel(String host, JsonObject jsonObject) {
                // After leave, a late reply is dropped and no poll is queued, which ends the loop.
                if (!mJoined)
                    return;
                if (jsonObject != null) {
                    StationEntry currentStationEntry = new StationEntry(jsonObject);

                    // The first reply for a device is cached as is; later replies replace the
                    // cache only when programId, stationId or startTime differ, so a repeat of the
                    // same program keeps the older object.
                    if (mLastMessageMap.get(mCastableDevice.getDeviceId()) != null) {
                        StationEntry compareStationEntry = mLastMessageMap.get(mCastableDevice.getDeviceId());
                        if (!(compareStationEntry.programId.equals(currentStationEntry.programId) && compareStationEntry.stationId.equals(currentStationEntry.stationId) && compareStationEntry.startTime.equals(currentStationEntry.startTime))) {
                            mLastMessageMap.put(mCastableDevice.getDeviceId(), currentStationEntry);
                        }
                        if (currentStationEntry.title != null)
                            setContentTitle(currentStationEntry.title);
                    } else {
                        mLastMessageMap.put(mCastableDevice.getDeviceId(), currentStationEntry);
                    }

                    // Runs for every parsed reply, changed or not, so the state returns to playing
                    // after an error had set it to unknown.
                    bindStationEntry(currentStationEntry);
                }
                // Queued even when jsonObject is null, so an empty reply still keeps polling at
                // the 15 s rate.
                timerHandler.postDelayed(getRunnable(), RUNNABLE_TIMER_LONG);
            }
        };
    }

    private void requestCurrentChannel() {
        // Drops any queued poll so a direct call and a timer post are not both pending; the next
        // poll is queued only by the reply callback.
        timerHandler.removeCallbacks(getRunnable());
        // With no device set, as after the one-argument constructor, nothing is requested and no
        // further poll is queued.
        if (mCableBoxUPNPDevice != null) {
            // Each poll runs on its own named thread; an exception from the call is printed and
            // ends that poll with no retry.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        DirecTVProviderManager.getInstance().getCurrentChannel(
                                mCableBoxUPNPDevice,
                                new WeakReference<ChannelCallback>(getTunedChannelCallback()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "request-current-channel").start();
        }
    }

    @Override
    public void join() {
        super.join();
        // Set before the poll is queued so the callback does not discard the first reply.
        mJoined = true;
        // Replays the cached entry for this device at once, so the title shows before the first
        // reply, which comes no sooner than 5 s later.
        if (mLastMessageMap.get(mCastableDevice.getDeviceId()) != null) {
            StationEntry stationEntry = mLastMessageMap.get(mCastableDevice.getDeviceId());
            bindStationEntry(stationEntry);
        }
        timerHandler.postDelayed(getRunnable(), RUNNABLE_TIMER_SHORT);
    }

    @Override
    public void leave() {
        super.leave();
        // Cancels the queued poll. A request already in flight reschedules none from its callback.
        mJoined = false;
        timerHandler.removeCallbacks(getRunnable());
    }

    @Override
    public boolean hasStreamDuration() {
        // The stream-progress methods report no duration or position: hasStreamDuration gives
        // false and the other three give 0.
        return false;
    }

    @Override
    public int streamPositionPercentage() {
        return 0;
    }

    @Override
    public long streamDurationTime() {
        return 0;
    }

    @Override
    public long streamPositionTime() {
        return 0;
    }

    @Override
    public void setStreamUpdateCallback(CastApplication.CastApplicationListener castApplicationStreamUpdateListener) {
        this.castApplicationStreamUpdateListener = castApplicationStreamUpdateListener;
    }

    @Override
    public void playContent(ProgramFormatPlayInfo playInfo, MediaLoadCallback mediaLoadCallback) {

    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {

    }

    public MiniControllerActionButtons getMiniControllerActionButtons() {
        return null;
    }

    /**
     * Returns the same Runnable on each call, which removeCallbacks relies on to cancel a queued
     * poll.
     */
    public Runnable getRunnable() {
        return mRunnableRequestChannel;
    }

    @Override
    public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        // Built once on first call and reused; each handler reads mCableBoxUPNPDevice when
        // invoked, so a later setCableBoxUPNPDevice changes the box they drive, and with no device
        // set they throw NullPointerException.
        if (playerControlButtons == null) {
            playerControlButtons = new CastApplication.PlayerControlButtonHandlers() {
                @Override
                public boolean isStopSupported() {
                    return mCableBoxUPNPDevice.isCapabilitySupported(DeviceCapability.BUTTON_STOP);
                }

                @Override
                public void stopAction() {
                    mCableBoxUPNPDevice.performCapabilityButton(DeviceCapability.BUTTON_STOP);
                }

                @Override
                public boolean isPlaySupported() {
                    return mCableBoxUPNPDevice.isCapabilitySupported(DeviceCapability.BUTTON_PLAY);
                }

                @Override
                public void playAction() {
                    mCableBoxUPNPDevice.performCapabilityButton(DeviceCapability.BUTTON_PLAY);
                }

                @Override
                public boolean isPauseSupported() {
                    return mCableBoxUPNPDevice.isCapabilitySupported(DeviceCapability.BUTTON_PAUSE);
                }

                @Override
                public void pauseAction() {
                    mCableBoxUPNPDevice.performCapabilityButton(DeviceCapability.BUTTON_PAUSE);
                }

                @Override
                public boolean isSeekSupported() {
                    // Seek support is read from SUPPORT_SEEK, while the two seek actions press the
                    // ACTION_SEEK_FORWARD and ACTION_SEEK_BACKWARD capabilities.
                    return mCableBoxUPNPDevice.isCapabilitySupported(DeviceCapability.SUPPORT_SEEK);
                }

                @Override
                public void seekForwardAction() {
                    mCableBoxUPNPDevice.performCapabilityButton(DeviceCapability.ACTION_SEEK_FORWARD);
                }

                @Override
                public void seekBackwardAction() {
                    mCableBoxUPNPDevice.performCapabilityButton(DeviceCapability.ACTION_SEEK_BACKWARD);
                }

                // Closed captions report unsupported, and seekMedia and selectClosedCaptions do
                // nothing with their arguments.
                public boolean isClosedCaptionsSupported() {
                    return false;
                }

                public void selectClosedCaptions(Context context) {
                    // do nothing
                }

                public void seekMedia(int position, int resumeState, ResultCallback2<Boolean> onCompleteListener) {
                }

                @Override
                public boolean isSeeking() {
                    return false;
                }
            };
        }
        return playerControlButtons;
    }

    @Override
    public void loadMedia(MediaInfo media, MediaLoadCallback mediaLoadCallback) {

    }

    public void setCableBoxUPNPDevice(CableBoxUPNPDevice cableBoxUPNPDevice) {
        this.mCableBoxUPNPDevice = cableBoxUPNPDevice;
    }

    /**
     * set the channel to tune to.
     *
     * @param channelString channel to tune to
     */
    public void setCurrentChannel(String channelString) {
        // Tuning goes to the box as an ACTION_SET_CHANNEL capability action carrying the channel
        // text; with no device set this throws NullPointerException.
        mCableBoxUPNPDevice.performCapabilityAction(DeviceCapability.ACTION_SET_CHANNEL, channelString);
    }

    /**
     * set the channel to tune to.
     *
     * @param channelNumber channel to tune to
     */
    public void setCurrentChannel(int channelNumber) {
        // For example, channel 206 becomes "206" and takes the String path.
        String channelString = String.valueOf(channelNumber);
        setCurrentChannel(channelString);
    }
}

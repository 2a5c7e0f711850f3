/*
 * Holds the display metadata of an application running on a cast receiver (ids, names, title,
 * subtitles, content image URIs, click listeners and player state) and tells a listener when it
 * changes. Most setters compare the new value with the current one and, on a change, raise the
 * mCastApplicationUpdated flag instead of notifying at once. join starts a Handler timer that,
 * every getUpdateInterval milliseconds, clears that flag and calls castApplicationUpdated; leave
 * drops the listener and stops the timer. Content images sit in a priority queue whose head is the
 * one shown. Subclasses provide playback through playContent.
 */
package com.garralia.vue.contentcatalog.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View.OnClickListener;

import com.google.android.gms.cast.ApplicationMetadata;
import com.garralia.vue.core.events.DisplayRemoteControlEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.CastApplicationUpdateListener;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;

import java.io.IOException;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public abstract class BaseReceiverApplication implements CastApplication {

    /**
     * Default polling period in milliseconds; subclasses change it by overriding
     * getUpdateInterval, where 0 or less turns polling off.
     */
    private static final int CAST_APPLICATION_UPDATE_CHECK_INTERVAL = 500;
    /**
     * Matches java.util.PriorityQueue's own default initial capacity; the queue grows past it as
     * needed.
     */
    private static final int DEFAULT_INITIAL_PRIORITY_QUEUE_CAPACITY = 11;

    /**
     * Static, so the bound input is shared by every instance; the instance methods setBoundInput
     * and getBoundInput read and write this same field.
     */
    protected static String mBoundInput = "CAST";
    protected Handler mMetadataUpdateHandler;
    protected Runnable mMetadataUpdateRunnable;
    private String mApplicationIconImageUrl = null;
    private OnClickListener mApplicationIconOnClickListener;
    private String mApplicationId;
    protected ApplicationMetadata mApplicationMetadata;
    private String mApplicationName;
    private String mSessionId;
    protected CastApplicationUpdateListener mCastApplicationUpdateListener;
    /**
     * Dirty flag raised by the setters and cleared by the polling runnable just before it
     * notifies, so several changes made between two ticks are reported once.
     */
    protected boolean mCastApplicationUpdated = false;
    protected GoogleCastableDevice mCastableDevice;
    private OnClickListener mContentMetadataOnClickListener;
    private String mContentTitle;
    /**
     * Ordered by UriPriorityComparator, so peek gives the image to show; contains uses
     * UriPriorityObject.equals, which compares only the URI.
     */
    private Queue<UriPriorityObject> contentImageUriPriorityQueue = new PriorityQueue<>(DEFAULT_INITIAL_PRIORITY_QUEUE_CAPACITY, new UriPriorityComparator());
    private String mRemoteSubtitle;
    protected String mMiniRemoteSubtitle;
    private int mPlayerState = 0;
    private String castContentId;
    private HardwareButtonActionHandlers hardwareControlButtons;
    private VolumeControlButtonHandlers volumeControlButtons;

    protected BaseReceiverApplication(final GoogleCastableDevice castableDevice) {
        mCastableDevice = castableDevice;
        // Both fields start null, so these calls still pass the change checks and raise the dirty
        // flag, making the first poll after join notify the listener.
        this.setMiniRemoteSubtitle(null);
        this.setRemoteSubtitle(null);
    }

    public static String currentInput() {
        return mBoundInput;
    }

    public static void setStaticBoundInput(String staticBoundInput){
        mBoundInput = staticBoundInput;
    }

    /**
     * Ignores a URI already queued even if it arrives with another priority or timestamp, because
     * equality is by URI alone; only a real insert marks an update.
     */
    protected void addContentImageUri(UriPriorityObject uriPriorityObject) {
        if (!contentImageUriPriorityQueue.contains(uriPriorityObject)) {
            contentImageUriPriorityQueue.add(uriPriorityObject);
            mCastApplicationUpdated = true;
        }
    }

    /**
     * Marks an update only when something was removed, so clearing an empty queue triggers no
     * notification.
     */
    protected void clearContentImageUri() {
        if (!contentImageUriPriorityQueue.isEmpty()) {
            contentImageUriPriorityQueue.clear();
            mCastApplicationUpdated = true;
        }
    }


    /**
     * Asks the UI to show the remote control by posting an event on the app-wide event bus;
     * nothing is returned or awaited.
     */
    protected final void displayRemoteControl() {
        AppContext.getInstance().getEventBus().post(new DisplayRemoteControlEvent());
    }

    @Override
    public final String getApplicationIconImageUrl() {
        return mApplicationIconImageUrl;
    }

    @Override
    public final OnClickListener getApplicationIconOnClickListener() {
        return mApplicationIconOnClickListener;
    }

    @Override
    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public final String getApplicationName() {
        return mApplicationName;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Package-private, so only classes in this package can record the session id; unlike most
     * other setters it does not mark an update.
     */
    final void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    @Override
    public String getBoundInput() {
        return BaseReceiverApplication.mBoundInput;
    }

    public String getContentId() {
        return this.castContentId;
    }

    /**
     * Returns the head chosen by UriPriorityComparator, or null when no image has been added.
     */
    @Override
    public Uri getContentImageUri() {
        if (contentImageUriPriorityQueue.size() > 0) {
            return contentImageUriPriorityQueue.peek().getUri();
        } else {
            return null;
        }
    }

    @Override
    public final OnClickListener getContentMetadataOnClickListener() {
        return mContentMetadataOnClickListener;
    }

    @Override
    public final String getContentTitle() {
        return mContentTitle;
    }

    /**
     * Created lazily and cached, so repeated calls return the same handlers; each check reads
     * mCastableDevice at call time, so a device set later through setCastableDevice is seen.
     */
    @Override
    public HardwareButtonActionHandlers getHardwareButtonActionHandlers() {
        if (hardwareControlButtons == null) {
            hardwareControlButtons = new HardwareButtonActionHandlers() {
                public boolean hasInputs() {
                    if (BaseReceiverApplication.this.mCastableDevice != null) {
                        return BaseReceiverApplication.this.mCastableDevice.hasInputs();
                    }
                    return false;
                }

                public boolean hasPower() {
                    if (BaseReceiverApplication.this.mCastableDevice != null) {
                        return BaseReceiverApplication.this.mCastableDevice.isPowerSupported();
                    }
                    return false;
                }


                @Override
                public void inputAction(String input) {
                    // Does nothing when the device is absent or reports no inputs; otherwise the
                    // device is treated as a GarraliaDevice to select the input.
                    if (hasInputs()) {
                        ((GarraliaDevice) BaseReceiverApplication.this.mCastableDevice).selectInput(input);
                    }
                }
            };
        }
        return hardwareControlButtons;
    }

    /**
     * Joins title and subtitle: title "News" and subtitle "Live" give "News - Live"; an empty
     * subtitle gives just "News"; an empty title gives the subtitle alone, which may be null.
     */
    @Override
    public final String getMiniRemoteSubtitle() {
        if (!TextUtils.isEmpty(this.getContentTitle())) {
            if (!TextUtils.isEmpty(this.mMiniRemoteSubtitle)) {
                return String.format("%s - %s", this.getContentTitle(), this.mMiniRemoteSubtitle);
            } else {
                return this.getContentTitle();
            }
        } else {
            return mMiniRemoteSubtitle;
        }
    }

    @Override
    public final int getPlayerState() {
        return mPlayerState;
    }

    @Override
    public final String getRemoteSubtitle() {
        return mRemoteSubtitle;
    }

    /**
     * Polling period in milliseconds, read by startPolling and by each reschedule; a value of 0 or
     * less makes startPolling do nothing, as BaseUnknownCastApplication does by returning 0.
     */
    protected int getUpdateInterval() {
        return CAST_APPLICATION_UPDATE_CHECK_INTERVAL;
    }

    /**
     * Created lazily and cached; mute and volume are always reported as supported, and each action
     * is passed straight to mCastableDevice.
     */
    @Override
    public VolumeControlButtonHandlers getVolumeControlButtonHandlers() {
        if (volumeControlButtons == null) {
            volumeControlButtons = new VolumeControlButtonHandlers() {

                @Override
                public boolean isMuteSupported() {
                    return true;
                }

                public boolean isMuted() {
                    return BaseReceiverApplication.this.mCastableDevice.isMuted();
                }

                @Override
                public boolean isVolumeSupported() {
                    return true;
                }

                // Toggles by first reading the current mute state from the device, so a muted
                // device becomes unmuted and the reverse.
                public void muteAction() {
                    BaseReceiverApplication.this.mCastableDevice.setMute(!isMuted());
                }

                public void volumeDownAction() {
                    BaseReceiverApplication.this.mCastableDevice.volumeDown();
                }

                public void volumeUpAction() {
                    BaseReceiverApplication.this.mCastableDevice.volumeUp();
                }
            };
        }
        return volumeControlButtons;
    }

    @Override
    public void join() {
        // Default to polling on a timer when joining, derived classes may override this behavior
        startPolling();
    }

    @Override
    public void leave() {
        // With the listener cleared, later changes are not reported even if join starts polling
        // again, until a new listener is set.
        mCastApplicationUpdateListener = null;
        stopPolling();
    }

    protected abstract void playContent(MediaLoadCallback mediaLoadCallback);

    /**
     * A null current value always counts as a change, as does clearing a non-null value; otherwise
     * the strings are compared with equals, so setting null twice marks an update both times.
     */
    protected final void setApplicationIconImageUrl(String applicationIconImageUrl) {
        if (mApplicationIconImageUrl == null || (mApplicationIconImageUrl != null && applicationIconImageUrl == null) ||
                (applicationIconImageUrl != null && !mApplicationIconImageUrl.equals(applicationIconImageUrl))) {
            mApplicationIconImageUrl = applicationIconImageUrl;
            mCastApplicationUpdated = true;
        }
    }

    protected final void setApplicationIconOnClickListener(OnClickListener applicationIconOnClickListener) {
        if (mApplicationIconOnClickListener == null || (mApplicationIconOnClickListener != null && applicationIconOnClickListener == null) ||
                (applicationIconOnClickListener != null && mApplicationIconOnClickListener != applicationIconOnClickListener)) {
            mApplicationIconOnClickListener = applicationIconOnClickListener;
            mCastApplicationUpdated = true;
        }
    }

    /**
     * A null on either side counts as a change, so only two equal non-null ids leave the flag
     * alone.
     */
    protected final void setApplicationId(String applicationId) {
        if (mApplicationId == null || applicationId == null || !mApplicationId.equals(applicationId)) {
            mApplicationId = applicationId;
            mCastApplicationUpdated = true;
        }
    }

    /**
     * Null metadata is stored but keeps the previous id and name; non-null metadata feeds its id
     * and name through their setters so the change checks apply.
     */
    @Override
    public void setApplicationMetadata(final ApplicationMetadata applicationMetadata) {
        mApplicationMetadata = applicationMetadata;
        if (mApplicationMetadata != null) {
            this.setApplicationId(mApplicationMetadata.getApplicationId());
            this.setApplicationName(mApplicationMetadata.getName());
        }
    }

    /**
     * A null current value or an unequal name counts as a change; passing null over a non-null
     * name also counts, since equals(null) is false.
     */
    protected final void setApplicationName(String applicationName) {
        if (mApplicationName == null || !mApplicationName.equals(applicationName)) {
            mApplicationName = applicationName;
            mCastApplicationUpdated = true;
        }
    }

    @Override
    public void setBoundInput(String input){
       setStaticBoundInput(input);
    }

    @Override
    public final void setCastApplicationUpdateListener(final CastApplicationUpdateListener castApplicationUpdateListener) {
        mCastApplicationUpdateListener = castApplicationUpdateListener;
    }

    /**
     * One listener object receives both the update callbacks from polling and the stream updates
     * wired through setStreamUpdateCallback.
     */
    @Override
    public final void setCastApplicationListener(final CastApplicationListener castApplicationListener) {
        setCastApplicationUpdateListener(castApplicationListener);
        setStreamUpdateCallback(castApplicationListener);
    }

    /**
     * Applications without media on the receiver have no status to ask for.
     */
    @Override
    public void requestStatus() throws IOException {
    }

    @Override
    public void setCastableDevice(final GoogleCastableDevice castableDevice) {
        mCastableDevice = castableDevice;
    }

    /**
     * Same change rule as setApplicationId: any null counts as a change, so setting null
     * repeatedly keeps marking updates.
     */
    protected final void setContentId(String contentId) {
        if (this.castContentId == null || contentId == null || !this.castContentId.equals(contentId)) {
            this.castContentId = contentId;
            mCastApplicationUpdated = true;
        }
    }

    /**
     * Replaces the whole queue with this one image unless it already holds exactly one entry with
     * the same URI; with two or more entries it is always reset.
     */
    protected void setContentImageUri(UriPriorityObject uriPriorityObject) {
        if (!(contentImageUriPriorityQueue.size() == 1 && contentImageUriPriorityQueue.peek().equals(uriPriorityObject))) {
            contentImageUriPriorityQueue.clear();
            contentImageUriPriorityQueue.add(uriPriorityObject);
            mCastApplicationUpdated = true;
        }
    }

    protected final void setContentMetadataOnClickListener(OnClickListener contentMetadataOnClickListener) {
        if (mContentMetadataOnClickListener == null || (mContentMetadataOnClickListener != null && contentMetadataOnClickListener == null) ||
                (contentMetadataOnClickListener != null && mContentMetadataOnClickListener != contentMetadataOnClickListener)) {
            mContentMetadataOnClickListener = contentMetadataOnClickListener;
            mCastApplicationUpdated = true;
        }
    }

    protected final void setContentTitle(String contentTitle) {
        if (mContentTitle == null || (mContentTitle != null && contentTitle == null) ||
                (contentTitle != null && !mContentTitle.equals(contentTitle))) {
            mContentTitle = contentTitle;
            mCastApplicationUpdated = true;
        }
    }

    protected final void setMiniRemoteSubtitle(String miniremoteSubtitle) {
        if (mMiniRemoteSubtitle == null || (mMiniRemoteSubtitle != null && miniremoteSubtitle == null) ||
                (miniremoteSubtitle != null && !mMiniRemoteSubtitle.equals(miniremoteSubtitle))) {
            mMiniRemoteSubtitle = miniremoteSubtitle;
            mCastApplicationUpdated = true;
        }
    }

    /**
     * Stores the state without raising the dirty flag, so a player-state change alone does not
     * make the next poll notify.
     */
    protected final void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    protected final void setRemoteSubtitle(String remoteSubtitle) {
        if (mRemoteSubtitle == null || (mRemoteSubtitle != null && remoteSubtitle == null) ||
                (remoteSubtitle != null && !mRemoteSubtitle.equals(remoteSubtitle))) {
            mRemoteSubtitle = remoteSubtitle;
            mCastApplicationUpdated = true;
        }
    }

    /**
     * Must be called on a thread that has a Looper, because new Handler() binds to the calling
     * thread's Looper, and the runnable then runs on that thread.
     */
    protected void startPolling() {
        // Prevents double scheduling: a second join while polling does nothing, and so does a
        // non-positive interval.
        if (this.getUpdateInterval() > 0 && mMetadataUpdateHandler == null && mMetadataUpdateRunnable == null) {
            mMetadataUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the listener is called, so setters invoked from
                    // inside the callback raise it again for the next tick.
                    if (mCastApplicationUpdated) {
                        mCastApplicationUpdated = false;
                        if (mCastApplicationUpdateListener != null) {
                            mCastApplicationUpdateListener.castApplicationUpdated(BaseReceiverApplication.this);
                        }
                    }
                    // Reschedules itself only while the handler is still set; stopPolling nulls
                    // it, which ends the loop.
                    if (mMetadataUpdateHandler != null) {
                        mMetadataUpdateHandler.postDelayed(this, BaseReceiverApplication.this.getUpdateInterval());
                    }
                }
            };
            Logger.Entry logBuilder =
                    Logger.getInstance().tag(BaseReceiverApplication.class)
                            .tag("Cast_Tracker");
            String friendlyName = "";
            if (mCastableDevice != null) {
                friendlyName = mCastableDevice.getFriendlyName();
            }
            logBuilder.message("Executing Join for device %s ,cast Application name %s", friendlyName, this.getApplicationName()).log();
            // The first check runs one interval after join rather than at once; with the default
            // 500 ms, a change made right after join is reported about half a second later.
            mMetadataUpdateHandler = new Handler();
            // check every once in awhile and update the display if there have been any changes
            mMetadataUpdateHandler.postDelayed(mMetadataUpdateRunnable, this.getUpdateInterval());
        }
    }

    /**
     * Also works when polling never started: the removal is skipped, the fields are nulled and the
     * leave is still logged.
     */
    protected void stopPolling() {
        if (mMetadataUpdateHandler != null && mMetadataUpdateRunnable != null) {
            mMetadataUpdateHandler.removeCallbacks(mMetadataUpdateRunnable);
        }
        mMetadataUpdateHandler = null;
        mMetadataUpdateRunnable = null;
        Logger.Entry logBuilder =
                Logger.getInstance().tag(BaseReceiverApplication.class)
                        .tag("Cast_Tracker");
        String friendlyName = "";
        if (mCastableDevice != null) {
            friendlyName = mCastableDevice.getFriendlyName();
        }
        logBuilder.message("Executing Leave for device %s ,cast Application name %s", friendlyName, this.getApplicationName()).log();
    }

    /**
     * Sorts by ascending priority number, so the queue head has the smallest value: PRIORITY_MIN
     * (-2) comes before PRIORITY_MAX (2). Equal priorities put the later timestamp first, e.g. 200
     * before 100.
     */
    public static class UriPriorityComparator implements Comparator<UriPriorityObject> {
        @Override
        public int compare(
                UriPriorityObject lhs,
                UriPriorityObject rhs) {
            if (lhs.getPriority() == rhs.getPriority()) {
                return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
            } else {
                // For priorities in PRIORITY_MIN..PRIORITY_MAX the difference stays small; -1
                // against 1 gives -2, so -1 sorts first.
                return lhs.getPriority() - rhs.getPriority();
            }
        }
    }

    /**
     * Pairs an image URI with a priority and a timestamp that serve only for ordering; identity
     * for equals and hashCode is the URI alone.
     */
    public static class UriPriorityObject {

        public static final int PRIORITY_MIN = -2;
        public static final int PRIORITY_LOW = -1;
        public static final int PRIORITY_NORMAL = 0;
        public static final int PRIORITY_HIGH = 1;
        public static final int PRIORITY_MAX = 2;

        public @interface UriPriority {
        }

        @UriPriority
        private int priority;
        private Uri uri;
        private long timestamp;

        public UriPriorityObject(@UriPriority int priority, Uri uri, long timestamp) {
            this.priority = priority;
            this.uri = uri;
            this.timestamp = timestamp;
        }

        /**
         * Two objects with the same URI are equal whatever their priority or timestamp; two null
         * URIs are equal too.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (obj == null || getClass() != obj.getClass()) return false;

            UriPriorityObject that = (UriPriorityObject) obj;

            if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;

            return true;
        }

        public int getPriority() {
            return priority;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Uri getUri() {
            return uri;
        }

        /**
         * Kept consistent with equals by hashing only the URI, with 0 for a null URI.
         */
        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }
}

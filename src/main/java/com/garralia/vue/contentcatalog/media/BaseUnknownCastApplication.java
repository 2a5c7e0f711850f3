package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

/**
 * This class represents a cast application that is unrecognized by Vue application.
 * Note that this class does not support playing media, controlling media, and
 * updating media status and needs to extend further to support more functionalities.
 */
public abstract class BaseUnknownCastApplication extends BaseReceiverApplication {

    /**
     * setContentTitle("") and the null subtitles each flag an update, but with polling disabled
     * nothing is reported by the base class.
     */
    public BaseUnknownCastApplication(String applicationId, GoogleCastableDevice castableDevice) {
        super(castableDevice);
        setApplicationId(applicationId);
        setApplicationName(AppContext.getInstance().getContext().getResources().getString(R.string.castapplication_unknown_name));
        setContentTitle("");
        this.setRemoteSubtitle(null);
        this.setMiniRemoteSubtitle(null);
    }

    @Override
    protected int getUpdateInterval() {
        // With 0, startPolling schedules nothing, so the inherited join starts no timer.
        return 0; // disables polling
    }

    /**
     * Null means no mini controller actions; callers must handle null.
     */
    public MiniControllerActionButtons getMiniControllerActionButtons() {
        return null;
    }

    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        return null;
    }

    @Override
    public boolean hasStreamDuration() {
        return false;
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo, MediaLoadCallback callback) {
        // Do nothing because an unknown cast application needs to implement loading media in specific to the such
        // unknown application.
    }

    @Override
    protected void playContent(MediaLoadCallback mediaLoadCallback) {
        // Do nothing because an unknown cast application needs to implement loading media in specific to the such
        // unknown application.
    }


    @Override
    public void playContent(final ProgramFormatPlayInfo programFormatPlayInfo, final MediaLoadCallback mediaLoadCallback) {
        // Do nothing because an unknown cast application needs to implement playing content in specific to the such
        // unknown application.
    }

    @Override
    public void setStreamUpdateCallback(CastApplication.CastApplicationListener listener) {
    }

    /**
     * No media status is tracked, so all stream values are zero.
     */
    @Override
    public long streamDurationTime() {
        return 0;
    }

    @Override
    public int streamPositionPercentage() {
        return 0;
    }

    @Override
    public long streamPositionTime() {
        return 0;
    }
}

package com.garralia.vue.devicecontrol.application.cast;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import java.io.IOException;

/**
 * The application a device is showing: a cast receiver application, or a state such as power off
 * or no signal presented as one. It carries what the remote shows (names, title, image) and the
 * button handlers the remote offers.
 */
public interface CastApplication {

    String getApplicationId();

    String getApplicationName();

    /**
     * The cast session of the joined receiver application, or null when there is none.
     */
    String getSessionId();

    String getApplicationIconImageUrl();

    View.OnClickListener getApplicationIconOnClickListener();

    void setApplicationMetadata(ApplicationMetadata applicationMetadata);

    String getBoundInput();

    void setBoundInput(String input);

    void setCastableDevice(GoogleCastableDevice castableDevice);

    String getContentId();

    String getContentTitle();

    Uri getContentImageUri();

    View.OnClickListener getContentMetadataOnClickListener();

    String getRemoteSubtitle();

    String getMiniRemoteSubtitle();

    int getPlayerState();

    boolean hasStreamDuration();

    long streamDurationTime();

    long streamPositionTime();

    int streamPositionPercentage();

    void join();

    void leave();

    /**
     * Asks the receiver for the application's current status.
     */
    void requestStatus() throws IOException;

    void setCastApplicationUpdateListener(CastApplicationUpdateListener castApplicationUpdateListener);

    void setStreamUpdateCallback(CastApplicationListener listener);

    /**
     * A device listens to both: the application's updates and its stream ticks.
     */
    void setCastApplicationListener(CastApplicationListener listener);

    void loadMedia(MediaInfo mediaInfo, MediaLoadCallback callback);

    void playContent(ProgramFormatPlayInfo programFormatPlayInfo, MediaLoadCallback mediaLoadCallback);

    MiniControllerActionButtons getMiniControllerActionButtons();

    PlayerControlButtonHandlers getPlayerControlButtonHandlers();

    VolumeControlButtonHandlers getVolumeControlButtonHandlers();

    HardwareButtonActionHandlers getHardwareButtonActionHandlers();

    interface CastApplicationListener extends CastApplicationUpdateListener {
        void castApplicationStreamUpdated();
    }

    interface PlayerControlButtonHandlers {
        boolean isPlaySupported();

        boolean isPauseSupported();

        boolean isStopSupported();

        boolean isSeekSupported();

        boolean isSeeking();

        boolean isClosedCaptionsSupported();

        void playAction();

        void pauseAction();

        void stopAction();

        void seekForwardAction();

        void seekBackwardAction();

        void seekMedia(int position, int range, ResultCallback2<Boolean> callback);

        void selectClosedCaptions(Context context);
    }

    interface VolumeControlButtonHandlers {
        boolean isVolumeSupported();

        boolean isMuteSupported();

        boolean isMuted();

        void muteAction();

        void volumeUpAction();

        void volumeDownAction();
    }

    interface HardwareButtonActionHandlers {
        boolean hasInputs();

        boolean hasPower();

        void inputAction(String input);
    }
}

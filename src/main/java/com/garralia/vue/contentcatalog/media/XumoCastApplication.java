/*
 * Loads media built by getMediaInfo, and replaces the mini controller's action button with a stop
 * button that acts only while the receiver is playing. The button's drawable and click listener
 * both query getPlayerState at the moment they are used. So they follow the current player state,
 * not the state at setup.
 */
package com.garralia.vue.contentcatalog.media;

import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerButton;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerClickListener;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.R;

public class XumoCastApplication extends RemoteMediaPlayerCastApplication {

    private static final String TAG = XumoCastApplication.class.getSimpleName();

    public XumoCastApplication(GoogleCastableDevice castableDevice, ContentProviderModel configModel) {
        super(castableDevice, configModel);
    }

    @Override
    protected void playContent(final MediaLoadCallback callback) {
        final MediaInfo mediaInfo = getMediaInfo();

        if (mediaInfo != null) {
            loadMedia(mediaInfo, callback);
        }
    }

    @Override
    protected void setUpMiniControllerActionButtons() {
        // getActionButton builds a new button object on every call.
        miniControllerActionButtons = new MiniControllerActionButtons() {
            @Override
            public MiniControllerButton getActionButton() {
                return new MiniControllerButton() {
                    @Override
                    public MiniControllerClickListener getClickListener() {
                        return new MiniControllerClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only PLAYER_STATE_PLAYING acts. A click then calls stopAction on
                                // the current handlers, and is skipped if there are none. Clicks
                                // in any other state do nothing.
                                switch (getPlayerState()) {
                                    case MediaStatus.PLAYER_STATE_PLAYING:
                                        PlayerControlButtonHandlers buttonHandlers = getPlayerControlButtonHandlers();
                                        if (buttonHandlers != null)
                                            buttonHandlers.stopAction();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                    }

                    @Override
                    public int getDrawableResource() {

                        // Gives the stop icon while playing and 0 in every other state, matching
                        // the click listener, which acts only while playing.
                        switch (getPlayerState()) {
                            case MediaStatus.PLAYER_STATE_PLAYING:
                                return R.drawable.ic_media_stop;
                            default:
                                return 0;
                        }
                    }
                };
            }
        };
    }
}

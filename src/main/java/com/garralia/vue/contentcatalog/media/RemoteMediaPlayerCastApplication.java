/*
 * Drives a Google Cast media receiver through RemoteMediaPlayer. It loads content, sends play,
 * pause, seek and stop, and turns the receiver's status and metadata pushes into the title,
 * images, click targets, player state and stream progress that the base receiver application
 * exposes. join() makes this object the player's status and metadata listener, routes the media
 * namespace to the player and starts a one-second polling runnable; leave() undoes all three. Each
 * status or metadata push runs one shared refresh, which also starts a cached reverse summary
 * lookup that can fill a missing title, add a second image and set a pivot click target. The
 * nested button-actions class maps player controls and a closed-caption picker onto the same
 * player. Pause, play, stop, seek, load and status requests are sent only while the device's
 * Google API client is connected.
 */
package com.garralia.vue.contentcatalog.media;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.cast.RemoteMediaPlayer.OnMetadataUpdatedListener;
import com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.CastApplicationListener;
import com.garralia.vue.devicecontrol.application.cast.CastApplication.PlayerControlButtonHandlers;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerActionButtonsImpl;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerButton;
import com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons.MiniControllerClickListener;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ChromecastInfoDM;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummaryDM;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.UserCheckin;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.util.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class RemoteMediaPlayerCastApplication extends BaseReceiverApplication
                                                       implements
                                                               RemoteMediaPlayer.OnMetadataUpdatedListener,
                                                               RemoteMediaPlayer.OnStatusUpdatedListener,
                                                               ResultCallback<MediaChannelResult> {
    private static final String TAG = RemoteMediaPlayerCastApplication.class.getSimpleName();
    /**
     * Seek step in milliseconds, the unit used by getApproximateStreamPosition and seek, so the
     * skip buttons move 30 seconds.
     */
    protected static final int SEEK_INTERVAL = 30000;
    /**
     * Index into the caption option list last picked by the user, where 0 is the "None" row. It
     * lives on the outer object, so each newly built caption dialog opens with the previous choice
     * checked.
     */
    private int captionSelected = 0;

    /**
     * Player-control handlers handed out by getPlayerControlButtonHandlers. The is...Supported
     * queries read the player's latest MediaStatus on every call, so they follow the receiver
     * without extra bookkeeping. The actions delegate to the outer media* methods, which add the
     * connection checks.
     */
    protected class RemoteMediaPlayerButtonActions
                                                               implements CastApplication.PlayerControlButtonHandlers {

        /**
         * One row of the caption picker: a media track id and the label shown for it.
         */
        private class ClosedCaptionOption {
            private Long mId;
            private String mName;

            private ClosedCaptionOption(long id, String name) {
                mId = id;
                mName = name;
            }

            private Long getId() {
                return mId;
            }

            private String getName() {
                return mName;
            }
        }

        /**
         * Sentinel row placed first in every caption list. setClosedCaptionLanguage recognises
         * "turn captions off" by its id of -1, so a real track with id -1 would be handled the
         * same way.
         */
        private ClosedCaptionOption mNoneOption =
                                                new ClosedCaptionOption(-1, "None");

        /**
         * Holds the row container, radio button and label found in the captions_item layout that
         * onCreateViewHolder inflates.
         */
        private class CaptionViewHolder extends RecyclerView.ViewHolder {
            private ViewGroup itemLayout;
            private RadioButton radioButton;
            private TextView text;

            CaptionViewHolder(View itemView) {
                super(itemView);
                itemLayout = (ViewGroup) itemView.findViewById(com.garralia.vue.launcher.R.id.item_layout);
                radioButton = (RadioButton) itemView.findViewById(com.garralia.vue.launcher.R.id.radioButton);
                text = (TextView) itemView.findViewById(com.garralia.vue.launcher.R.id.captionTextView);
            }
        }

        /**
         * The caption dialog most recently built by selectClosedCaptions. setClosedCaptionLanguage
         * dismisses it when the track change returns, so it has to be assigned before any row can
         * be clicked.
         */
        private Dialog dialog;

        /**
         * Adapter feeding caption rows into the MaterialDialog list. Only selectedRadioPosition is
         * drawn checked. A row click both stores the choice in the outer captionSelected and sends
         * the track change to the receiver.
         */
        private class CaptionAdapter                                                          extends
                                                                                              RecyclerView.Adapter<RemoteMediaPlayerCastApplication.RemoteMediaPlayerButtonActions.CaptionViewHolder> {
            private List<ClosedCaptionOption> closedCaptionOptions;
            CaptionAdapter(Context context, List<ClosedCaptionOption> options) {
                closedCaptionOptions = options;
                mContext = context;

            }

            /**
             * Used only to reach the layout inflater when rows are created.
             */
            private Context mContext;

            /**
             * Row drawn as checked. selectClosedCaptions sets it from captionSelected before the
             * dialog shows. Clicks leave it alone because the dialog is dismissed after the change
             * instead of being redrawn.
             */
            private int selectedRadioPosition = 0;

            /**
             * Turns the chosen row into the active track set. The None row gives an empty array,
             * so no track stays active. Any other row gives a one-element array with its id, which
             * replaces whatever was active; choosing a track with id 3 sends {3}. The dialog is
             * dismissed when the result arrives, whether or not the receiver accepted the change.
             */
            private void setClosedCaptionLanguage(int position) {
                ClosedCaptionOption optionSelected = closedCaptionOptions.get(position);
                long[] activeTrackIds;

                if (optionSelected.getId().equals(mNoneOption.getId())) {
                    activeTrackIds = new long[0];
                } else {
                    activeTrackIds = new long[] { optionSelected.getId() };
                }
                mRemoteMediaPlayer.setActiveMediaTracks(mCastableDevice.getGoogleApiClient(),
                                                        activeTrackIds)
                                  .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                      @Override
                                      public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                          Logger.get().tag(TAG).message("Cancel CC success %1$b",
                                                                        mediaChannelResult.getStatus().isSuccess())
                                                .info();
                                          dialog.dismiss();

                                      }
                                  });

            }

            @Override
            public int getItemCount() {
                return closedCaptionOptions.size();
            }

            @Override
            public void onBindViewHolder(final CaptionViewHolder holder, final int position) {

                // Each bound row is set explicitly to checked or unchecked, because a recycled
                // holder keeps the radio state of the row it showed before.
                if (position == selectedRadioPosition) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
                String name = closedCaptionOptions.get(position).getName();
                holder.text.setGravity(Gravity.CENTER_VERTICAL);
                holder.text.setText(name);
                // The listener reads getAdapterPosition at click time rather than the bound
                // position, so it uses the row's current place in the adapter.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captionSelected = holder.getAdapterPosition();
                        setClosedCaptionLanguage(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public RemoteMediaPlayerCastApplication.RemoteMediaPlayerButtonActions.CaptionViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                                                        int viewType) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(com.garralia.vue.launcher.R.layout.captions_item, parent, false);
                return new CaptionViewHolder(view);
            }

            /**
             * Has to be called before the dialog is shown: it only stores the position and does
             * not redraw rows already bound.
             */
            void setCheckedRadioButton(int position) {
                selectedRadioPosition = position;

            }

        }

        /**
         * True when the current media carries at least one subtitle or caption track. No player,
         * no media info or an empty track list all give false. Audio and video tracks are ignored
         * here, whereas selectClosedCaptions lists every named track.
         */
        public boolean isClosedCaptionsSupported() {
            if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.getMediaInfo() != null) {
                List<MediaTrack> mediaTracks = mRemoteMediaPlayer.getMediaInfo()
                                                                 .getMediaTracks();
                if (mediaTracks != null && mediaTracks.size() > 0) {
                    for (MediaTrack mediaTrack : mediaTracks) {
                        if (mediaTrack.getSubtype() == MediaTrack.SUBTYPE_SUBTITLES
                            || mediaTrack.getSubtype() == MediaTrack.SUBTYPE_CAPTIONS) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Pause is offered only while the receiver reports PLAYING and lists COMMAND_PAUSE as
         * supported. Buffering, idle, paused and unknown states all give false.
         */
        @Override
        public boolean isPauseSupported() {
            if (mRemoteMediaPlayer != null) {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null && mediaStatus.isMediaCommandSupported(MediaStatus.COMMAND_PAUSE)) {
                    switch (mediaStatus.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_PLAYING:
                        return true;
                    default:
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * Play is offered only in the PAUSED state. Unlike pause, no supported-command check is
         * made.
         */
        @Override
        public boolean isPlaySupported() {
            if (mRemoteMediaPlayer != null) {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null) {
                    switch (mediaStatus.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_PAUSED:
                        return true;
                    default:
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * Mirrors the receiver's COMMAND_SEEK flag and reports false until a status has arrived.
         */
        @Override
        public boolean isSeekSupported() {
            if (mRemoteMediaPlayer != null) {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null) {
                    return mediaStatus.isMediaCommandSupported(MediaStatus.COMMAND_SEEK);
                }
            }
            return false;
        }

        /**
         * On a seekable stream, a settled PLAYING or PAUSED state counts as not seeking even while
         * a seek request is still pending. In every other state, including buffering, the
         * mIsSeeking flag set by mediaSeek decides.
         */
        @Override
        public boolean isSeeking() {
            if (mRemoteMediaPlayer != null) {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if (mediaStatus != null && mediaStatus.isMediaCommandSupported(MediaStatus.COMMAND_SEEK)) {
                    switch (mediaStatus.getPlayerState()) {
                    case MediaStatus.PLAYER_STATE_PLAYING:
                    case MediaStatus.PLAYER_STATE_PAUSED:
                        return false;
                    default:
                        break;
                    }
                }
            }
            return mIsSeeking;
        }

        /**
         * Stop is always offered, since stopAction has a path for both television and other
         * devices.
         */
        @Override
        public boolean isStopSupported() {
            return true;
        }

        @Override
        public void pauseAction() {
            mediaPause();
        }

        @Override
        public void playAction() {
            mediaPlay();
        }

        /**
         * Steps back SEEK_INTERVAL from the receiver's estimated position, clamped at the start.
         * At 10000 ms the target is max(0, -20000) = 0.
         */
        @Override
        public void seekBackwardAction() {
            if (isSeekSupported() && mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient()
                && mCastableDevice.getGoogleApiClient()
                                  .isConnected()) {
                long currentPosition = mRemoteMediaPlayer.getApproximateStreamPosition();
                mediaSeek(Math.max(0, currentPosition - SEEK_INTERVAL), null);
            }
        }

        /**
         * Steps forward SEEK_INTERVAL, clamped at the duration cached by the polling runnable.
         * With a cached duration of 100000 ms and a position of 90000 ms, the target is
         * min(100000, 120000) = 100000. The clamp uses the cached value, so it relies on the poll
         * having stored a duration; while that value is 0 the target is 0.
         */
        @Override
        public void seekForwardAction() {
            if (isSeekSupported() && mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient()
                && mCastableDevice.getGoogleApiClient()
                                  .isConnected()) {
                long currentPosition = mRemoteMediaPlayer.getApproximateStreamPosition();
                mediaSeek(Math.min(streamDurationTime(), currentPosition + SEEK_INTERVAL), null);
            }
        }

        /**
         * Seeks to the fraction event/height of the stream and writes the target into the shared
         * stream fields at once, so listeners see it before the next poll. With a duration of
         * 120000 ms, event 150 and height 600, the target is 120000 × 0.25 = 30000. An event past
         * height clamps to the duration. The percentage field takes the raw event value until the
         * next poll recomputes it.
         */
        public void seekMedia(int event,
                              int height,
                              final ResultCallback2<Boolean> callback) {
            if (isSeekSupported() && !isSeeking() && mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient()
                && mCastableDevice.getGoogleApiClient()
                                  .isConnected()) {
                applicationStreamPositionPercentage = event;
                applicationStreamDurationTime = mRemoteMediaPlayer.getStreamDuration();
                applicationStreamPositionTime = Math.min(applicationStreamDurationTime,
                                                         (long) (applicationStreamDurationTime * ((double) event
                                                                                                  / height)));

                mediaSeek(applicationStreamPositionTime, new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult mediaChannelResult) {
                        Boolean callbackResult;
                        Status status = mediaChannelResult.getStatus();
                        // The callback receives true when the seek failed or came back without a
                        // status, and false when it succeeded. The refresh below runs in both
                        // cases.
                        boolean isError = status == null || status.isSuccess() == false;
                        callbackResult = isError;
                        if (callback != null) {
                            callback.callback(callbackResult);
                        }
                        // Forces an immediate refresh of metadata and player state instead of
                        // waiting for the receiver's next status push.
                        onStatusUpdated();
                    }
                });
            }
        }

        /**
         * Builds and shows the caption picker: a None row followed by one row for each named media
         * track, in track order. Because None is counted as position 0, captionSelected indexes
         * this combined list. Nothing is built when there is no media info or no tracks.
         */
        public void selectClosedCaptions(Context context) {
            if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.getMediaInfo() != null) {
                List<MediaTrack> mediaTracks = mRemoteMediaPlayer.getMediaInfo()
                                                                 .getMediaTracks();

                if (mediaTracks != null && mediaTracks.size() > 0) {
                    List<ClosedCaptionOption> options = new ArrayList<>();
                    // None is always at index 0, which keeps a captionSelected of 0 meaning
                    // captions off.
                    options.add(mNoneOption);
                    for (int index = 0; index < mediaTracks.size(); index++) {
                        MediaTrack mediaTrack = mediaTracks.get(index);
                        // Tracks without a name are left out, so they cannot be chosen here.
                        if (mediaTrack.getName() != null) {
                            options.add(new ClosedCaptionOption(mediaTrack.getId(), mediaTrack.getName()));

                        }
                    }
                    CaptionAdapter adapter = new CaptionAdapter(context, options);

                    adapter.setCheckedRadioButton(captionSelected);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(new ContextThemeWrapper(context,
                                                                                                        com.garralia.vue.launcher.R.style.Theme_AppCompat_Dialog));
                    builder.title(context.getResources()
                                     .getString(com.garralia.vue.launcher.R.string.close_caption));
                    builder.adapter(adapter, null);
                    // No single-choice callback is given, because row clicks are handled inside
                    // CaptionAdapter.
                    builder.itemsCallbackSingleChoice(captionSelected, (MaterialDialog.ListCallbackSingleChoice) null);

                    dialog = builder.build();
                    // FLAG_DIM_BEHIND together with dimAmount 0.85 darkens the screen behind the
                    // dialog by 0.85 on the 0-to-1 dim scale. The attributes object is changed in
                    // place after build and before show.
                    dialog.getWindow()
                          .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams windowParams = dialog.getWindow()
                                                                    .getAttributes();
                    windowParams.dimAmount = 0.85f;
                    // The dialog is built even when ContextUtils rejects the context, but it is
                    // shown only when the context is accepted.
                    if (ContextUtils.isValid(context)) {
                        dialog.show();
                    }
                }
            }
        }

        /**
         * On a TelevisionDevice, stop is sent as a key command through the device rather than as a
         * media command. On other devices the media is stopped first and the receiver application
         * is then stopped on the device.
         */
        @Override
        public void stopAction() {
            if (mCastableDevice instanceof TelevisionDevice) {
                mCastableDevice.handleKeyCommand(17);
            } else {
                mediaStop();
                mCastableDevice.stopApplication();
            }
        }
    };

    /**
     * Single listener that is told after each polling tick that the stream fields were refreshed.
     * It is set through setStreamUpdateCallback.
     */
    CastApplicationListener mCastApplicationStreamUpdateListener;
    /**
     * Receiver application description passed at construction. When present it supplies the
     * application id, name, subtitles, icon and launch intent. When it is null, the name and
     * subtitles come from the receiver's ApplicationMetadata in setApplicationMetadata.
     */
    protected ContentProviderModel mCastReceiverAppInfo;
    /**
     * Play info of the last content started through playContent. getMediaInfo dereferences it
     * outside its try block, so it has to be set before getMediaInfo runs.
     */
    protected ProgramFormatPlayInfo mProgramFormatPlayInfo;
    /**
     * True from the moment mediaSeek sends a seek until its result or its 500 ms timeout arrives.
     * While it is set, mediaSeek rejects further seeks.
     */
    protected boolean mIsSeeking;
    /**
     * Created once per application object and reused across join and leave.
     */
    protected RemoteMediaPlayer mRemoteMediaPlayer = new RemoteMediaPlayer();
    /**
     * Namespaces whose messages join routes to the player; the constructor fills it with the
     * standard media namespace only.
     */
    private List<String> mNamespaces;
    protected PlayerControlButtonHandlers mPlayerControlButtons;
    protected static final String GOOGLE_CAST_NAMESPACE = "urn:x-cast:com.google.cast.media";
    /**
     * Bound to the looper of the thread that constructs this object, so the polling runnable and
     * its field updates run on that thread.
     */
    Handler timerHandler = new Handler();
    /**
     * Stream progress cached by the polling runnable and by seekMedia, and read back through
     * streamPositionTime, streamDurationTime and streamPositionPercentage. Times are in
     * milliseconds; the percentage normally runs from 0 to 100.
     */
    protected long applicationStreamPositionTime = 0;
    protected long applicationStreamDurationTime = 0;
    protected int applicationStreamPositionPercentage = 0;
    /**
     * Rebuilt on every metadata or status update by setUpMiniControllerActionButtons, and null
     * until the first update.
     */
    protected MiniControllerActionButtons miniControllerActionButtons;

    /**
     * Polling loop. While the player is not IDLE, each tick copies the estimated position and
     * duration from the player and derives the percentage; 45000 ms of 180000 ms gives 25. In IDLE
     * all three fields drop to 0. The listener is notified and the runnable reposts itself one
     * second later on every tick, so it keeps running until leave removes it.
     */
    Runnable runnable = new Runnable() {
        public void run() {

            if (getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                // Without a MediaStatus the previous position and duration are kept, and the
                // percentage is recomputed from them.
                if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.getMediaStatus() != null) {
                    applicationStreamPositionTime = mRemoteMediaPlayer.getApproximateStreamPosition();
                    applicationStreamDurationTime = mRemoteMediaPlayer.getStreamDuration();
                }
                // A zero duration keeps the last percentage, instead of letting a division by zero
                // become an out-of-range value.
                if (0 < applicationStreamDurationTime) {
                    applicationStreamPositionPercentage = (int) ((((double) applicationStreamPositionTime / (double) applicationStreamDurationTime) * 100.0f));
                }
            } else {
                applicationStreamPositionTime = 0;
                applicationStreamDurationTime = 0;
                applicationStreamPositionPercentage = 0;
            }
            // The listener hears every tick, whether or not the values changed.
            if (mCastApplicationStreamUpdateListener != null) {
                mCastApplicationStreamUpdateListener.castApplicationStreamUpdated();
            }
            timerHandler.postDelayed(this, 1000);
        }
    };

    // Cache of Chromecast summary lookups keyed by application ID and content ID.
    private Map<Pair<String, String>, DataHandle> mChromecastSummaryCache = new HashMap<>();

    /**
     * Writes one JSON value into MediaMetadata under the same key, converted to the type that key
     * expects.
     */
    private interface ValueSetter {
        void set(JSONObject json, MediaMetadata mediaInfo, String key);
    }

    /**
     * Copies the JSON text; optString gives an empty string when the key is missing.
     */
    protected static final ValueSetter STRING_VALUE_SETTER = new ValueSetter() {
        @Override
        public void set(JSONObject json,
                        MediaMetadata mediaInfo,
                        String key) {
            mediaInfo.putString(key, json.optString(key));
        }
    };
    /**
     * optInt gives 0 when the value is missing or not numeric.
     */
    protected static final ValueSetter INTEGER_VALUE_SETTER = new ValueSetter() {
        @Override
        public void set(JSONObject json,
                        MediaMetadata mediaInfo,
                        String key) {
            mediaInfo.putInt(key, json.optInt(key));
        }
    };
    /**
     * optDouble gives NaN when the value is missing or not numeric.
     */
    protected static final ValueSetter DOUBLE_VALUE_SETTER = new ValueSetter() {
        @Override
        public void set(JSONObject json,
                        MediaMetadata mediaInfo,
                        String key) {
            mediaInfo.putDouble(key, json.optDouble(key));
        }
    };
    /**
     * Only the year is read. "2015" becomes January 1, 2015 in the default time zone, and text
     * after the year, as in "2015-06-01", is ignored by DateFormat.parse. An empty or unparseable
     * value is logged and the key is left unset.
     */
    protected static final ValueSetter DATE_VALUE_SETTER = new ValueSetter() {
        @Override
        public void set(JSONObject json,
                        MediaMetadata mediaInfo,
                        String key) {
            try {
                String dateString = json.optString(key);
                SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.US);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(dateString));
                mediaInfo.putDate(key, calendar);
            } catch (ParseException exception) {
                Log.e(TAG, exception.getMessage(), exception);
            }
        }
    };

    /**
     * The metadata keys that are accepted, each with its setter. setValue looks keys up here, so a
     * key absent from this map, such as KEY_ALBUM_TITLE, is logged and dropped when JSON metadata
     * is converted.
     */
    protected static final Map<String, ValueSetter> VALUE_SETTER_MAP = new HashMap<String, ValueSetter>() {
        {
            put(MediaMetadata.KEY_ALBUM_ARTIST, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_ARTIST, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_BROADCAST_DATE, DATE_VALUE_SETTER);
            put(MediaMetadata.KEY_COMPOSER, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_CREATION_DATE, DATE_VALUE_SETTER);
            put(MediaMetadata.KEY_DISC_NUMBER, INTEGER_VALUE_SETTER);
            put(MediaMetadata.KEY_EPISODE_NUMBER, INTEGER_VALUE_SETTER);
            put(MediaMetadata.KEY_HEIGHT, INTEGER_VALUE_SETTER);
            put(MediaMetadata.KEY_LOCATION_LATITUDE, DOUBLE_VALUE_SETTER);
            put(MediaMetadata.KEY_LOCATION_LONGITUDE, DOUBLE_VALUE_SETTER);
            put(MediaMetadata.KEY_LOCATION_NAME, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_RELEASE_DATE, DATE_VALUE_SETTER);
            put(MediaMetadata.KEY_SEASON_NUMBER, INTEGER_VALUE_SETTER);
            put(MediaMetadata.KEY_SERIES_TITLE, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_STUDIO, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_SUBTITLE, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_TITLE, STRING_VALUE_SETTER);
            put(MediaMetadata.KEY_TRACK_NUMBER, INTEGER_VALUE_SETTER);
            put(MediaMetadata.KEY_WIDTH, INTEGER_VALUE_SETTER);
        }
    };

    /**
     * Only the standard media namespace is registered. When receiver app info is given, its
     * application id is taken and its name is used as the application name, mini-remote subtitle
     * and remote subtitle. With null info these stay unset until setApplicationMetadata fills the
     * blanks.
     */
    public RemoteMediaPlayerCastApplication(GoogleCastableDevice device,
                                            ContentProviderModel castReceiverAppInfo) {
        super(device);
        mCastReceiverAppInfo = castReceiverAppInfo;
        List<String> namespaces = new ArrayList<String>() {
            {
                add(GOOGLE_CAST_NAMESPACE);
            }
        };
        if (mCastReceiverAppInfo != null) {
            setApplicationId(mCastReceiverAppInfo.getApplicationId());
            setApplicationName(mCastReceiverAppInfo.getApplicationName());
            setMiniRemoteSubtitle(mCastReceiverAppInfo.getApplicationName());
            setRemoteSubtitle(mCastReceiverAppInfo.getApplicationName());
        }
        mNamespaces = namespaces;

    }

    /**
     * Decides whether a late summary image may be queued. It may be when no content is current,
     * when the lookup recorded an empty content id, or when the recorded id still matches the
     * current one. A result for content the receiver has since moved away from is therefore
     * dropped.
     */
    private boolean canAddImageToPriorityQueue(String failedContentId) {
        return getContentId() == null || !StringUtils.isNotEmpty(failedContentId) || getContentId().equals(failedContentId);
    }

    /**
     * Reports whether the receiver's media differs from the content already shown, so stale images
     * can be cleared. When the metadata has images, a differing non-empty current title or content
     * id counts as a switch. Without images, only a differing content id does. Empty current
     * values never count, and null metadata gives false.
     */
    private boolean isContentSwitched(MediaInfo mediaInfo) {
        MediaMetadata mediaMetadata = mediaInfo.getMetadata();
        if (mediaMetadata != null) {
            if (mediaMetadata.getImages()
                             .size() > 0) {
                if (StringUtils.isNotEmpty(getContentTitle()) && !getContentTitle().equals(getTitleFromMediaInfo(mediaInfo))) {
                    return true;
                }
                if (StringUtils.isNotEmpty(getContentId()) && !getContentId().equals(mediaInfo.getContentId())) {
                    return true;
                }

            } else if (StringUtils.isNotEmpty(getContentId()) && !getContentId().equals(mediaInfo.getContentId()) &&
                       (!mediaMetadata.hasImages() ||
                        mediaMetadata.getImages()
                                     .size() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refresh of everything derived from the receiver's MediaInfo, run on every status and
     * metadata update. The content id and metadata title are applied at once, and the first
     * metadata image is queued at priority 0. When both an application id and a content id are
     * known, a summary lookup keyed by that pair follows. Otherwise only a null or empty title is
     * replaced by the empty string.
     */
    private void processMediaInfo() {
        if (mRemoteMediaPlayer != null) {
            MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
            if (mediaInfo != null) {
                // First see if we should start clear images if there is a new content Id
                if (isContentSwitched(mediaInfo)) {
                    clearContentImageUri();
                }

                // The content id is overwritten with the receiver's value on every update.
                setContentId(mediaInfo.getContentId());

                String metadataContentTitle = getTitleFromMediaInfo(mediaInfo);
                boolean haveMetadataContentTitle = !TextUtils.isEmpty(metadataContentTitle);
                if (haveMetadataContentTitle) {
                    setContentTitle(metadataContentTitle);
                }

                if (mediaInfo.getMetadata() != null &&
                    mediaInfo.getMetadata()
                             .getImages().size() > 0) {
                    // The image the receiver reports is stamped with priority 0 and the current
                    // time; the summary image further down uses priority 1.
                    addContentImageUri(new UriPriorityObject(0,
                                                             mediaInfo.getMetadata()
                                                                      .getImages()
                                                                      .get(0)
                                                                      .getUrl(),
                                                             System.currentTimeMillis()));
                }

                final String castApplicationId = getApplicationId();

                final String mediaInfoId = getContentId();
                if (TextUtils.isEmpty(castApplicationId) || TextUtils.isEmpty(mediaInfoId)) {
                    if (TextUtils.isEmpty(getContentTitle())) {
                        setContentTitle("");
                    }
                } else {
                    final List<Object> params = new ArrayList<>();
                    params.add(castApplicationId);

                    // Double quotes in the content id are backslash-escaped before the id is used
                    // as a lookup parameter and as part of the cache key; a"b becomes a\"b.
                    String mediaInfoIdFixed = mediaInfoId.replace("\"", "\\\"");

                    params.add(mediaInfoIdFixed);

                    // The lookup callback records, through init, the content id that was current
                    // at request time. The success path uses it with canAddImageToPriorityQueue to
                    // tell whether the receiver has moved on before the result arrived.
                    final Callback<DataHandle> callback = new Callback<DataHandle>() {
                        private String originalContentId;

                        @Override
                        public void failure() {
                            Log.e(TAG, "Reverse Chromecast Lookup Failed.");
                        }

                        public Callback<DataHandle> init(String originalContentId) {
                            this.originalContentId = originalContentId;
                            return this;
                        }

                        @Override
                        public void success(DataHandle dataHandle) {
                            // The handle may first need expanding, and only the expanded handle's
                            // data frame is examined.
                            DataHandle.expandIfNecessary(dataHandle, new Callback<DataHandle>() {
                                @Override
                                public void failure() {
                                    Log.e(TAG, "Reverse Chromecast Lookup Failed.");
                                }

                                @Override
                                public void success(DataHandle dataHandle) {
                                    if (dataHandle != null && dataHandle.getDataFrame() != null) {
                                        SimpleSummaryDM simpleSummaryDM = null;
                                        // Only OttSummary or SimpleSummary data is used, and both
                                        // are read as SimpleSummaryDM. Any other type leaves the
                                        // title, image and click listener unchanged.
                                        if (dataHandle.getDataFrame()
                                                      .getData()
                                                      .isOfType(TypeId.OttSummary) ||
                                            dataHandle.getDataFrame()
                                                      .getData()
                                                      .isOfType(TypeId.SimpleSummary)) {
                                            simpleSummaryDM = (SimpleSummaryDM) dataHandle.getDataFrame()
                                                                                          .getData();
                                        }
                                        if (simpleSummaryDM != null) {
                                            final String simpleTitle = simpleSummaryDM.getTitle();
                                            // The summary title is only a fallback. It is applied
                                            // when the receiver's metadata supplied no title for
                                            // this update.
                                            if (!haveMetadataContentTitle &&
                                                !TextUtils.isEmpty(simpleTitle)) {
                                                setContentTitle(simpleTitle);
                                            }

                                            // Asks the summary for a 200 by 200 image URL; an
                                            // empty URL queues nothing.
                                            final String url = simpleSummaryDM.getImageUrl(200, 200);
                                            if (canAddImageToPriorityQueue(originalContentId) &&
                                                StringUtils.isNotEmpty(url)) {
                                                addContentImageUri(new UriPriorityObject(1,
                                                                                         Uri.parse(url),
                                                                                         System.currentTimeMillis()));
                                            }

                                            final Intent intent;

                                            // The click listener is replaced on every successful
                                            // summary. It opens the pivot intent when the summary
                                            // has a pivot handle and an intent can be built, and
                                            // is null otherwise, which clears any earlier target.
                                            View.OnClickListener onClickListener = null;

                                            if (simpleSummaryDM.getPivotHandle() != null) {
                                                intent = PivotHandlerUtil.getPivotIntent(AppContext.get()
                                                                                                     .getContext(),
                                                                                           simpleSummaryDM.getPivotHandle(),
                                                                                           simpleSummaryDM,
                                                                                           simpleSummaryDM.getPivotHandle()
                                                                                                          .getViewContext());
                                                if (intent != null) {
                                                    onClickListener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            v.getContext()
                                                             .startActivity(intent);
                                                        }
                                                    };
                                                }
                                            }

                                            setContentMetadataOnClickListener(onClickListener);
                                        }
                                    }
                                }
                            });
                        }

                    }.init(String.valueOf(getContentId()));

                    // Summaries are cached per application id and escaped content id, because this
                    // refresh runs on every status update. playContent clears the cache when new
                    // content starts. A cache hit calls success synchronously.
                    final Pair<String, String> cacheKey = new Pair<>(castApplicationId, mediaInfoIdFixed);
                    if (mChromecastSummaryCache.containsKey(cacheKey)) {
                        callback.success(mChromecastSummaryCache.get(cacheKey));
                    } else {
                        NamedDataHandle.ChromecastDataHandleTemplate.getDataHandle(params,
                                                                                   new Callback<DataHandle>() {
                                                                                       @Override
                                                                                       public void failure() {
                                                                                           callback.failure();
                                                                                       }

                                                                                       @Override
                                                                                       public void success(DataHandle dataHandle) {
                                                                                           // Only successful lookups are cached, so a failed
                                                                                           // lookup is tried again on the next update.
                                                                                           mChromecastSummaryCache.put(cacheKey,
                                                                                                                       dataHandle);
                                                                                           callback.success(dataHandle);
                                                                                       }
                                                                                   });
                    }
                }
            }
        } else {
            // Clear the content id
            setContentId(null);
        }
    }

    /**
     * Both listener slots are set together. join passes this object, and leave passes null so that
     * no updates arrive after leaving.
     */
    private void setRemoteMediaPlayerListeners(OnStatusUpdatedListener statusUpdatedListener,
                                               OnMetadataUpdatedListener metadataUpdatedListener) {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setOnStatusUpdatedListener(statusUpdatedListener);
            mRemoteMediaPlayer.setOnMetadataUpdatedListener(metadataUpdatedListener);
        }
    }

    public ContentProviderModel getCastReceiverAppInfo() {
        return mCastReceiverAppInfo;
    }

    /**
     * Builds the MediaInfo to load from the play info's cast data. Custom data and metadata are
     * parsed from JSON strings, each metadata key goes through setValue, and an image URL is added
     * as a WebImage; metadata of the given media type is created if none came from JSON. The
     * device builds the final MediaInfo. Any exception, such as malformed JSON, gives null.
     */
    protected MediaInfo getMediaInfo() {
        ChromecastInfoDM chromecastInfoDM = mProgramFormatPlayInfo.getChromecastInfo();
        // Without cast data there is nothing to load, and null is returned.
        if (chromecastInfoDM != null) {
            try {
                String customDataString = chromecastInfoDM.getCustomData();
                JSONObject customData = !TextUtils.isEmpty(customDataString) ? new JSONObject(customDataString) : null;
                String mediaMetadataString = chromecastInfoDM.getMediaMetadataJson();
                MediaMetadata metadata = null;
                if (!TextUtils.isEmpty(mediaMetadataString)) {
                    JSONObject mediaMetadata = new JSONObject(mediaMetadataString);
                    metadata = new MediaMetadata(chromecastInfoDM.getMediaTypeId());
                    Iterator<String> keys = mediaMetadata.keys();
                    while (keys.hasNext()) {
                        setValue(mediaMetadata, metadata, keys.next());
                    }
                }
                String mediaImageUri = chromecastInfoDM.getImageUrl();
                if (!TextUtils.isEmpty(mediaImageUri)) {
                    if (metadata == null) {
                        metadata = new MediaMetadata(chromecastInfoDM.getMediaTypeId());
                    }
                    metadata.addImage(new WebImage(Uri.parse(mediaImageUri)));
                }
                return mCastableDevice.buildMediaInfo(chromecastInfoDM.getContentId(),
                                                      chromecastInfoDM.getContentType(),
                                                      chromecastInfoDM.getDurationMs(),
                                                      chromecastInfoDM.getStreamTypeId(),
                                                      metadata,
                                                      customData);
            } catch (Exception e) {
                Log.e(TAG, "Error creating media info", e);
            }
        }
        return null;
    }

    public MiniControllerActionButtons getMiniControllerActionButtons() {
        return miniControllerActionButtons;

    }

    /**
     * Created lazily and then reused, so every caller shares one handler object and its caption
     * dialog.
     */
    @Override
    public PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        if (mPlayerControlButtons == null) {
            mPlayerControlButtons = new RemoteMediaPlayerButtonActions();
        }
        return mPlayerControlButtons;
    }

    /**
     * Music tracks are titled "artist - title"; artist "Band" with title "Song" gives "Band -
     * Song". The artist falls back to the album artist when the artist is missing or blank, and
     * with no title key the artist alone is returned. Other media take the first key present in
     * the order artist, title, album title, album artist, subtitle, so an artist value wins over a
     * title. Null is returned when nothing applies.
     */
    protected String getTitleFromMediaInfo(MediaInfo mediaInfo) {
        String title = null;
        if (mediaInfo != null) {
            MediaMetadata metadata = mediaInfo.getMetadata();
            if (metadata != null) {
                if (metadata.getMediaType() == MediaMetadata.MEDIA_TYPE_MUSIC_TRACK) {
                    String artist = metadata.containsKey(MediaMetadata.KEY_ARTIST) ? metadata.getString(MediaMetadata.KEY_ARTIST)
                                                                                                      .trim()
                                                                                   : null;
                    if (TextUtils.isEmpty(artist)) {
                        artist = metadata.containsKey(MediaMetadata.KEY_ALBUM_ARTIST) ? metadata.getString(MediaMetadata.KEY_ALBUM_ARTIST)
                                                                                                         .trim()
                                                                                      : artist;
                    }

                    title = artist;
                    if (metadata.containsKey(MediaMetadata.KEY_TITLE)) {
                        title = metadata.getString(MediaMetadata.KEY_TITLE)
                                        .trim();

                        if (!TextUtils.isEmpty(artist)) {
                            title = String.format("%s - %s", artist, title);
                        }
                    }
                } else {
                    String[] titleProvidingKeys = new String[] { MediaMetadata.KEY_ARTIST,
                                                                 MediaMetadata.KEY_TITLE,
                                                                 MediaMetadata.KEY_ALBUM_TITLE,
                                                                 MediaMetadata.KEY_ALBUM_ARTIST,
                                                                 MediaMetadata.KEY_SUBTITLE };
                    for (String key : titleProvidingKeys) {
                        if (metadata.containsKey(key)) {
                            title = metadata.getString(key)
                                            .trim();
                            break;
                        }
                    }
                }
            }
        }
        return title;
    }

    /**
     * Fetches the user and passes the user's anonymous token to the callback as the tracking id. A
     * failed user lookup reaches the callback as failure().
     */
    protected void getTrackingId(final Callback Callback) {
        User.getUser(new Callback<User>() {
            @Override
            public void failure() {
                if (Callback != null) {
                    Callback.failure();
                }
            }

            @Override
            public void success(User results) {
                if (Callback != null) {
                    Callback.success(results.getAnonymousToken());
                }
            }
        });
    }

    /**
     * Always true: the duration comes from the receiver's status through the polling runnable.
     */
    @Override
    public boolean hasStreamDuration() {
        return true;
    }

    /**
     * Order of steps: base join, then progress and state reset to UNKNOWN, then listener
     * registration. Next, each namespace's messages are routed to the player and a status request
     * is sent with this object as its callback, so a successful reply triggers a full refresh.
     * Polling starts last. Each call posts the runnable, and leave removes it.
     */
    @Override
    public void join() {
        super.join();
        Logger.get()
              .forClass(RemoteMediaPlayerCastApplication.class)
              .tag("Cast_Tracker")
              .message("Executing Join for device %s ,cast Application name %s",
                       mCastableDevice != null ? mCastableDevice.getFriendlyName()
                                                              : "",
                       getApplicationName())
              .log();

        applicationStreamPositionPercentage = 0;
        setPlayerState(MediaStatus.PLAYER_STATE_UNKNOWN);
        setRemoteMediaPlayerListeners(this, this);
        for (String namespace : mNamespaces) {
            mCastableDevice.setMessageReceivedCallbacks(namespace,
                                                        mRemoteMediaPlayer);
            Logger.get()
                  .forClass(RemoteMediaPlayerCastApplication.class)
                  .tag("Cast_Tracker")
                  .message("Executing setMessageReceivedCallbacks-[%s] for device %s ,cast Application name %s",
                           namespace,
                           mCastableDevice != null ? mCastableDevice.getFriendlyName()
                                                                  : "",
                           getApplicationName())
                  .log();
        }
        requestRemoteMediaPlayerStatus(this);
        // The first tick runs after 2 s; later ticks are one second apart.
        timerHandler.postDelayed(runnable, 2000);
    }

    /**
     * Reverses join: namespace callbacks are removed, listeners cleared and polling stopped. The
     * cached stream fields keep their last values.
     */
    @Override
    public void leave() {
        super.leave();
        Logger.get()
              .forClass(RemoteMediaPlayerCastApplication.class)
              .tag("Cast_Tracker")
              .message("Executing leave for device %s ,cast Application name %s",
                       mCastableDevice != null ? mCastableDevice.getFriendlyName()
                                                              : "",
                       getApplicationName())
              .log();

        for (String namespace : mNamespaces) {
            mCastableDevice.removeMessageReceivedCallbacks(namespace);
            Logger.get()
                  .forClass(RemoteMediaPlayerCastApplication.class)
                  .tag("Cast_Tracker")
                  .message("Executing removeMessageReceivedCallbacks-[%s] for device %s ,cast Application name %s",
                           namespace,
                           mCastableDevice != null ? mCastableDevice.getFriendlyName()
                                                                  : "",
                           getApplicationName())
                  .log();
        }
        setRemoteMediaPlayerListeners(null, null);
        timerHandler.removeCallbacks(runnable);

    }

    /**
     * Loads without request-level custom data.
     */
    @Override
    public void loadMedia(MediaInfo mediaInfo,
                          final MediaLoadCallback callback) {
        loadMedia(mediaInfo, null, callback);
    }

    /**
     * Adds the tracking id to the MediaInfo's custom data, then loads it with autoplay from
     * position 0. The one-element array lets the anonymous callback replace the MediaInfo while
     * the parameter stays final. If the tracking id cannot be fetched, the media is loaded
     * unchanged. The customData argument travels with the load request and is separate from the
     * MediaInfo's own custom data.
     */
    public void loadMedia(final MediaInfo mediaInfoParam,
                          final JSONObject customData,
                          final MediaLoadCallback callback) {
        final MediaInfo[] mediaInfo = new MediaInfo[] { mediaInfoParam };
        getTrackingId(new Callback<String>() {
            @Override
            public void failure() {
                Log.e(TAG, "Failed to get TrackingId for LoadMedia()");
                // This call resolves to the callback's own loadMedia(String), and its null id
                // skips the tracking data.
                loadMedia(null);
            }

            public void loadMedia(String trackingId) {

                if (!TextUtils.isEmpty(trackingId)) {

                    // Without custom data, a new MediaInfo is built that carries the content id,
                    // metadata, duration, content type and stream type plus the tracking object.
                    // With custom data, both tracking keys are added to the existing object in
                    // place. JSON errors are printed and the load goes ahead.
                    if (mediaInfo[0].getCustomData() == null) {
                        try {
                            JSONObject trackData = new JSONObject();
                            trackData.put("trackingId", trackingId);
                            trackData.put("GarraliaTrackingId", trackingId);
                            mediaInfo[0] = new MediaInfo.Builder(mediaInfo[0].getContentId()).setMetadata(mediaInfo[0].getMetadata())
                                                                                             .setStreamDuration(mediaInfo[0].getStreamDuration())
                                                                                             .setContentType(mediaInfo[0].getContentType())
                                                                                             .setStreamType(mediaInfo[0].getStreamType())
                                                                                             .setCustomData(trackData)
                                                                                             .build();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mediaInfo[0].getCustomData()
                                        .put("trackingId", trackingId);
                            mediaInfo[0].getCustomData()
                                        .put("GarraliaTrackingId", trackingId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
                // The load result is awaited for up to 10 s. Failures other than a timeout report
                // the status message, and success is reported directly. When callback is null the
                // result is ignored.
                if (mCastableDevice.hasGoogleApiClient() && mCastableDevice.getGoogleApiClient()
                                                                           .isConnected()) {
                    mRemoteMediaPlayer.load(mCastableDevice.getGoogleApiClient(),
                                            mediaInfo[0],
                                            true,
                                            0L,
                                            customData)
                                      .setResultCallback(new ResultCallback<MediaChannelResult>() {
                                          @Override
                                          public void onResult(MediaChannelResult mediaChannelResult) {
                                              if (mediaChannelResult != null && callback != null) {
                                                  final Status status = mediaChannelResult.getStatus();
                                                  if (!status.isSuccess()) {
                                                      // A timeout is not treated as failure. A fresh
                                                      // status request decides instead, reporting success
                                                      // if that request succeeds.
                                                      if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                                                          requestRemoteMediaPlayerStatus(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                                              @Override
                                                              public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                                                  if (mediaChannelResult != null && callback != null) {
                                                                      Status status = mediaChannelResult.getStatus();
                                                                      if (!status.isSuccess()) {
                                                                          callback.onRemoteMediaLoadError(status.toString());
                                                                      } else {
                                                                          callback.onRemoteMediaLoadSuccess();
                                                                      }
                                                                  }
                                                              }
                                                          });
                                                      } else {
                                                          callback.onRemoteMediaLoadError(mediaChannelResult.getStatus()
                                                                                                            .getStatusMessage());
                                                      }
                                                  } else {
                                                      callback.onRemoteMediaLoadSuccess();
                                                  }

                                              }
                                          }
                                      },
                                               10,
                                               TimeUnit.SECONDS);
                } else if (callback != null) {
                    // Without a connected client no load is attempted and the caller gets an error
                    // at once.
                    callback.onRemoteMediaLoadError("Google API Client is not connected");
                }

            }

            @Override
            public void success(String trackingId) {
                loadMedia(trackingId);
            }
        });

    }

    /**
     * Pause, play and stop do not observe their results. The state change reaches the UI through
     * the next status update.
     */
    public void mediaPause() {
        if (mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient() && mCastableDevice.getGoogleApiClient()
                                                                                                 .isConnected()) {
            mRemoteMediaPlayer.pause(mCastableDevice.getGoogleApiClient());
        }
    }

    public void mediaPlay() {
        if (mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient() && mCastableDevice.getGoogleApiClient()
                                                                                                .isConnected()) {
            mRemoteMediaPlayer.play(mCastableDevice.getGoogleApiClient());
        }
    }

    /**
     * Central seek path. It refuses while another seek is marked in progress, while disconnected,
     * or while the player state is UNKNOWN or IDLE, and a refused call never invokes callback.
     * Whichever comes first, the result or the 500 ms timeout, clears mIsSeeking and is then
     * forwarded.
     */
    protected void mediaSeek(long seekTo,
                             final ResultCallback<MediaChannelResult> callback) {
        if (!mIsSeeking && mCastableDevice.hasGoogleApiClient() && mCastableDevice.getGoogleApiClient()
                                                                                  .isConnected()
            && mRemoteMediaPlayer != null && getPlayerState() != MediaStatus.PLAYER_STATE_UNKNOWN && getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
            // Set before sending, so that a second call arriving before the result is rejected.
            mIsSeeking = true;
            mRemoteMediaPlayer.seek(mCastableDevice.getGoogleApiClient(), seekTo)
                              .setResultCallback(new ResultCallback<MediaChannelResult>() {
                                  @Override
                                  public void onResult(MediaChannelResult mediaChannelResult) {
                                      mIsSeeking = false;
                                      if (callback != null) {
                                          callback.onResult(mediaChannelResult);
                                      }
                                  }
                              },
                                                 500,
                                                 TimeUnit.MILLISECONDS);
        }
    }

    public void mediaStop() {
        if (mRemoteMediaPlayer != null && mCastableDevice.hasGoogleApiClient() && mCastableDevice.getGoogleApiClient()
                                                                                                 .isConnected()) {
            mRemoteMediaPlayer.stop(mCastableDevice.getGoogleApiClient());
        }
    }

    /**
     * Shared refresh for status and metadata events. It applies the MediaInfo, rebuilds the
     * mini-controller buttons, copies the player state (UNKNOWN when there is no status) and sets
     * the inherited mCastApplicationUpdated flag.
     */
    @Override
    public void onMetadataUpdated() {
        if (mRemoteMediaPlayer != null) {
            processMediaInfo();
            setUpMiniControllerActionButtons();
            if (mRemoteMediaPlayer.getMediaStatus() != null) {
                setPlayerState(mRemoteMediaPlayer.getMediaStatus()
                                                 .getPlayerState());
            } else {
                setPlayerState(MediaStatus.PLAYER_STATE_UNKNOWN);
            }
        } else {
            setPlayerState(MediaStatus.PLAYER_STATE_UNKNOWN);
        }
        mCastApplicationUpdated = true;
    }

    /**
     * Callback for status requests made with this object. Only a successful result refreshes; a
     * failed or timed-out one is ignored.
     */
    @Override
    public void onResult(MediaChannelResult result) {
        if (result.getStatus() != null && result.getStatus()
                                                .isSuccess()) {
            onStatusUpdated();
        }
    }

    /**
     * Status pushes take the same path as metadata pushes, so both run the full refresh.
     */
    @Override
    public void onStatusUpdated() {
        onMetadataUpdated();
    }

    /**
     * Starts content unless the receiver already has it. An entitlement content id equal to the
     * current content id, ignoring case, skips loading and reports success directly. Otherwise the
     * play info is stored, the content id is set ahead of the receiver's status, and the
     * one-argument playContent overload is called. Its wrapping callback performs a user check-in
     * on success before passing the outcome on. A null play info does nothing and never calls
     * back.
     */
    @Override
    public void playContent(final ProgramFormatPlayInfo programFormatPlayInfo,
                            final MediaLoadCallback callback) {
        Log.d(TAG, "playChromecastInfo");
        if (programFormatPlayInfo != null) {
            boolean mediaPlay = true;
            if (getContentId() != null && programFormatPlayInfo.getEntitlementContentId() != null &&
                getContentId().equalsIgnoreCase(programFormatPlayInfo.getEntitlementContentId())) {
                mediaPlay = false;
            }

            if (mediaPlay) {
                mProgramFormatPlayInfo = programFormatPlayInfo;
                setContentId(mProgramFormatPlayInfo.getEntitlementContentId());
                // Cleared so that summaries looked up for the previous content are fetched again
                // rather than reused.
                mChromecastSummaryCache.clear();
                playContent(new MediaLoadCallback() {
                    @Override
                    public void onRemoteMediaLoadError(String reason) {
                        if (callback != null) {
                            callback.onRemoteMediaLoadError(reason);
                        }

                    }

                    @Override
                    public void onRemoteMediaLoadSuccess() {
                        Logger.get()
                              .tag("RemoteAnimation")
                              .message("onRemoteMediaLoadSuccess")
                              .log();
                        // The check-in uses the stored play info's program format id and runs
                        // before the caller hears of success.
                        UserCheckin.performUserCheckin(mProgramFormatPlayInfo.getProgramFormatId());
                        if (callback != null) {
                            callback.onRemoteMediaLoadSuccess();
                        }

                    }
                });

            } else if (callback != null) {
                Logger.get()
                      .tag("RemoteAnimation")
                      .message("onRemoteMediaLoadSuccess")
                      .log();
                callback.onRemoteMediaLoadSuccess();
            }
        }
    }

    /**
     * Asks the receiver for status and waits up to 2 s. When disconnected, no request is made and
     * the callback is never called.
     */
    protected final void requestRemoteMediaPlayerStatus(ResultCallback<MediaChannelResult> resultCallback) {
        if (mRemoteMediaPlayer != null && mCastableDevice != null && mCastableDevice.hasGoogleApiClient()
            && mCastableDevice.getGoogleApiClient()
                              .isConnected()) {
            mRemoteMediaPlayer.requestStatus(mCastableDevice.getGoogleApiClient())
                              .setResultCallback(resultCallback,
                                                 2000,
                                                 TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void requestStatus() {
        requestRemoteMediaPlayerStatus(this);
    }

    /**
     * Receiver app info takes precedence: its name and 200 by 200 icon are applied, and its launch
     * intent, fetched asynchronously, becomes the icon's click target. Without app info the icon
     * URL is cleared. The metadata name then fills only an empty application name, mini-remote
     * subtitle or remote subtitle.
     */
    @Override
    public void setApplicationMetadata(ApplicationMetadata applicationMetadata) {
        super.setApplicationMetadata(applicationMetadata);
        if (mCastReceiverAppInfo != null) {
            setApplicationName(mCastReceiverAppInfo.getApplicationName());
            setApplicationIconImageUrl(mCastReceiverAppInfo.getIconImageUrl(200,
                                                                            200));
            mCastReceiverAppInfo.getLaunchIntent(new ResultCallback2<Intent>() {
                @Override
                public void callback(final Intent launchIntent) {
                    View.OnClickListener onClickListener = null;

                    if (launchIntent != null) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // isLaunchEnabled is checked at click time, so a listener set
                                // earlier follows later changes. A missing target activity is
                                // logged instead of crashing.
                                if (mCastReceiverAppInfo.isLaunchEnabled()) {
                                    try {
                                        view.getContext()
                                            .startActivity(launchIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.get()
                                              .message("Failed to start partner activity")
                                              .tag(TAG)
                                              .throwable(e)
                                              .error();
                                    }
                                }
                            }
                        };
                    }
                    setApplicationIconOnClickListener(onClickListener);
                }
            });
        } else {
            setApplicationIconImageUrl(null);
        }
        // Values already set from receiver app info are never overwritten here.
        if (applicationMetadata != null) {
            if (TextUtils.isEmpty(getApplicationName())) {
                setApplicationName(applicationMetadata.getName());
            }
            if (TextUtils.isEmpty(getMiniRemoteSubtitle())) {
                setMiniRemoteSubtitle(applicationMetadata.getName());
            }
            if (TextUtils.isEmpty(getRemoteSubtitle())) {
                setRemoteSubtitle(applicationMetadata.getName());
            }
        }

    }

    /**
     * Holds one listener at a time. A new listener replaces the old one, and passing null stops
     * notifications from the polling runnable.
     */
    @Override
    public final void setStreamUpdateCallback(CastApplicationListener castApplicationStreamUpdateCallback) {
        if (mCastApplicationStreamUpdateListener != castApplicationStreamUpdateCallback) {
            mCastApplicationStreamUpdateListener = castApplicationStreamUpdateCallback;
        }
    }

    /**
     * Builds a single play/pause toggle whose action and icon read MediaStatus at the moment they
     * are used. PLAYING pauses and shows the pause icon, and PAUSED plays and shows the play icon.
     * Other states do nothing on click and return drawable id 0.
     */
    protected void setUpMiniControllerActionButtons() {
        miniControllerActionButtons = new MiniControllerActionButtonsImpl() {
            public MiniControllerButton getActionButton() {
                return new MiniControllerButton() {
                    public MiniControllerClickListener getClickListener() {

                        return new MiniControllerClickListener() {

                            public void onClick(View v) {

                                if (mRemoteMediaPlayer != null) {
                                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                                    if (mediaStatus != null) {
                                        switch (mediaStatus.getPlayerState()) {
                                        case MediaStatus.PLAYER_STATE_PLAYING:
                                            mediaPause();
                                            break;

                                        case MediaStatus.PLAYER_STATE_PAUSED:
                                            mediaPlay();
                                            break;
                                        default:
                                            break;

                                        }
                                    }
                                }
                            }

                        };
                    }

                    public int getDrawableResource() {

                        int id = 0;
                        if (mRemoteMediaPlayer != null) {
                            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                            if (mediaStatus != null) {
                                switch (mediaStatus.getPlayerState()) {
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    id = com.garralia.vue.core.R.drawable.ic_media_pause_dark;
                                    break;

                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    id = com.garralia.vue.core.R.drawable.ic_media_play_dark;
                                    break;
                                default:
                                    break;

                                }

                            }
                        }
                        return id;
                    }
                };
            }
        };
    }

    /**
     * Converts one JSON metadata entry through VALUE_SETTER_MAP. Unknown keys and setter
     * exceptions are logged as warnings and skipped, so one bad value never stops the remaining
     * keys in the loop in getMediaInfo.
     */
    protected void setValue(JSONObject json,
                            MediaMetadata mediaMetadata,
                            String key) {
        ValueSetter valueSetter = VALUE_SETTER_MAP.get(key);
        if (valueSetter == null) {
            Log.w(TAG, key + " is not a valid MediaMetadata key");
        } else {
            try {
                valueSetter.set(json, mediaMetadata, key);
            } catch (Exception exception) {
                Log.w(TAG, key + " has an issue", exception);
            }
        }
    }

    /**
     * Returns cached values from the polling runnable or the latest seekMedia. They are 0 before
     * the first poll that finds media, and again after an IDLE state.
     */
    @Override
    public long streamDurationTime() {
        return applicationStreamDurationTime;
    }

    @Override
    public int streamPositionPercentage() {
        return applicationStreamPositionPercentage;
    }

    @Override
    public long streamPositionTime() {
        return applicationStreamPositionTime;
    }
}

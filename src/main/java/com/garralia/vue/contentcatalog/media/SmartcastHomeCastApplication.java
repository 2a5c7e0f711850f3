/*
 * Tracks which HTML5 application the TV's home receiver is running and turns that into mini-remote
 * button availability and a localized subtitle. startPolling schedules a Handler runnable that
 * asks the device for its current application. Each successful reply stores the application type
 * and id, re-reads the metadata setting from AppConfig, and, when the "N<type>:A<id>" lookup key
 * changes, rebuilds the transport flag map and the subtitle. The button handlers read this shared
 * state: support queries check canShowTransportControls and the flag map, while actions forward
 * key codes to the device.
 */
package com.garralia.vue.contentcatalog.media;

import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;

import com.android.volley.VolleyError;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.PreferenceUtils;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.SmartCastMetadata;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.util.Callback;

import com.garralia.vue.core.events.ApplicationStreamUpdatedEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cast application for the Smartcast home.
 * Polls Smartcast to determine the Application type and ID that is currently active.  The transport controls and the
 * MiniRemote subtitle depend on the type and ID.
 */
public class SmartcastHomeCastApplication extends BaseUnknownCastApplication {

    /**
     * The receiver application id of the TV's home screen.
     */
    public static final String APPLICATION_ID = "0BBB4852";

    /**
     * Format for the key into the metadata JSON, with argument 1 as the application type and
     * argument 2 as the id: type 2 with id "7" gives "N2:A7", and the initial -1/"-1" gives
     * "N-1:A-1".
     */
    private final String transportControlLookupKeyTemplate = "N%1$s:A%2$s";

    // Consecutive polling errors; polling is retried while the count does not exceed REQUIRED_ERROR_COUNT.
    private int errorCount = 0;
    /**
     * With a limit of 3, errors one to three each schedule a retry and a fourth consecutive error
     * schedules nothing, so polling halts until stopPolling and then startPolling run again.
     */
    private static final int REQUIRED_ERROR_COUNT = 3;

    /**
     * Delay used only by the error callback before polling again; startPolling and each successful
     * reply use the one-second interval below.
     */
    public static final int SMARTCAST_APPLICATION_UPDATE_CHECK_ERROR_INTERVAL = 2000; //2000 milliseconds
    public static final int SMARTCAST_APPLICATION_UPDATE_CHECK_INTERVAL = 1000; //1000 milliseconds
    private static final String TITLE_JSON = "Title";
    private static final String TRANSPORT_CONTROL_JSON = "TransportControls";
    private static final String TRANSPORT_PLAY = "PLAY";
    private static final String TRANSPORT_PAUSE = "PAUSE";
    private static final String TRANSPORT_STOP = "STOP";
    private static final String TRANSPORT_FAST_FORWARD = "FASTFORWARD";
    private static final String TRANSPORT_FAST_REVERSE = "REWIND";

    /**
     * One availability flag per transport name, keyed by the five TRANSPORT_* constants; every
     * flag starts false, and only the metadata array for the current lookup key turns any of them
     * true.
     */
    final ArrayMap<String, Boolean> html5TransportControlStatusMap = new ArrayMap<>();

    /**
     * Type -1 and id "-1" mean no application is known yet, and the error callback restores them;
     * canShowTransportControls returns true for -1, but the flags stay false until metadata sets
     * them.
     */
    protected int html5ApplicationType = -1;
    protected String html5ApplicationId = "-1";
    private String sctvMetaDataAsJson;
    /**
     * Declared after the two fields above because Java runs field initializers in text order;
     * placed earlier it would format 0 and null into "N0:Anull". It holds the key the map and
     * subtitle were last built for, so rebuilding happens only when it changes.
     */
    private String transportControlLookupKey =  String.format( transportControlLookupKeyTemplate, html5ApplicationType, html5ApplicationId );
    private CastApplication.PlayerControlButtonHandlers playerControlButtons;


    /**
     * With an empty subtitle and an all-false map, every button reports unsupported until a poll
     * and the metadata lookup succeed.
     */
    public SmartcastHomeCastApplication(String applicationId, GoogleCastableDevice castableDevice) {
        super(applicationId, castableDevice);
        mMiniRemoteSubtitle = "";
        initTransportControlStatusMap();
    }

    /**
     * Returns the language part of the locale stored in the preferences, using en_US when none is stored.
     * @return language part of the current locale.
     */
    private String getCurrentLocale() {
        // Stored values look like "en_US"; only the part before the first underscore is returned,
        // so "en_US" gives "en" and "fr" comes back whole. The result selects the entry inside the
        // metadata "Title" object.
        String currentLanguage = PreferenceUtils.getString( AppContext.getInstance().getContext(), "key_locale" );
        if (StringUtils.isEmpty(currentLanguage)) {
            currentLanguage = "en_US";
        }
        String[] localeData = currentLanguage.split( "\\_" );
        // Covers inputs such as "_", which split into no parts at all; the method then returns an
        // empty language.
        if (localeData.length > 0) {
            return localeData[0];
        }
        return "";
    }

    /**
     * Returns the Smartcast transport control name for a remote key command.
     * @param keyCode standard remote key command
     * @return transport control key name of the key code, or an empty string
     */
    private String getTransportControlNameForKeyCommand(final int keyCode) {
        // Any key code other than the five mapped ones yields "", which is not a key in the status
        // map.
        String commandName = "";
        switch ( keyCode ) {
            case 54:
                commandName = TRANSPORT_PLAY;
                break;

            case 53:
                commandName = TRANSPORT_PAUSE;
                break;

            case 60:
                commandName = TRANSPORT_STOP;
                break;

            case 51:
                commandName = TRANSPORT_FAST_FORWARD;
                break;

            case 52:
                commandName = TRANSPORT_FAST_REVERSE;
                break;
        }
        return commandName;
    }

    /**
     * Sends the key command to the GarraliaDevice if it can be cast to one.
     * @param keyCode standard remote key command
     */
    private void handleKeyCommand(final int keyCode) {
        // Devices of any other type drop the command without notice, so the player actions do
        // nothing for them.
        if (mCastableDevice instanceof GarraliaDevice) {
            ((GarraliaDevice) mCastableDevice).handleKeyCommand( keyCode );
        }
    }

    private void initTransportControlStatusMap() {
        // Resetting all five keys to false means a control missing from the new metadata array
        // ends up false instead of keeping an earlier true.
        html5TransportControlStatusMap.clear();
        html5TransportControlStatusMap.put(TRANSPORT_PLAY, false);
        html5TransportControlStatusMap.put(TRANSPORT_PAUSE, false);
        html5TransportControlStatusMap.put(TRANSPORT_STOP, false);
        html5TransportControlStatusMap.put(TRANSPORT_FAST_FORWARD, false);
        html5TransportControlStatusMap.put(TRANSPORT_FAST_REVERSE, false);
    }

    /**
     * Returns if the transport is available for an HTML5 Smartcast Cast Application from the key command provided
     * Used to map the Google Cast standard button actions to the Smartcast transport controls.
     * @param keyCode standard remote key command
     * @return if the transport is available for an HTML5 Smartcast Cast Application, false otherwise.
     */
    private Boolean isTransportControlAvailableFromMetaData( int keyCode) {
        Boolean isAvailable = false;
        // When canShowTransportControls is false, every control reports unavailable whatever the
        // map holds; otherwise the result is the map flag for the control named by the key code.
        if (canShowTransportControls()) {

            String key = getTransportControlNameForKeyCommand(keyCode);
            isAvailable = html5TransportControlStatusMap.get(key);
        }
        return isAvailable;
    }

    /**
     * Loads the application metadata from the AppConfig and refreshes the transport controls and the MiniRemote
     * subtitle when the lookup key of the current application changes.
     */
    private void updateHTML5ApplicationTransportControlStatus(final GarraliaDevice device) {
        // request the meta data from the AppConfig
        AppConfig.getConfig(new Callback<AppConfig>() {
            @Override
            public void success(AppConfig config) {
                // A null config is ignored, so the stored metadata, key, map and subtitle stay as
                // they were.
                if (config != null) {
                    // Keep track of the latest MetaData JSON
                    sctvMetaDataAsJson =   config.getSetting( "SCTVApplicationMetadata" );
                    // Built from the type and id the latest poll stored; if it differs from the
                    // saved key, the running application changed since the map was last built.
                    final String currentLookupKey = String.format(transportControlLookupKeyTemplate, html5ApplicationType, html5ApplicationId );
                    if ( !currentLookupKey.equals( transportControlLookupKey )) {
                        Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                                .tag( "HTML5PLAYBACK" )
                                .message( "transportControlLookupKey Changed from %s to %s ", transportControlLookupKey, currentLookupKey ).log();
                        transportControlLookupKey = String.format(transportControlLookupKeyTemplate,
                                html5ApplicationType,
                                html5ApplicationId );
                        // The map is refreshed before the subtitle because
                        // updateMiniRemoteSubtitle may notify the update listener, and the flags
                        // must already match the new key by then.
                        updateTransportControlStatusMap();
                        updateMiniRemoteSubtitle();
                    }
                    // Posted after every successful config fetch while controls may show, even
                    // when the key did not change.
                    if (canShowTransportControls()) {
                        // Force update of MiniRemote Buttons and such..
                        AppContext.getInstance().getEventBus().post( new ApplicationStreamUpdatedEvent( device.getDeviceId() ));
                    }
                }
            }

            @Override
            public void failure() {
                  // Only the subtitle is cleared; the listener is not notified and the map keeps
                  // its flags.
                  mMiniRemoteSubtitle = "";
            }
        });
    }

    private void updateHTML5ApplicationType() {

        // Only GarraliaDevice can report the active application. With any other device, no poll runs
        // and none is rescheduled.
        if (mCastableDevice != null && mCastableDevice instanceof GarraliaDevice) {
            // Each poll sends the device's auth token and host address, and the JSON reply is
            // parsed with Gson into SmartCastMetadata.
            final GarraliaDevice device = (GarraliaDevice) mCastableDevice;
            device.requestCurrentSmartCastApplication(device.getAuthToken(), device.getHostAddress(), new ResponseListener<JSONObject>() {
                @Override
                public void success(JSONObject response) {
                    // Any successful reply resets the retry budget, so only consecutive errors
                    // count toward the limit.
                    errorCount = 0;
                    SmartCastMetadata metaDataInfo = AppContext.getInstance().getGson().fromJson(response.toString(),
                                                                                 SmartCastMetadata.class );

                    // Refresh the AppConfig metadata; notify the listener if the app type or app id changed
                    boolean shouldResetTransport = false;
                     // A null parse result ends the chain: there is no config refresh and no
                     // rescheduling, so polling stops until it is restarted.
                     if (metaDataInfo != null) {
                         String currentAppId = getSmartCastHTML5ApplicationId();
                         if ( metaDataInfo.getApplicationId() != null ) {
                             // The id is stored before the comparison, so the getter in the log
                             // line already returns the new id; a null id in the reply keeps the
                             // old one.
                             html5ApplicationId = metaDataInfo.getApplicationId();
                             if (!metaDataInfo.getApplicationId().equals( currentAppId )) {
                                 Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                                         .tag( "HTML5PLAYBACK" )
                                         .message( "HTML5 Application Id Changed from  %s to %s ",
                                                 currentAppId, getSmartCastHTML5ApplicationId() ).log();
                                 shouldResetTransport = true;
                             }
                         }

                        if (metaDataInfo.getApplicationType() != null) {
                            int currentAppType = getSmartCastHTML5ApplicationType();
                            // Follows the same order as the id: the saved type is read first, then
                            // overwritten, then compared, and a null type keeps the old value.
                            html5ApplicationType = metaDataInfo.getApplicationType();
                            if (currentAppType != metaDataInfo.getApplicationType()) {
                                Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                                        .tag( "HTML5PLAYBACK" )
                                        .message( "HTML5 Application NameSpace Changed from %d to %d ",
                                                currentAppType,
                                                getSmartCastHTML5ApplicationType() ).log();
                                shouldResetTransport = true;
                            }
                        }


                        // Runs on every successful poll, so the cached metadata string is
                        // refreshed each time, while the map and subtitle are rebuilt only when
                        // the lookup key differs.
                        updateHTML5ApplicationTransportControlStatus( device );

                        // Fires on a type or id change; a subtitle change sends its own
                        // notification from the config callback, so a single poll can notify more
                        // than once.
                        if (shouldResetTransport && mCastApplicationUpdateListener != null) {
                            // Let the remote know that status may have changed
                             mCastApplicationUpdateListener.castApplicationUpdated( SmartcastHomeCastApplication.this );
                        }

                        // stopPolling nulls both fields, so this check keeps a reply that arrives
                        // after it from scheduling another poll.
                        if ( mMetadataUpdateHandler != null && mMetadataUpdateRunnable != null ) {
                            mMetadataUpdateHandler.postDelayed( mMetadataUpdateRunnable, SMARTCAST_APPLICATION_UPDATE_CHECK_INTERVAL );
                        }
                    }
                }

                @Override
                public void error(VolleyError error, RestConstants.RestError restErrorType) {
                    // Resetting type, id and key to their defaults makes the next successful reply
                    // differ from "N-1:A-1" even for an unchanged application, so the map and
                    // subtitle get rebuilt.
                    html5ApplicationType = -1;
                    html5ApplicationId = "-1";
                    transportControlLookupKey = String.format(transportControlLookupKeyTemplate,
                            html5ApplicationType,
                            html5ApplicationId );
                    errorCount++;
                    // Example: errors one, two and three each post a retry two seconds later; the
                    // fourth raises errorCount to 4, posts nothing, and polling stops.
                    if ( errorCount <= REQUIRED_ERROR_COUNT && mMetadataUpdateHandler != null && mMetadataUpdateRunnable != null ) {
                        mMetadataUpdateHandler.postDelayed( mMetadataUpdateRunnable, SMARTCAST_APPLICATION_UPDATE_CHECK_ERROR_INTERVAL );
                    }
                }
            });
        }
    }

    private void updateMiniRemoteSubtitle() {

        // Both the key and the cached metadata must be non-empty; otherwise the subtitle is left
        // unchanged.
        if (StringUtils.isNotEmpty( transportControlLookupKey ) && StringUtils.isNotEmpty(sctvMetaDataAsJson)) {
            try{
                JSONObject infoAsJSON = new JSONObject(sctvMetaDataAsJson);
                // Example: key "N2:A7" with locale "en_US" reads metadata["N2:A7"]["Title"]["en"].
                // If the key, "Title" or the language entry is missing, a JSONException is thrown
                // and caught, and the old subtitle stays.
                JSONObject subInfo = infoAsJSON.getJSONObject( transportControlLookupKey );
                String newTitle = subInfo.getJSONObject(TITLE_JSON).getString(getCurrentLocale());
                // The listener is notified only when the text actually changes, so repeated config
                // fetches with the same title cause no updates.
                if (!mMiniRemoteSubtitle.equals( newTitle )) {
                    Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                            .tag("HTML5PLAYBACK")
                            .message("Mini Remote Title changed from %s to %s ", mMiniRemoteSubtitle, newTitle ).log();
                    mMiniRemoteSubtitle = newTitle;
                    if (mCastApplicationUpdateListener != null) {
                        mCastApplicationUpdateListener.castApplicationUpdated( SmartcastHomeCastApplication.this );
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the map of transport Controls with the availability of each control.
     */
    private void updateTransportControlStatusMap() {
        if (StringUtils.isNotEmpty( transportControlLookupKey ) && StringUtils.isNotEmpty(sctvMetaDataAsJson)) {
               try {
                    JSONObject infoAsJSON = new JSONObject(sctvMetaDataAsJson);
                    // A missing lookup key throws before initTransportControlStatusMap, so the
                    // previous key's flags remain; a missing TransportControls array throws after
                    // the reset, leaving every flag false.
                    JSONObject subInfo = infoAsJSON.getJSONObject( transportControlLookupKey );
                    initTransportControlStatusMap();
                    JSONArray supportedTransportControls = subInfo.getJSONArray(TRANSPORT_CONTROL_JSON);
                    for (int idx = 0; idx < supportedTransportControls.length(); idx++) {
                        // Each entry is compared as a string against the five names; unknown names
                        // are ignored, and duplicates set the same flag again.
                        String nextControl = supportedTransportControls.get(idx).toString();
                        if ( TRANSPORT_PLAY.equals(nextControl )) {
                            html5TransportControlStatusMap.put(TRANSPORT_PLAY, true);
                        }
                        if ( TRANSPORT_PAUSE.equals(nextControl )) {
                            html5TransportControlStatusMap.put(TRANSPORT_PAUSE, true);
                        }
                        if ( TRANSPORT_STOP.equals(nextControl )) {
                            html5TransportControlStatusMap.put(TRANSPORT_STOP, true);
                        }
                        if ( TRANSPORT_FAST_FORWARD.equals(nextControl )) {
                            html5TransportControlStatusMap.put(TRANSPORT_FAST_FORWARD, true);
                        }
                        if ( TRANSPORT_FAST_REVERSE.equals(nextControl )) {
                            html5TransportControlStatusMap.put(TRANSPORT_FAST_REVERSE, true);
                        }
                    }
               }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Type 1 never shows controls, type 2 shows them unless the id is "1", and every other type,
     * including the -1 default, shows them. A true result only opens the gate, since each control
     * still needs its map flag.
     */
    public boolean canShowTransportControls() {
        boolean canShow = false;
        switch (html5ApplicationType ) {
            case 1:
                canShow = false;
                break;

            case 2:
                canShow = !"1".equals( html5ApplicationId );
                break;

            default:
                canShow = true;
        }
        return canShow;
    }

    @Override
    public CastApplication.PlayerControlButtonHandlers getPlayerControlButtonHandlers() {
        // Created once and reused, so every call returns the same handler object.
        if (playerControlButtons == null) {
            playerControlButtons = new HTML5PlayerButtonActions();
        }
       return playerControlButtons;
    }

    public String getSmartCastHTML5ApplicationId() {
        return html5ApplicationId;
    }

    public int getSmartCastHTML5ApplicationType() {
        return html5ApplicationType;
    }

    @Override
    protected void stopPolling() {
        Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                .tag( "HTML5PLAYBACK" )
                .message( "Executing stopPolling for device %s ,cast Application ID %s",
                        (mCastableDevice != null) ? mCastableDevice.getFriendlyName() : "", getApplicationId() ).log();
        // removeCallbacks drops any queued poll. Nulling both fields lets startPolling build a
        // fresh pair and makes in-flight replies skip rescheduling, and resetting the count gives
        // the next start a full retry budget.
        if ( mMetadataUpdateHandler != null && mMetadataUpdateRunnable != null ) {
            mMetadataUpdateHandler.removeCallbacks( mMetadataUpdateRunnable );
        }
        mMetadataUpdateHandler = null;
        mMetadataUpdateRunnable = null;
        errorCount = 0;
    }

    @Override
    protected void startPolling() {

        Logger.getInstance().forClass( SmartcastHomeCastApplication.class )
                .tag( "HTML5PLAYBACK" )
                .message( "Executing startPolling for device %s ,cast Application ID %s",
                        (mCastableDevice != null) ? mCastableDevice.getFriendlyName() : "", getApplicationId() ).log();
        // Runs only when both fields are null, so calling it again while polling queues no second
        // runnable. The no-argument Handler binds to the calling thread's Looper, so the caller's
        // thread needs one, and polls then run on that thread.
        if ( mMetadataUpdateHandler == null && mMetadataUpdateRunnable == null ) {
            mMetadataUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateHTML5ApplicationType();
                }
            };

            mMetadataUpdateHandler = new Handler();
            mMetadataUpdateHandler.postDelayed( mMetadataUpdateRunnable, SMARTCAST_APPLICATION_UPDATE_CHECK_INTERVAL  );
        }
    }

    /**
     * Support queries reflect the latest polled state and metadata, changing whenever a poll
     * rebuilds the map; actions send the key command whether or not the control is reported
     * supported.
     */
    protected class HTML5PlayerButtonActions implements CastApplication.PlayerControlButtonHandlers {

        @Override
        public boolean isPlaySupported() {
            // TRANSPORT_PLAY
            return SmartcastHomeCastApplication.this.isTransportControlAvailableFromMetaData(54);
        }

        @Override
        public boolean isPauseSupported() {
            return SmartcastHomeCastApplication.this.isTransportControlAvailableFromMetaData( 53 );
        }

        @Override
        public boolean isStopSupported() {
            // TRANSPORT_STOP
            return SmartcastHomeCastApplication.this.isTransportControlAvailableFromMetaData( 60 );
        }

        @Override
        public boolean isSeekSupported() {
            // Seek counts as supported when either direction's flag is set, while each seek action
            // still sends its own key code.
            boolean seekForward =  SmartcastHomeCastApplication.this.isTransportControlAvailableFromMetaData(51);
            boolean seekBackward = SmartcastHomeCastApplication.this.isTransportControlAvailableFromMetaData(52);
            return seekForward || seekBackward;
        }

        /**
         * Captions are always reported unsupported, and selectClosedCaptions below does nothing.
         */
        public boolean isClosedCaptionsSupported() {
            return false;
        }

        @Override
        public void playAction() {
            // TRANSPORT_PLAY
            handleKeyCommand( 54 );
        }

        @Override
        public void pauseAction() {
            handleKeyCommand( 53 );
        }

        @Override
        public void stopAction() {
            // TRANSPORT_STOP
            handleKeyCommand( 60 );
        }

        @Override
        public void seekForwardAction() {
            // TRANSPORT_FAST_FORWARD
            handleKeyCommand(51);
        }

        @Override
        public void seekBackwardAction() {
            // TRANSPORT_FAST_REVERSE
            handleKeyCommand(52);
        }

        public void seekMedia(final int targetPositionMilliseconds, final int timeoutMilliseconds,
                              final ResultCallback2<Boolean> resultCallback) {
            //not supported
        }

        public void selectClosedCaptions(Context context) {
           //not supported
        }

        @Override
        public boolean isSeeking() {
            return false;
        }

    }
}

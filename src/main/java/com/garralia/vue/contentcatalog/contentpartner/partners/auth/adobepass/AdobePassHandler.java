/*
 * Drives a pay-TV provider sign-in through the Adobe Pass AccessEnabler library and reports the
 * outcome to a single caller-supplied callback. launchAuthentication or getSelectedProvider
 * records the callback and, once shared storage permission is present, runs doAuthentication,
 * which signs the requestor id and configures the library. The library's replies come back through
 * AdobeAccessEnablerDelegate as messages on handler, and each message's op_code picks an entry of
 * messageHandlers. Those handlers open the provider picker or the login page, whose results return
 * over the app event bus to eventBusListener and are fed back into the library. Token, status and
 * metadata replies update the shared flags, provider id and user id, then complete the callback,
 * which unregisters the listener and sets finished; logout loads the returned logout page into a
 * hidden WebView and completes logoutCallback when that page reaches its final URL.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.garralia.vue.analytics.models.AnalyticsEvent;
import com.garralia.vue.contentcatalog.activities.AdobeWebviewActivity;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.AdobePassAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.core.functional.optional.OptionalContext;
import com.garralia.vue.core.events.AdobeWebviewAuthEvent;
import com.garralia.vue.core.events.AlertEvent;
import com.garralia.vue.core.events.PermissionsRequestResponseEvent;
import com.garralia.vue.core.permissions.StorageUtils;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.core.util.crypto.CredentialCipher;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.launcher.R;
import com.garralia.vue.launcher.activities.ResultsHelperActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds the state of one sign-in attempt; the constructor registers eventBusListener straight
 * away, so an instance receives picker, permission and web view results as soon as it exists.
 */
public class AdobePassHandler {

    /**
     * Property keys for the analytics events built in handleSendTrackingData.
     */
    public static final String MVPD = "MVPD";
    public static final String ERROR = "ERROR";
    static final String TAG = AdobePassHandler.class.getSimpleName();
    /**
     * Set by launchAuthentication to a wrapper that unregisters eventBusListener and sets finished
     * before passing the response on; several handlers call it without a null check, so
     * launchAuthentication must have run before the library posts replies.
     */
    protected ResultCallback2<AdobePassAuthResponse> mAuthenticationCallback;
    /**
     * Set by logout and completed with true by logoutWebClientView when the logout page reaches
     * its final URL.
     */
    protected ResultCallback2<Boolean> logoutCallback;
    /**
     * Replaced by doAuthentication and checkAuthentication; replies only reach the handlers after
     * doAuthentication has set the delegate on it.
     */
    protected AccessEnabler mAccessEnabler;
    /**
     * Overwritten by the picker result, SELECTED_PROVIDER messages and tracking events;
     * getSelectedProvider reports it, and the provider error dialog shows it.
     */
    protected String selectedMvpdId;
    protected String mvpdDisplayName;
    /**
     * Each use goes through ifPresent, so UI and library work is skipped when no context is
     * available.
     */
    OptionalContext<Context> contextOptionalWeak;
    /**
     * Cleared once the library asks for the provider picker.
     */
    protected boolean isAutoLogin = true;
    private final AdobeAccessEnablerDelegate mDelegate;
    /**
     * When true and a content id was given, a successful sign-in passes that content id on instead
     * of the requestor id.
     */
    private final boolean mValidateContentResource;
    private boolean mIsAuthenticated = false;
    private boolean mIsAuthorized = false;
    private String mContentId;
    private String gUid;
    private String token;
    private int mCertResourceId;
    private int mCredKeySize;
    private WebView logoutWebView;
    private int mPartnerCredPasswordRes;
    private boolean isDetailedMvpdListLastShown = false;
    private final AdobePassUrls adobePassUrls;
    private Object eventBusListener;
    /**
     * Set by the wrapped callback once a result is delivered; while it is set, a "Provider not
     * Selected Error" no longer restarts doAuthentication. A retry from the provider error dialog
     * clears it.
     */
    private boolean finished = false;
    /**
     * Set by getSelectedProvider; after a successful configuration it chooses which of the two
     * library calls handleSetRequestor makes.
     */
    private boolean silentMode = false;
    /**
     * Limit for the Retry button in showProviderErrorDialog; retryCount goes up on each Retry
     * press.
     */
    private static final int MAX_ERROR_RETRIES = 3;
    private int retryCount;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and every delegate reply below runs on that thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // op_code indexes messageHandlers directly, so it must lie between 0 and 9 in the
            // order of the array.
            int op_code = bundle.getInt("op_code");
            messageHandlers[op_code].handle(bundle);
        }
    };

    // Indexed by the op_code of the messages posted by the delegate
    private MessageHandler[] messageHandlers = {
        (bundle) -> {
            Logger.info(TAG, "0 - SET_REQUESTOR_COMPLETE");
            // Reply to the setRequestor call made in doAuthentication.
            handleSetRequestor(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "1 - SET_AUTHN_STATUS");
            handleSetAuthnStatus(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "2 - SET_TOKEN");
            // Carries the media token that completes the flow.
            handleSetToken(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "3 - TOKEN_REQUEST_FAILED");
            handleSetTokenRequestFailed(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "4 - SELECTED_PROVIDER");
            handleSelectedProvider(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "5 - DISPLAY_PROVIDER_DIALOG");
            handleDisplayProviderDialog(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "6 - NAVIGATE_TO_URL");
            handleNavigateToUrl(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "7 - SEND_TRACKING_DATA");
            handleSendTrackingData(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "8 - SET_METADATA_STATUS");
            handleSetMetadataStatus(bundle);
        },
        (bundle) -> {
            Logger.info(TAG, "9 - PREAUTHORIZED_RESOURCES");
            handlePreauthorizedResources(bundle);
        }
    };

    /**
     * The key size and the two raw resource ids are read later by doAuthentication to sign the
     * requestor id, and by handleSetMetadataStatus to decrypt user metadata.
     */
    public AdobePassHandler(Context context, String contentId, AdobePassUrls adobePassUrls, int credKeySize, int certResourceId, int partnerCredPasswordRes, boolean validateResources) {
        // Field initialisers run before this body, so handler already exists when the delegate is
        // given it.
        mDelegate = new AdobeAccessEnablerDelegate(handler);
        // A separate subscriber object, so launchAuthentication can unregister these three
        // subscriptions and a retry can register them again.
        eventBusListener = new Object() {
            @Subscribe
            public void mvpdsIntentResponse(ResultsHelperActivity.ActivityResultEvent event) {
                Logger.builder()
                        .source(AdobePassHandler.class)
                        .tag("EventBus")
                        .message("[SUB] EventBus ResultsHelperActivity.ActivityResultEvent for mvpds")
                        .info();
                // Result of the picker started by handleDisplayProviderDialog through
                // ResultsHelperActivity: RESULT_OK carries the chosen id in the providerId extra,
                // and any other code is treated as a dismissal.
                if(event.getResultCode() == Activity.RESULT_OK) {
                    providerChosen(event.getData().getStringExtra("providerId"));
                } else {
                    cancelMVPDSelection();
                }
            }

            @Subscribe
            public void permissionRequestResponse(PermissionsRequestResponseEvent permissionsRequestResponseEvent) {
                Logger.builder()
                        .source(AdobePassHandler.class)
                        .tag("EventBus")
                        .message("[SUB] EventBus PermissionsRequestResponseEvent")
                        .info();
                // Authentication goes ahead whether or not permission was granted; only the log
                // line differs.
                if (!permissionsRequestResponseEvent.isGranted()) {
                    Logger.info(TAG, "Permissions for Adobe Pass SSO not granted.  Will use local storage instead.");
                }
                contextOptionalWeak.ifPresent(context -> {
                    // Posted to the main looper, so doAuthentication runs on the main thread here
                    // just as it does from launchAuthentication.
                    new Handler(context.getMainLooper()).post(() -> doAuthentication());
                });
            }

            @Subscribe
            public void receivedAdobeWebviewAuth(AdobeWebviewAuthEvent event) {
                Logger.builder()
                        .source(AdobePassHandler.class)
                        .tag("EventBus")
                        .message("[SUB] EventBus AdobeWebviewAuthEvent")
                        .info();
                // Only AdobeWebviewActivity.REQUEST_CODE is handled, and each inner case returns,
                // so control never falls into the outer default.
                switch(event.getRequestCode()) {
                    case AdobeWebviewActivity.REQUEST_CODE:
                        switch(event.getResultCode()) {
                            // Result code 1 logs the selected id and calls the library's i(); 0
                            // calls b(null), as cancelMVPDSelection does; any other code completes
                            // mAuthenticationCallback as cancelled.
                            case 1:
                                Logger.info(TAG, "attempting to get authentication token for mvpd id %s", selectedMvpdId);
                                mAccessEnabler.i();
                                return;
                            case 0:
                                mAccessEnabler.b(null);
                                return;
                            default:
                                Logger.warn(TAG, "Cannot handle activity result: %d", event.getResultCode());
                                AdobePassAuthResponse response = new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                                        .cancelled(true)
                                        .build();
                                mAuthenticationCallback.callback(response);
                                return;
                        }
                    default:
                        Logger.warn(TAG, "Unknown auth activity in result: %d", event.getResultCode());
                        AdobePassAuthResponse response = new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                                .cancelled(true)
                                .build();
                        mAuthenticationCallback.callback(response);
                    return;

                }
            }
        };
        // Registration happens here in the constructor, not in launchAuthentication, and the
        // wrapped callback undoes it when a result is delivered.
        AppContext.getInstance().getEventBus().register(eventBusListener);
        this.contextOptionalWeak = OptionalContext.ofWeak(context);
        this.mContentId = contentId;
        this.mCredKeySize = credKeySize;
        this.mCertResourceId = certResourceId;
        this.mPartnerCredPasswordRes = partnerCredPasswordRes;
        this.mValidateContentResource = validateResources;
        this.adobePassUrls = adobePassUrls;
    }

    /**
     * Convenience overload that unpacks the key size and resource ids from AdobePassCredentials.
     */
    public AdobePassHandler(Context context, String contentId, AdobePassUrls adobePassUrls, AdobePassCredentials credentials, boolean validateResources) {
        this(context, contentId, adobePassUrls, credentials.getKeySize(), credentials.getCertResourceId(), credentials.getPartnerCredPasswordRes(), validateResources);
    }

    /**
     * Enables JavaScript and automatic window opening for the logout page, and attaches
     * logoutWebClientView so that each navigation is checked for the final logout URL; the view is
     * not added to any layout here.
     */
    private WebView createLogoutWebView(Context context) {
        WebView webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(logoutWebClientView);

        return webView;
    }

    /**
     * Its reply arrives as op_code 0 and is handled by handleSetRequestor; without a context it
     * does nothing.
     */
    final void doAuthentication() {
        contextOptionalWeak.ifPresent(context -> {
            // The certificate stream is opened on each call and closed when the block ends, after
            // the signature has been made from it.
            try (InputStream rawCertInputStream = context.getResources()
                    .openRawResource(mCertResourceId)) {
                ArrayList<String> ent = new ArrayList<>();

                // The login URL is the only entry passed to setRequestor.
                ent.add(adobePassUrls.getLoginUrl());

                mAccessEnabler = AccessEnabler.Factory.getInstance(context.getApplicationContext());
                // The delegate is set before setRequestor so that the configuration reply is
                // routed through handler.
                mAccessEnabler.setDelegate(mDelegate);
                String requestor = adobePassUrls.getRequestorId();
                // Signs the requestor id with a cipher built from the partner password, the
                // certificate resource and the configured key size; the signed string is sent as
                // the credential with the id.
                String cred = CredentialCipher
                        .create(getPartnerPass(context), rawCertInputStream, mCredKeySize)
                        .sign(requestor);
                mAccessEnabler.setRequestor(requestor, cred, ent);
            } catch (AccessEnablerException | InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
                Logger.builder().source(getClass()).tag(TAG).message("Error configuring AdobeAccessEnabler").warn();
            }
        });
    }

    /**
     * Reads only the first line of the raw password resource and returns it as a char array; on an
     * IOException it logs a warning and returns null.
     */
    private char[] getPartnerPass(Context context) {
        try (InputStream partnerPassInputStream = context.getResources().openRawResource(mPartnerCredPasswordRes)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(partnerPassInputStream));
            return br.readLine().toCharArray();
        } catch (IOException e) {
            Logger.builder().tag(TAG).message("error retrieving partner credentials").throwable(e).warn();
            return null;
        }
    }

    /**
     * Hands the provider list to AdobePassMvpdHelper.writeMvpdToFile and passes the returned
     * string, not the list, as the mvpds extra. Wrapping the picker in ResultsHelperActivity makes
     * its result come back as an ActivityResultEvent on the bus, handled by mvpdsIntentResponse.
     */
    private void handleDisplayProviderDialog(Bundle bundle) {
        isAutoLogin = false;
        contextOptionalWeak.ifPresent(context -> {

            String mvpds = AdobePassMvpdHelper.writeMvpdToFile(bundle.getStringArrayList("mvpd_data"), context);

            Intent intent = new Intent(context, AdobePassMvpdSelectActivity.class);
            intent.putExtra("mvpds", mvpds);
            Intent wrapperIntent = new Intent(context, ResultsHelperActivity.class);
            wrapperIntent.putExtra("intent", intent);
            context.startActivity(wrapperIntent);
        });
    }

    /**
     * Routes a library navigation request by its URL: a sign-in URL opens AdobeWebviewActivity,
     * whose outcome returns as an AdobeWebviewAuthEvent, and a logout URL loads into a new hidden
     * WebView; a missing url does nothing.
     */
    private void handleNavigateToUrl(Bundle bundle) {
        BypassResult.ofNullable(bundle.getString("url")).ifPresent( (String url) -> {
            contextOptionalWeak.ifPresent( context -> {
                new Handler(context.getMainLooper()).post(() -> {
                    if (url.indexOf("/authenticate/saml") > 0) {
                        Intent intent = new Intent(context, AdobeWebviewActivity.class);
                        intent.putExtra(AdobeWebviewActivity.EXTRA_URL, url);
                        context.startActivity(intent);
                    } else if (url.indexOf("/logout") > 0) {
                        // Replaces any earlier logout view; logoutWebClientView destroys this one
                        // when the final URL loads.
                        logoutWebView = createLogoutWebView(context);
                        logoutWebView.loadUrl(url);
                    }
                });
            });
        });
    }

    /**
     * With an empty list the toast reads "Preauthorized resources None"; otherwise the entries are
     * passed to the library utility with a newline separator.
     */
    private void handlePreauthorizedResources(Bundle bundle) {
        ArrayList<String> resources = bundle.getStringArrayList("resources");
        contextOptionalWeak.ifPresent(context -> {
            String preAuthorizedResources = "None";
            if (resources.size() != 0) {
                preAuthorizedResources = com.adobe.adobepass.accessenabler.utils.d.a(resources, "\n");
            }
            Toast.makeText(context, "Preauthorized resources " + preAuthorizedResources, Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "Preauthed resource %s", preAuthorizedResources);
        });
    }

    /**
     * Turns a library tracking event into an analytics event. event_data is positional: the
     * event-specific fields come first, then device type, client type and OS at nextParam,
     * nextParam + 1 and nextParam + 2.
     */
    private void handleSendTrackingData(Bundle bundle) {
        String eventType = "";
        String eventMessage = "";
        // Default start of the common fields, used by authentication detection: indices 0 to 3
        // hold success, MVPD id, user id and cached, so device type is at 4, client type at 5 and
        // OS at 6.
        int nextParam = 4;
        AnalyticsEvent.AnalyticsEventBuilder builder = AnalyticsEvent.builder();
        builder.source(TAG);
        builder.name("ADOBE_PASS_EVENT");
        int type = bundle.getInt("event_type");
        ArrayList<String> data = bundle.getStringArrayList("event_data");

        if (data != null) {
            switch (type) {
                // Besides reporting, these cases overwrite selectedMvpdId and gUid with the
                // event's values, which handleSetToken later puts into its response.
                case Event.AUTHENTICATION_DETECTION:
                    eventType = "authentication detection";
                    builder.action(eventType);
                    String didSucceed = data.get(0);
                    // The value must equal "true" exactly; any other value, such as "TRUE", is
                    // reported as NO and false.
                    eventMessage += "SUCCESSFUL: " + (didSucceed.equals("true") ? "YES" : "NO") + "\n\n";
                    builder.property(new Pair<>("SUCCESS", String.valueOf(didSucceed.equals("true"))));
                    selectedMvpdId = data.get(1);
                    eventMessage += "MVPD ID: " + selectedMvpdId + "\n\n";
                    builder.property(new Pair<>(MVPD, selectedMvpdId));
                    gUid = data.get(2);
                    eventMessage += "GUID: " + gUid + "\n\n";
                    eventMessage += "CACHED: " + data.get(3) + "\n\n";

                    break;
                case Event.AUTHORIZATION_DETECTION:
                    eventType = "authorization detection";
                    builder.action(eventType);
                    didSucceed = data.get(0);
                    eventMessage += "SUCCESSFUL: " + (didSucceed.equals("true") ? "YES" : "NO") + "\n\n";
                    builder.property(new Pair<>("SUCCESS", String.valueOf(didSucceed.equals("true"))));
                    selectedMvpdId = data.get(1);
                    builder.property(new Pair<>(MVPD, selectedMvpdId));
                    eventMessage += "MVPD ID: " + selectedMvpdId + "\n\n";
                    gUid = data.get(2);
                    eventMessage += "GUID: " + gUid + "\n\n";
                    eventMessage += "CACHED: " + data.get(3) + "\n\n";

                    // Authorization adds the error code at 4 and the details at 5, so the common
                    // fields move to 6, 7 and 8; only the details go into the ERROR property.
                    String errorCode = data.get(4);
                    eventMessage += "ERROR: " + errorCode + "\n\n";


                    String errorDetails = data.get(5);
                    eventMessage += "ERROR DETAILS: " + errorDetails + "\n\n";
                    builder.property(new Pair<>(ERROR, data.get(5)));
                    nextParam = 6;

                    break;
                case Event.MVPD_SELECTION:
                    eventType = "mvpd selection";
                    builder.action(eventType);
                    selectedMvpdId = data.get(0);
                    builder.property(new Pair<>(MVPD, selectedMvpdId));
                    eventMessage += "MVPD ID: " + selectedMvpdId + "\n\n";
                    // MVPD selection carries just the id at 0, so device type, client type and OS
                    // sit at 1, 2 and 3.
                    nextParam = 1;

                    break;
                default:
                    Logger.info(TAG, "setTrackingData unknown event type");
                    // Unknown types are still tracked, with no action set and the common fields
                    // read from index 0.
                    nextParam = 0;

            }

            // Each get relies on the list being long enough for the layout chosen above.
            String deviceType = data.get(nextParam);
            eventMessage += "DEVICE TYPE: " + deviceType + "\n\n";
            nextParam++;

            String clientType = data.get(nextParam);
            eventMessage += "CLIENT TYPE: " + clientType + "\n\n";


            nextParam++;

            String os = data.get(nextParam);
            eventMessage += "OS: " + os + "\n\n";

            Logger.builder()
                    .tag(TAG)
                    .message("tracking event: %s with message: %s", eventType, eventMessage)
                    .verbose();

            // eventMessage is only logged; the analytics event carries just the name, source,
            // action and properties set above.
            LauncherApplicationBase.getAnalytics().track(builder.build());
        } else {
            Logger.builder()
                    .tag(TAG)
                    .message("Adobe pass tracker with no data ")
                    .verbose();
        }

    }

    /**
     * Status 1 calls the library's g() when silentMode is set and h() otherwise; status 0 only
     * logs, so a failed configuration delivers no callback from here.
     */
    private void handleSetRequestor(Bundle bundle) {
        int status = bundle.getInt("status");
        switch (status) {
            case 0: {
                Logger.info(TAG, "Config phase failed");
                break;
            }
            case 1: {
                Logger.info(TAG, "Config phase SUCCESS");
                if (silentMode) {
                    mAccessEnabler.g();
                } else {
                    mAccessEnabler.h();
                }
                break;
            }
            default: {
                Logger.error(TAG, "unknown status code: %d", status);
            }

        }
    }

    /**
     * A null or blank token marks the user unauthorized and shows the generic error dialog. In
     * both cases mAuthenticationCallback receives the token, selectedMvpdId and gUid, with
     * isAuthed equal to mIsAuthorized.
     */
    private void handleSetToken(Bundle bundle) {
        String resource = bundle.getString("resource_id");
        token = bundle.getString("token");
        String tokenFail = null;
        // For example a token of three spaces trims to length 0 and fails just as a null token
        // does.
        if (token == null || token.trim().length() == 0) {
            tokenFail = "empty token";
        }
        if (tokenFail != null) {
            mIsAuthorized = false;
            Logger.error(TAG, "Auth fail media token: %s",  tokenFail);
            showGenericAuthErrorDialog(mvpdDisplayName);
        } else {
            mIsAuthorized = true;
            Logger.info(TAG, "Auth Succeeded validated media token");
        }

        AdobePassAuthResponse response = new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                .isAuthed(mIsAuthorized)
                .authToken(token)
                .mvpdId(selectedMvpdId)
                .userId(gUid)
                .build();
        mAuthenticationCallback.callback(response);
    }

    /**
     * Completes the flow as cancelled first, then shows the provider error dialog, which can offer
     * a retry.
     */
    private void handleSetTokenRequestFailed(Bundle bundle) {
        String resource = bundle.getString("resource_id");
        String errorCode = bundle.getString("err_code");
        String message = bundle.getString("err_description");
        Logger.error(TAG, "Token Request Failed for resource: %s, errorCode: %s, message: %s", resource, errorCode, message);

        // The same b(null) call that a dismissed picker makes.
        mAccessEnabler.b(null);

        AdobePassAuthResponse response = new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                .cancelled(true)
                .build();
        mAuthenticationCallback.callback(response);

        showProviderErrorDialog(mvpdDisplayName, message);
    }

    /**
     * Both the library and the callback are null-checked, so this can be called before
     * doAuthentication or launchAuthentication have run.
     */
    public void cancelMVPDSelection() {
        Logger.info(TAG, "User dismissed MVPD selection");
        if (mAccessEnabler != null) {
            mAccessEnabler.b(null);
        }
        AdobePassAuthResponse response = new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                .cancelled(true)
                .build();
        if (mAuthenticationCallback != null) {
            mAuthenticationCallback.callback(response);
        }
    }

    /**
     * Uses the given context's library instance and calls g() on it; no delegate or callback is
     * set here.
     */
    public void checkAuthentication(Context context) {
        mAccessEnabler = AccessEnabler.Factory.getInstance(context);
        mAccessEnabler.g();
    }

    /**
     * Returns the string "true" or "false"; mIsAuthenticated becomes true on an authentication
     * status of 1.
     */
    public String getAuthKey() {
        return Boolean.toString(mIsAuthenticated);
    }

    /**
     * Sets silentMode so that handleSetRequestor takes its g() branch. Without storage permission
     * it answers at once with an empty result; otherwise it runs launchAuthentication on an
     * executor thread and answers with a response holding at most the MVPD id.
     */
    void getSelectedProvider(ResultCallback2<BypassResult<IAuthResponse>> callback) {
        this.silentMode = true;
        if (StorageUtils.hasStoragePermission(AppContext.getInstance().getContext())) {
            AppContext.getInstance().getExecutor().submit(() -> {
                // The executor thread gets its own Looper, and loop() then keeps that thread
                // processing messages until the response arrives.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Captured so that the callback can quit this thread's loop, which ends
                // Looper.loop below and lets the executor task finish.
                final Looper looper = Looper.myLooper();
                launchAuthentication(response -> {
                    AdobePassAuthResponse.AdobePassAuthResponseBuilder responseBuilder = new AdobePassAuthResponse.AdobePassAuthResponseBuilder();

                    // Only the MVPD id is set, and only when it is non-empty; isAuthed, token and
                    // user id stay unset in this response.
                    if (StringUtils.isNotEmpty(selectedMvpdId)) {
                        responseBuilder.mvpdId(selectedMvpdId);
                    }

                    callback.callback(BypassResult.of(responseBuilder.build()));
                    looper.quit();

                });
                Looper.loop();
            });
        } else {
            callback.callback(BypassResult.empty());
        }
    }

    /**
     * The display name is reused by the error dialogs; the URL is only logged.
     */
    protected void handleSelectedProvider(Bundle bundle) {
        selectedMvpdId = bundle.getString("mvpd_id");
        String mvpdUrl = bundle.getString("mvpd_url");
        mvpdDisplayName = bundle.getString("mvpd_display_name");
        Logger.info(TAG, "selected MVPD %s - %s - %s", selectedMvpdId, mvpdDisplayName, mvpdUrl);
    }

    /**
     * Status 0 carries an error string that picks the reaction, status 1 marks the user
     * authenticated and passes a resource id on, and any other status completes the flow as
     * cancelled.
     */
    protected void handleSetAuthnStatus(Bundle bundle) {
        final int status = bundle.getInt("status");
        String error = bundle.getString("err_code");
        switch (status) {
            case 0: {
                Logger.verbose(TAG, "Auth error status: %s", error);
                switch (error) {
                    // Configuration is rerun on the main looper, unless a result has already been
                    // delivered.
                    case "Provider not Selected Error": {
                        if (!finished) {
                            contextOptionalWeak.ifPresent(context -> {
                                new Handler(context.getMainLooper()).post(() -> {
                                    doAuthentication();
                                });
                            });
                        }
                        break;
                    }
                    // These two errors end the flow as cancelled; only the generic error also
                    // shows a dialog.
                    case "User Not Authenticated Error": {
                        mAuthenticationCallback.callback(new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                                .cancelled(true)
                                .build());
                        break;
                    }
                    case "Generic Authentication Error": {
                        mAuthenticationCallback.callback(new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                                .cancelled(true)
                                .build());
                        showGenericAuthErrorDialog(mvpdDisplayName);
                        break;
                    }
                }
                break;
            }
            case 1: {
                Logger.verbose(TAG, "Auth Success");
                mIsAuthenticated = true;
                // Passes the content id to the library's a() only when validation was requested
                // and an id exists; otherwise it passes the requestor id.
                if (mValidateContentResource && mContentId != null) {
                    mAccessEnabler.a(mContentId);
                } else {
                    mAccessEnabler.a(adobePassUrls.getRequestorId());
                }
                break;
            }
            default: {
                Logger.error(TAG, "Auth response %s unknown: %s",  status, error);
                mAuthenticationCallback.callback(new AdobePassAuthResponse.AdobePassAuthResponseBuilder()
                        .cancelled(true)
                        .build());
            }
        }
    }

    /**
     * Only logs metadata replies; the key's integer code picks the branch, and a null result or
     * value is logged as None.
     */
    protected void handleSetMetadataStatus(Bundle bundle) {
        MetadataKey key = (MetadataKey) bundle.getSerializable("key");
        MetadataStatus result = (MetadataStatus) bundle.getSerializable("result");


        switch (key.a()) {
            case 0:
                Logger.info(TAG, "AuthN token TTL %s", result != null && result.a() != null ? result.a() : "None");
                break;
            case 1:
                String resourceId = key.a("resource_id");
                Logger.info(TAG, ("AuthZ token TTL For resource: " + resourceId + "\n\n") + (result != null && result.a() != null ? result.a() : "None"));
                break;
            case 2: {
                String deviceId = "None";
                if (result != null && result.a() != null) {
                    deviceId = result.a();
                }
                // An empty device id is also logged as None.
                Logger.info(TAG, "Device ID " + ("".equals(deviceId) ? "None" : deviceId));
                break;
            }
            case 3: //User metadata
                contextOptionalWeak.ifPresent(context -> {

                    String userMetadataKey = key.a("user_metadata_name");
                    boolean encrypted = false;
                    Object userMetadataValue = null;
                    String decryptedUserMetadata = null;
                    // Encrypted values are decrypted with a cipher built from the same partner
                    // password, certificate and key size that sign the requestor; if decryption
                    // throws, a warning is logged and the decrypted value shows as None.
                    if (result != null && result.b() != null) {
                        encrypted = result.c();
                        userMetadataValue = result.b();
                        if (encrypted) {
                            try (InputStream rawCertInputStream = context.getResources()
                                    .openRawResource(mCertResourceId)) {
                                decryptedUserMetadata = CredentialCipher
                                        .create(getPartnerPass(context),
                                                rawCertInputStream,
                                                mCredKeySize)
                                        .decrypt((String) userMetadataValue);
                            } catch (IOException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException e) {
                                Logger.builder()
                                        .throwable(e)
                                        .source(AdobePassHandler.class)
                                        .tag(TAG)
                                        .message("Error generating signature for media.")
                                        .warn();
                            }
                        }
                    }
                    // Example: key zip, not encrypted, with a null value gives the three lines
                    // Key: zip, Encrypted: NO and Value: None.
                    String userMetadata = ("Key: " + (userMetadataKey != null ? userMetadataKey : "None") + "\n")
                            + ("Encrypted: " + (encrypted ? "YES" : "NO") + "\n")
                            + ("Value: " + (userMetadataValue != null ? userMetadataValue : "None"));
                    if (encrypted) {
                        userMetadata += ("\nValue decrypted: " + (decryptedUserMetadata != null ? decryptedUserMetadata : "None"));
                    }

                    Logger.verbose(TAG, "getUserMetadata: %s", userMetadata);
                });

                break;
            default:
                Logger.warn(TAG, "setRequester(): Unknown status code: %d", key.a());
        }
    }

    public boolean isAuthorized() {
        return mIsAuthorized;
    }

    /**
     * Wraps the callback so that delivering a response also unregisters eventBusListener and sets
     * finished. Without storage permission it posts an AlertEvent for STORAGE_PERMISSIONS with
     * request code 101, and permissionRequestResponse starts authentication when the response
     * event arrives; with permission it posts doAuthentication to the main looper.
     */
    public void launchAuthentication(ResultCallback2<AdobePassAuthResponse> callback) {
        mAuthenticationCallback = r -> {
            AppContext.getInstance().getEventBus().unregister(eventBusListener);
            finished = true;
            callback.callback(r);
        };
        contextOptionalWeak.ifPresent( context -> {
            if(!StorageUtils.hasStoragePermission(context)) {
                AppContext.getInstance().getEventBus().post(
                    new AlertEvent(context.getString(R.string.adobe_pass_shared_storage_title),
                        context.getString(R.string.adobe_pass_shared_storage_message),
                        true, StorageUtils.STORAGE_PERMISSIONS, 101));
            } else {
                new Handler(context.getMainLooper()).post(() -> {
                    doAuthentication();
                });
            }
        });
    }

    /**
     * Needs mAccessEnabler from an earlier doAuthentication or checkAuthentication; the stored
     * callback is completed by logoutWebClientView once the logout page loaded through
     * handleNavigateToUrl reaches its final URL.
     */
    public void logout(ResultCallback2<Boolean> callback) {
        this.logoutCallback = callback;
        mAccessEnabler.k();
    }

    /**
     * Stores the picker's choice and passes it to the library's b(), which is skipped while the
     * library is not set up.
     */
    public void providerChosen(String mvpdId) {
        selectedMvpdId = mvpdId;
        if (mAccessEnabler != null) {
            mAccessEnabler.b(mvpdId);
        }
    }

    /**
     * Builds the dialog on the calling thread, unlike showProviderErrorDialog, which posts to the
     * main looper; the provider name falls back to the tv_provider string when empty and is passed
     * twice as a format argument.
     */
    public void showGenericAuthErrorDialog(String mvpdDisplayName) {
        contextOptionalWeak.ifPresent( context -> {
            String providerName;
            if (StringUtils.isEmpty(mvpdDisplayName)) {
                providerName = context.getString(R.string.tv_provider);
            } else {
                providerName = mvpdDisplayName;
            }

            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.adobe_pass_generic_error_title)
                    .content(context.getResources().getString(R.string.adobe_pass_generic_auth_error_message, providerName, providerName))
                    .cancelable(false)
                    .positiveText(context.getResources().getString(com.garralia.vue.core.R.string.close))
                    .build();

            // Shown only while ContextUtils.isAlive reports the context alive; otherwise the built
            // dialog is dropped.
            if (ContextUtils.isAlive(context)) {
                dialog.show();
            }
        });
    }

    /**
     * Posts to the main looper. With retryCount at 0, 1 or 2 the dialog offers Retry; at 3 it
     * offers a support link that opens faq_url instead.
     */
    public void showProviderErrorDialog(String mvpdDisplayName, String message) {
        contextOptionalWeak.ifPresent( context -> {
            new Handler(context.getMainLooper()).post(() -> {
                String providerName;
                if (StringUtils.isEmpty(mvpdDisplayName)) {
                    providerName = context.getString(R.string.tv_provider);
                } else {
                    providerName = mvpdDisplayName;
                }

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                        .title(R.string.adobe_pass_generic_error_title)
                        .cancelable(false)
                        .positiveText(context.getResources().getString(com.garralia.vue.core.R.string.close));

                if (retryCount < MAX_ERROR_RETRIES) {
                    dialogBuilder.negativeText(R.string.launcher_retry)
                            .onNegative((dialog, action) -> {
                                // Counted on each press, so after three retries the next failure
                                // shows the support variant.
                                retryCount++;
                                // A retry reruns the full configuration and sign-in from
                                // doAuthentication, listening again for the picker and login page.
                                AppContext.getInstance().getEventBus().register(eventBusListener);
                                // finished must be cleared, or a "Provider not Selected Error"
                                // during the retry would not restart configuration.
                                finished = false;
                                doAuthentication();
                            });
                    // Shows the selected MVPD id, then an attribution line with the provider name
                    // and the library's error description.
                    dialogBuilder.content(context.getResources().getString(R.string.adobe_pass_provider_auth_error_message, selectedMvpdId) + "\n\n" +
                            context.getResources().getString(R.string.adobe_pass_provider_auth_error_message_attribution, providerName, message));

                } else {
                    String displayProviderError = context.getString(R.string.adobe_pass_failed_retries_message);
                    dialogBuilder.negativeText(R.string.contact_support)
                            .onNegative((dialog, action) ->
                                    contextOptionalWeak.ifPresent( c ->
                                            c.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(c.getString(com.garralia.vue.core.R.string.faq_url))))));
                    dialogBuilder.content(displayProviderError);
                }

                MaterialDialog dialog = dialogBuilder.build();

                if (ContextUtils.isAlive(context)) {
                    dialog.show();
                }
            });
        });
    }

    /**
     * Handles the message for one op_code; the entries of messageHandlers implement it as lambdas.
     */
    public interface MessageHandler {
        void handle(Bundle bundle);
    }

    /**
     * Both shouldOverrideUrlLoading overloads route to handleUrl, so older and newer WebView
     * versions react to the logout redirect in the same way.
     */
    private WebViewClient logoutWebClientView = new WebViewClient() {

        // Request-based overload, available from API 24.
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrl(url);
        }

        // Compares each navigation with the URL-decoded value of AccessEnabler.a. On a match it
        // destroys the view, completes logoutCallback with true and returns true so the load stops
        // there. Any other URL returns false and loads normally, and a decoding error is logged
        // and also returns false.
        private boolean handleUrl(String url) {
            Logger.verbose(TAG, "Loading URL: %s", url);

            try {
                final String finalUrl = URLDecoder.decode(AccessEnabler.a, "UTF-8");
                if (url.equals(finalUrl)) {
                    Logger.verbose(TAG, "logout successful");
                    logoutWebView.destroy();
                    if (logoutCallback != null) {
                        logoutCallback.callback(true);
                    }
                    return true;
                }
            } catch (UnsupportedEncodingException ex) {
                Logger.builder()
                        .tag(TAG)
                        .message("error parsing url from adobe pass")
                        .throwable(ex)
                        .warn();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.verbose(TAG, "Page started: %s", url);
            super.onPageStarted(view, url, favicon);
        }

        // String overload, used by WebView versions older than API 24.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.verbose(TAG, "Page loaded: %s", url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.verbose(TAG, "SSL certificate error.");
        }
    };
}

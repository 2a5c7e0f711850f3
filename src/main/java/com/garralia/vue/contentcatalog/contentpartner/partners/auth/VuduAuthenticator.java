/*
 * Connects the launcher to a partner app's on-device account and content provider. It gets an
 * OAuth authorization code from the platform AccountManager, exchanges it for a server token
 * through ExternalAuth, then asks the account for a confirmation code, which it stores as the
 * current auth response. Authentication starts in launchAuthentication, which first obtains the
 * account permission (posting a request on the Otto event bus when it is missing) and keeps the
 * caller's callback in a field that later asynchronous steps report to. When no authorization code
 * is available, an add-account intent is shown through ResultsHelperActivity, and the flow resumes
 * when that activity's result event arrives. The stored confirmation code is then put into
 * content-provider URIs to check ownership (isEntitled) and to fetch playback links (getLinks).
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.google.gson.annotations.Expose;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.EntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.Link;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.LinksResponse;
import com.garralia.vue.core.data.optional.Optional;
import com.garralia.vue.core.events.PermissionsRequestEvent;
import com.garralia.vue.core.events.PermissionsRequestResponseEvent;
import com.garralia.vue.core.permissions.Permissions;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.launcher.activities.ResultsHelperActivity;
import com.garralia.vue.model.CustomData;
import com.garralia.vue.model.model.ExternalAuth;
import com.garralia.vue.model.model.ExternalAuth.ExternalAuthId;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.util.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VuduAuthenticator extends PartnerAuthenticator<VuduAuthenticator.VuduAuthInfo, EntitlementResponse, LinksResponse> {

  private static final String TAG = VuduAuthenticator.class.getSimpleName();

  /**
   * The account type is used both to look up existing accounts and to add a new one.
   */
  private static final String ACCOUNT_TYPE = "com.vudu";
  private static final String AUTH_TOKEN_TYPE_OAUTH = "OAUTH2";
  private static final String ERROR_MISSING_PARAMS = "Missing critical authentication parameters (options)";
  private static final String ERROR_EMPTY_PARAMS = "Empty critical authentication parameters (options)";
  private static final String ERROR_INVALID_ACCOUNT_TYPE = "invalid account Type";
  private static final String ERROR_ACCOUNT_UNAVAILABLE = "User account not available in this device";
  private static final String ERROR_INVALID_AUTH_TOKEN_TYPE = "invalid authTokenType";
  private static final String ERROR_CANCELED = "Operation canceled";
  private static final String ERROR_REMOTE_EXCEPTION = "Server returned a remote exception";
  private static final String OAUTH_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID";
  /**
   * Keys for values put into, or read from, the option and result bundles exchanged with the
   * partner's account authenticator.
   */
  private static final String KEY_OAUTH_CLIENT_ID = "OAUTH_CLIENT_ID";
  private static final String KEY_AUTH_TOKEN = "OAUTH_TOKEN";
  private static final String KEY_OAUTH_ACCESS_TOKEN = "OAUTH_ACCESS_TOKEN";
  private static final String KEY_AUTHORIZATION_CODE = "AUTHORIZATION_CODE";
  private static final String KEY_CONFIRMATION_CODE = "CONFIRMATION_CODE";
  private static final String KEY_CONFIRMATION_CODE_TTL = "CONFIRMATION_CODE_TTL";

  private AccountManager mAccountManager;
  private Bundle options;
  /**
   * Holds the last code read from updateCredentials; each attempt overwrites it, with null when
   * the result bundle lacks the key.
   */
  private String authorizationCode;
  private Context mContext;
  /**
   * Set by each launchAuthentication call; the permission listener and the activity-result
   * listener both report to this field, so a later launch replaces it and receives any result
   * still pending from an earlier one.
   */
  private ResultCallback2<VuduAuthInfo> receivedTokenCallback;
  private Object eventBusListener;
  List<Link> links = new ArrayList<>();

  public VuduAuthenticator(Context context) {
    super(VuduAuthInfo.class, EntitlementResponse.class, LinksResponse.class);
    // The listener unregisters itself before acting, so one permission answer is handled at most
    // once per registration.
    eventBusListener = new Object() {
      @Subscribe
      public void accountPermissionResponse(PermissionsRequestResponseEvent response) {
        Logger.builder().forClass(VuduAuthenticator.class).tag("EventBus").message("[SUB] EventBus PermissionsRequestResponseEvent").info();
        // un-subscribe to the event
        AppContext.getInstance().getEventBus().unregister(this);

        // If granted, authentication restarts with the stored callback; if denied, the caller
        // first gets a cancelled auth info and then the dialog is shown.
        if (response.isGranted()) {
          doAuthentication(receivedTokenCallback);
        } else {
          Logger.warn(TAG, "Permissions needed not granted for VUDU.");
          // A cancelled info has no confirmation code and a TTL of 0, so its isValid returns
          // false.
          VuduAuthInfo vuduAuthInfo = new VuduAuthInfo(true);
          receivedTokenCallback.callback(vuduAuthInfo);
          // show account permission denied dialog
          if (mContext != null) {
            new MaterialDialog.Builder(mContext)
                .title(mContext.getResources().getString(com.garralia.vue.launcher.R.string.account_permissions_denied_error))
                .content(mContext.getResources().getString(com.garralia.vue.launcher.R.string.account_permissions_denied_message))
                .cancelable(false)
                .positiveText(mContext.getResources().getString(com.garralia.vue.core.R.string.ok))
                .build()
                .show();
          }
        }
      }
    };
    mAccountManager = AppContext.getInstance().getAccountManager();
    mContext = context;
  }

  /**
   * Obtains an authorization code and exchanges it for a server token; starts adding a VUDU
   * account when no authorization code is available.
   *
   * @param receivedTokenCallback Callback with Auth info, could be null when a failure is occurred
   */
  public void doAuthentication(final ResultCallback2<VuduAuthInfo> receivedTokenCallback) {
    // An empty or null code means no usable account. addVUDUAccount then reports true once it has
    // started the add-account activity, and the final result later reaches the
    // receivedTokenCallback field, not this parameter. It reports false when nothing was started,
    // and null is delivered at once.
    getAuthorizationCode(new ResultCallback2<String>() {
      @Override
      public void callback(String token) {
        if (TextUtils.isEmpty(token)) {
          addVUDUAccount(null, new ResultCallback2<Boolean>() {
            @Override
            public void callback(Boolean token) {
              if (!token) {
                receivedTokenCallback.callback(null);
              }
            }
          });
        } else {
          getServerToken(token, receivedTokenCallback);
        }
      }
    });
  }

  @Override
  protected String getAuthKey() {
    return String.format("%d-%s", User.getCurrentUserId(), "testing");
  }

  @Override
  public void getLinks(List<String> vudAssetIDS, ResultCallback2<LinksResponse> consumerCallback) {
    // A null list skips the queries and gets a null response.
    if (vudAssetIDS != null) {
      List<Link> links = new ArrayList<>();
      for (String vudAssetID : vudAssetIDS) {
        // One provider query runs per asset ID, with the stored confirmation code in the path.
        Uri uri = Uri.parse(
            String.format("content://com.vudu.android.provider.vuduprovider/contentPlayback/%s/%s",
                (getAuthResponse()).getConfirmationCode(),
                vudAssetID));
        Cursor c =
            AppContext.getInstance().getContext().getContentResolver()
                .query(uri, null, null, null, null);
        // The finally block closes the cursor even when reading a row throws.
        try {
          StringBuilder sb = new StringBuilder();
          if (c == null) {
            sb.append("Content provider not available");
          } else if (!c.moveToFirst()) {
            sb.append("I don't own or rent it");
          } else {
            sb.append("I own or rent it in ");
            do {
              // Each row adds one link, built from the asset ID and the row's first column.
              links.add(new Link(vudAssetID, null, null, c.getString(0)));
            } while (c.moveToNext());
          }

          Logger.verbose(TAG, sb.toString());
        } finally {
          if (c != null) {
            c.close();
          }
        }
      }
      // A response is sent only when at least one link was found; otherwise the callback gets
      // null, the same as for a null list.
      if (!links.isEmpty()) {
        consumerCallback.callback(new LinksResponse(true, 0, links));
        return;
      }
    }
    consumerCallback.callback(null);
  }

  @Override
  public void isEntitled(String vudAssetID, ResultCallback2<EntitlementResponse> consumerCallback) {
    isEntitled(vudAssetID, consumerCallback, false);
  }

  @Override
  protected void launchAuthentication(ResultCallback2<VuduAuthenticator.VuduAuthInfo> authCallback) {
    this.receivedTokenCallback = authCallback;

    // With the permission already held, authentication runs at once. Otherwise it waits for the
    // permission answer.
    if (Permissions.hasAccountPermission(mContext)) {
      doAuthentication(authCallback);
    } else {
      // The listener must be registered before the request is posted, so the answer cannot arrive
      // unheard.
      AppContext.getInstance().getEventBus().register(eventBusListener);
      AppContext.getInstance().getEventBus().post(new PermissionsRequestEvent(mContext.getResources().getString(com.garralia.vue.launcher.R.string.vudu_account_permissions_request_title),
          mContext.getResources().getString(com.garralia.vue.launcher.R.string.vudu_account_permissions_request_message),
          true, Permissions.ACCOUNT_PERMISSION, 102));
    }
  }

  /**
   * The retried flag limits re-authentication to one round per check.
   */
  private void isEntitled(String vudAssetID, ResultCallback2<EntitlementResponse> consumerCallback, boolean retried) {
    // Without a stored auth response there is no confirmation code to query with, so the asset is
    // reported as not entitled.
    if (getAuthResponse() == null) {
      consumerCallback.callback(EntitlementResponse.DENIED);
      return;
    }
    try {
      Context context = AppContext.getInstance().getContext();
      if (!Permissions.checkEntitlementPermission(context)) {
        Logger.warn(TAG, "Entitlement denied for VUDU");
        entitlementDeniedResponse(consumerCallback);
        return;
      }
      Uri uri = new Uri.Builder().scheme("content")
          .authority("com.vudu.android.provider.vuduprovider")
          .appendPath("content").appendPath((getAuthResponse())
              .getConfirmationCode())
          .appendPath(vudAssetID).build();
      Cursor c = context.getContentResolver().query(uri, null, null, null, null);
      boolean hasRights;
      try {
        StringBuilder sb = new StringBuilder();
        if (c == null) {
          sb.append("Content provider not available");
          hasRights = false;
        } else if (!c.moveToFirst()) {
          sb.append("I don't own or rent it");
          hasRights = false;
        } else {
          sb.append("I own or rent it in ");
          // Column 1 of each row is only logged; having at least one row is what grants rights.
          do {
            sb.append(c.getString(1));
            sb.append(" ");
          } while (c.moveToNext());
          hasRights = true;
        }

        Logger.debug(TAG, sb.toString());
      } finally {
        if (c != null) {
          c.close();
        }
      }
      // The stored auth response is cleared and authentication runs again, then the check repeats
      // with retried set. The repeat ignores authInfo and reads getAuthResponse again, so it
      // answers DENIED if that is still null.
      if (!hasRights && !retried) {
        // re-authenticate once and check again
        removeAuthInfo();
        authenticate(new ResultCallback2<VuduAuthInfo>() {
          @Override
          public void callback(VuduAuthenticator.VuduAuthInfo authInfo) {
            isEntitled(vudAssetID, consumerCallback, true);
          }
        });
      } else {
        // Both counts are 1 when rights were found and 0 otherwise, and the answer expires 300000
        // ms (five minutes) from now.
        consumerCallback.callback(new EntitlementResponse(hasRights ? 1 : 0, hasRights ? 1 : 0,
            System.currentTimeMillis() + 300000L));
      }
    } catch (Exception e) {
      // Any exception, including a failed provider query, gets the same denied answer and dialog.
      entitlementDeniedResponse(consumerCallback);
    }
  }

  private void entitlementDeniedResponse(ResultCallback2<EntitlementResponse> consumerCallback) {
    // The caller gets DENIED before the dialog; the dialog is shown only when a context was given.
    consumerCallback.callback(EntitlementResponse.DENIED);

    // show permission denied dialog
    if (mContext != null) {
      new MaterialDialog.Builder(mContext)
          .title(mContext.getResources().getString(com.garralia.vue.launcher.R.string.permissions_error))
          .content(mContext.getResources().getString(com.garralia.vue.launcher.R.string.permissions_message))
          .cancelable(true)
          .positiveText(mContext.getResources().getString(com.garralia.vue.core.R.string.ok))
          .build()
          .show();
    }
  }

  /**
   * Retrieve Authorization Code for vudu service. Check documentation on update Credentials for
   * more info
   */
  private void getAuthorizationCode(final ResultCallback2<String> authTokenCallback) {
    Account account = getVUDUAccount();
    // Without an account there is nothing to update, so null is reported and doAuthentication
    // starts adding an account.
    if (account == null) {
      authTokenCallback.callback(null);
      return;
    }
    // This local bundle shadows the options field, which is not touched here.
    Bundle options = new Bundle();
    options.putString(KEY_OAUTH_CLIENT_ID, OAUTH_CLIENT_ID);
    options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, AppContext.getInstance().getContext().getPackageName());

    // No activity is passed, so the result arrives only through this callback. Any of the three
    // caught exceptions ends with a null code.
    mAccountManager.updateCredentials
        (account, AUTH_TOKEN_TYPE_OAUTH, options, null, new AccountManagerCallback<Bundle>() {

          @Override
          public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
            try {
              Bundle bundle = accountManagerFuture.getResult();
              // A missing key yields null, which callers treat the same as having no account.
              authorizationCode = bundle.getString(KEY_AUTHORIZATION_CODE);
              Logger.verbose(TAG, "VUDU Account authorization code : %s", authorizationCode);
              authTokenCallback.callback(authorizationCode);

            } catch (AuthenticatorException | OperationCanceledException | IOException e) {
              String error = e.getMessage();

              if (error != null) {
                switch (error) {
                  case ERROR_MISSING_PARAMS:
                  case ERROR_EMPTY_PARAMS:
                  case ERROR_INVALID_ACCOUNT_TYPE:
                  case ERROR_ACCOUNT_UNAVAILABLE:
                  case ERROR_INVALID_AUTH_TOKEN_TYPE:
                  case ERROR_CANCELED:
                  case ERROR_REMOTE_EXCEPTION:
                    break;
                }
              }

              authTokenCallback.callback(null);
            }
          }
        }, null
        );
  }

  private void getConfirmationCode(final String serverToken, final ResultCallback2<String> confirmationCodeCallback) {
    final Account account = getVUDUAccount();
    if (account == null) {
      confirmationCodeCallback.callback(null);
      return;
    }

    Bundle options = new Bundle();
    options.putString(KEY_OAUTH_ACCESS_TOKEN, serverToken);

    // The server token is sent as the access token, and the callback is posted on the main looper.
    mAccountManager.confirmCredentials(account, options, null, new AccountManagerCallback<Bundle>() {
      @Override
      public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
          Bundle bundle = accountManagerFuture.getResult();
          String confirmationCode = bundle.getString(KEY_CONFIRMATION_CODE);
          // getLong returns 0 when the TTL key is absent, which makes the stored info invalid at
          // once.
          long ttl = bundle.getLong(KEY_CONFIRMATION_CODE_TTL);
          Logger.verbose(TAG, "VUDU Confirmation code : %s, %d", confirmationCode, ttl);

          VuduAuthInfo authInfo = new VuduAuthInfo(confirmationCode, ttl, serverToken);
          // The auth response is stored before the callback runs, so code that continues from the
          // callback and later isEntitled or getLinks calls see the new confirmation code.
          setAuthResponse(authInfo);
          confirmationCodeCallback.callback(confirmationCode);

        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
          Logger.builder().tag(TAG).message("Failed to obtain confirmation code from VUDU account.").throwable(e).warn();
          confirmationCodeCallback.callback(null);
        }
      }
    }, new Handler(Looper.getMainLooper()));
  }

  private void getServerToken(final String authToken, final ResultCallback2<VuduAuthInfo> receivedTokenCallback) {
    // The authorization code is exchanged for a server token; a failure reports null with no
    // confirmation step.
    ExternalAuth.performExternalAuth(ExternalAuthId.VUDU, authToken, new Callback<String>() {
      @Override
      public void success(final String serverToken) {
        getConfirmationCode(serverToken, new ResultCallback2<String>() {
          @Override
          public void callback(String confirmationCode) {
            // The auth info passed on here expires five minutes from now (300000 ms), not at the
            // TTL read from the bundle. The stored auth response keeps the bundle TTL.
            // confirmationCode may be null after a failure, and then null is delivered instead.
            if (confirmationCode == null) {
              receivedTokenCallback.callback(null);
              return;
            }
            VuduAuthInfo authInfo = new VuduAuthInfo(confirmationCode, System.currentTimeMillis() + 300000L, serverToken);
            receivedTokenCallback.callback(authInfo);
          }
        });
      }

      @Override
      public void failure() {
        receivedTokenCallback.callback(null);
      }
    });
  }

  /**
   * The token is added only when it is non-empty; the sole caller here passes null, so the options
   * bundle stays empty.
   */
  private void addVUDUAccount(String oauthToken, final ResultCallback2<Boolean> addAccountIntentTriggeredCallback) {
    Bundle options = new Bundle();

    if (!TextUtils.isEmpty(oauthToken)) {
      options.putString(KEY_AUTH_TOKEN, oauthToken);
    }

    mAccountManager
        .addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE_OAUTH, null, options, null,
            new AccountManagerCallback<Bundle>() {
              @Override
              public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                try {
                  Bundle bundle = accountManagerFuture.getResult();
                  // The instanceof test also covers a missing intent, which counts as failure.
                  if (bundle.get(AccountManager.KEY_INTENT) instanceof Intent) {
                    Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                    // Registering before startActivity ensures the result event cannot be missed.
                    AppContext.getInstance().getEventBus().register(vuduIntentForResultEventBusListener);
                    Intent intentToLoadVUDUActivity = new Intent(mContext, ResultsHelperActivity.class);
                    intentToLoadVUDUActivity.putExtra("intent", intent);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intentToLoadVUDUActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getInstance().getContext().startActivity(intentToLoadVUDUActivity);
                    Log.d(TAG, "starting intent to add Vudu account.");
                    // True means only that the activity was started, not that an account was
                    // added.
                    addAccountIntentTriggeredCallback.callback(true);
                  } else {
                    addAccountIntentTriggeredCallback.callback(false);
                  }
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                  Logger.builder().tag(TAG).message("Error adding/selecting account for Vudu.").throwable(e).warn();
                  addAccountIntentTriggeredCallback.callback(false);
                }
              }
            }, new Handler(Looper.getMainLooper())
        );
  }

  /**
   * Retrieve VUDU account
   */
  private Account getVUDUAccount() {
    Account[] accounts = null;
    try {
      // A SecurityException here is logged and treated like having no account.
      accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
      if (accounts.length == 0) {
        Logger.verbose(TAG, "VUDU Account not found on this device");
        return null;
      }

      Logger.verbose(TAG, "%d VUDU Account(s) found on this device", accounts.length);

    } catch (SecurityException e) {
      Logger.error(TAG, "permissions error when retrieving VUDU account.", e);
      return null;
    }
    // When several accounts exist, the first one returned is used.
    return accounts[0];
  }

  /**
   * This class contains the Auth information for VUDU Authentication
   */
  public class VuduAuthInfo implements IAuthResponse {
    @Expose
    public String mAuthToken;
    @Expose
    public boolean mCancelled;
    @Expose
    public String mConfirmationCode;
    @Expose
    public long mConfirmationCodeTTL;


    /**
     * Builds a cancelled info with no token or code and a TTL of 0.
     */
    public VuduAuthInfo(boolean cancelled) {
      mCancelled = cancelled;
    }

    /**
     * The TTL is an absolute time in epoch milliseconds, compared with the current time by
     * isValid.
     */
    public VuduAuthInfo(String confirmationCode, long confirmationCodeTTL, String authToken) {
      mConfirmationCode = confirmationCode;
      mConfirmationCodeTTL = confirmationCodeTTL;
      mAuthToken = authToken;
      mCancelled = false;
    }

    @Override
    public String getAuthToken() {
      return mAuthToken;
    }

    public String getConfirmationCode() {
      return mConfirmationCode;
    }

    @Override
    public boolean isCancelled() {
      return mCancelled;
    }

    @Override
    public Optional<CustomData> getCustomData() {
      // No custom data is attached to this partner's auth info.
      return Optional.empty();
    }

    @Override
    public boolean isValid() {
      // For example, a TTL of now + 300000 is valid for five minutes, and a TTL of 0 is never
      // valid.
      return mConfirmationCodeTTL >= System.currentTimeMillis();
    }
  }

  /**
   * Runs when the add-account activity reports back, whatever its result, and tries again to read
   * an authorization code. The listener unregisters only after that read completes. It then
   * continues to the server-token step, reporting to the receivedTokenCallback field, or delivers
   * null if there is still no code.
   */
  private Object vuduIntentForResultEventBusListener = new Object() {
    @Subscribe
    public void vuduIntentResponse(ResultsHelperActivity.ActivityResultEvent response) {

      Logger.builder().forClass(VuduAuthenticator.class).tag("EventBus").message("[SUB] EventBus ResultsHelperActivity.ActivityResultEvent").info();

      getAuthorizationCode(new ResultCallback2<String>() {
        @Override
        public void callback(String token) {

          // un-subscribe the activity result listener
          AppContext.getInstance().getEventBus().unregister(VuduAuthenticator.this.vuduIntentForResultEventBusListener);

          if (TextUtils.isEmpty(token)) {
            receivedTokenCallback.callback(null);
            return;
          }
          getServerToken(token, receivedTokenCallback);

        }
      });

    }
  };

}

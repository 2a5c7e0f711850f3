/*
 * Builds partner web URLs for sign-in, link lookup and entitlement checks from three app-info
 * entries read once at construction, and turns the results into typed responses. Sign-in posts an
 * AuthRequestEvent on the app event bus, and the Uri handed back is turned into a response by the
 * subclass's createAuthResponseFromUri. Link and entitlement requests go through the shared HTTP
 * client, and their bodies are parsed with Gson into the response classes held by
 * PartnerAuthenticator.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IAuthResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IEntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.ILinksResponse;
import com.garralia.vue.core.events.AuthRequestEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ProgramFormatType;
import com.garralia.vue.model.model.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

public abstract class WebAuthenticator<TAuthResponse extends IAuthResponse, TEntitlementResponse extends IEntitlementResponse, TLinksResponse extends ILinksResponse>
		extends PartnerAuthenticator<TAuthResponse, TEntitlementResponse, TLinksResponse> {
	private static final String TAG = WebAuthenticator.class.getSimpleName();

	/**
	 * Each URL is null when the program format is null or its app-info lookup throws; each request
	 * method below checks for an empty URL and then does nothing.
	 */
	protected final String mAuthUrl;
	protected final String mEntitleURL;
	protected final String mLinksURL;

	public WebAuthenticator(ProgramFormatType programFormatType, Class<TAuthResponse> authResponseClass, Class<TEntitlementResponse> entitlementResponse, Class<TLinksResponse> linksResponse) {
		super(authResponseClass, entitlementResponse, linksResponse);

		mAuthUrl = getURL(programFormatType, ProgramFormatType.AppInfoKeys.PARTNER_AUTH_SIGN_IN_URL);
		mEntitleURL = getURL(programFormatType, ProgramFormatType.AppInfoKeys.PARTNER_ENTITLEMENT_URL);
		mLinksURL = getURL(programFormatType, ProgramFormatType.AppInfoKeys.PARTNER_LINK_URL);
	}

	/**
	 * Returns null for a null format, an empty key, or any exception from getAppInfo, which is
	 * logged rather than thrown, so a missing partner URL does not stop construction.
	 */
	private String getURL(ProgramFormatType urlType, String key) {
		String url = null;

		if (urlType != null && !TextUtils.isEmpty(key)) {
			try {
				url = urlType.getAppInfo(key);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return url;
	}

	protected abstract TAuthResponse createAuthResponseFromUri(Uri returnUri);

	/**
	 * Returns null when no sign-in URL is configured; otherwise, with user id 42 and scheme demo,
	 * the appended tail is ?forcePopup=off&embed=1&garraliaUserId=42&respUri=demo%3A%2F%2FappAuth,
	 * the colon and slashes percent-encoded so the return address stays one parameter.
	 */
	protected String createAuthUrl() throws UnsupportedEncodingException {
		String authUrl = null;
		if (!TextUtils.isEmpty(mAuthUrl)) {
			long userId = User.getCurrentUserId();
			StringBuilder authUrlBuilder = new StringBuilder(mAuthUrl);
			authUrlBuilder.append("?forcePopup=off");
			authUrlBuilder.append("&embed=").append(URLEncoder.encode("1", "utf-8"));
			authUrlBuilder.append("&garraliaUserId=").append(userId);
			authUrlBuilder.append("&respUri=").append(URLEncoder.encode(getResponseSchema() + "://appAuth", "utf-8"));
			authUrl = authUrlBuilder.toString();
		}
		return authUrl;
	}

	// Placeholder: no real auth key is derived yet.
	@Override
	protected String getAuthKey() {
		User.getCurrentUserId();

		return "TODO";
	}

	/**
	 * Get all the needed links to consume
	 */
	@Override
	public final void getLinks(final List<String> contentIds, final ResultCallback2<TLinksResponse> callback) {
		// The link request is still sent, without authToken, when there is no valid auth response.
		final IAuthResponse authResponse = getAuthResponse();
		if (!TextUtils.isEmpty(mLinksURL)) {
			StringBuilder linksUrlBuilder = new StringBuilder(mLinksURL);
			try {
				// Content ids go as one JSON array, so ["a","b"] becomes the single value
				// %5B%22a%22%2C%22b%22%5D after encoding.
				Type type = new TypeToken<List<String>>(){}.getType();
				String jsonData = AppContext.getInstance().getGson().toJson(contentIds, type);
				linksUrlBuilder.append("?contentIds=").append(URLEncoder.encode(jsonData, "utf-8"));

				if (authResponse != null && authResponse.isValid()) {
					linksUrlBuilder.append("&authToken=").append(URLEncoder.encode(authResponse.getAuthToken(), "utf-8"));
				}
			} catch (UnsupportedEncodingException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			String linkUrl = linksUrlBuilder.toString();
			// The caller's callback runs only on success, with the Gson-parsed body; on an HTTP
			// error the exception is only logged and the callback is not called.
			AppContext.getInstance().getHttpClient().get(linkUrl, new ResultCallback2<String>() {
				@Override
				public void callback(String response) {
					TLinksResponse linksResponse = AppContext.getInstance().getGson().fromJson(response,  mLinksResponseClass);
					callback.callback(linksResponse);
				}
			}, new ResultCallback2<Exception>() {
				@Override
				public void callback(Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			});
		}
	}

	protected abstract String getResponseSchema();

	/**
	 * Check entitlement to the content on the partner site.
	 */
	@Override
	public final void isEntitled(String contentId, final ResultCallback2<TEntitlementResponse> callback) {
		final IAuthResponse authResponse = getAuthResponse();

		// If any of the three conditions fails, the method returns without a request and the
		// callback is never invoked.
		if (authResponse != null && authResponse.isValid() && !TextUtils.isEmpty(mEntitleURL)) {
			// garraliaUserId here comes from the stored profile preference, or "" if it is unset.
			// createAuthUrl uses User.getCurrentUserId() instead.
			String profileId = AppContext.getInstance().getPreferences().getString("pref-profile-id", "");

			StringBuilder entitlementUrlBuilder = new StringBuilder(mEntitleURL);
			try {
				entitlementUrlBuilder.append("?contentId=").append(URLEncoder.encode(contentId, "utf-8"));
				entitlementUrlBuilder.append("&authToken=").append(URLEncoder.encode(authResponse.getAuthToken(), "utf-8"));
				entitlementUrlBuilder.append("&garraliaUserId=").append(URLEncoder.encode(profileId, "utf-8"));
			} catch (UnsupportedEncodingException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}

			String entitlementUrl = entitlementUrlBuilder.toString();
			AppContext.getInstance().getHttpClient().get(entitlementUrl, new ResultCallback2<String>() {
				@Override
				public void callback(String response) {
					TEntitlementResponse entitlementResponse = AppContext.getInstance().getGson().fromJson(response, mEntitlementResponseClass);
					callback.callback(entitlementResponse);
				}
			}, new ResultCallback2<Exception>() {
				@Override
				public void callback(Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			});
		}
	}

	@Override
	protected final void launchAuthentication(final ResultCallback2<TAuthResponse> receivedTokenCallback) {
		try {
			// A null or empty URL means no sign-in URL is configured, so no event is posted and
			// receivedTokenCallback is never called.
			String authUrl = createAuthUrl();
			if (!TextUtils.isEmpty(authUrl)) {
				// The event gets the same scheme that createAuthUrl put into respUri, and its
				// callback parses the returned Uri through the subclass.
				AuthRequestEvent authRequest = new AuthRequestEvent(authUrl, getResponseSchema(), new ResultCallback2<Uri>() {
					@Override
					public void callback(final Uri returnUri) {
						TAuthResponse authResponse = createAuthResponseFromUri(returnUri);
						receivedTokenCallback.callback(authResponse);
					}
				});
				AppContext.getInstance().getEventBus().post(authRequest);
			}
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}

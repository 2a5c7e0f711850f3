/*
 * Relays each Access Enabler delegate callback to an Android Handler as a Message, so the
 * handler's thread processes it rather than the calling one. Each message carries a Bundle from
 * createMessageBundle with an op_code from the constants below and a readable message, plus keys
 * specific to that callback. A receiver has to match on op_code and these exact key names, so
 * changing a code or key here means changing the receiving side as well. Every callback logs
 * through Logger before posting.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Utils;
import com.garralia.vue.core.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class AdobeAccessEnablerDelegate implements IAccessEnablerDelegate {

	private static final String TAG = AdobeAccessEnablerDelegate.class.getSimpleName();

	/**
	 * One op code per delegate callback, 0 to 9, each used by exactly one method; they are
	 * instance fields, so reading them from outside needs an instance.
	 */
	public final int SET_REQUESTOR_COMPLETE = 0;
	public final int SET_AUTHN_STATUS = 1;
	public final int SET_TOKEN = 2;
	public final int TOKEN_REQUEST_FAILED = 3;
	public final int SELECTED_PROVIDER = 4;
	public final int DISPLAY_PROVIDER_DIALOG = 5;
	public final int NAVIGATE_TO_URL = 6;
	public final int SEND_TRACKING_DATA = 7;
	public final int SET_METADATA_STATUS = 8;
	public final int PREAUTHORIZED_RESOURCES = 9;

    /**
     * Target for every message; it must be non-null, as each callback calls obtainMessage on it
     * first.
     */
    private Handler handler;

    public AdobeAccessEnablerDelegate(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each caller passes a non-null log string, so message is always present in practice, and
     * op_code is always set.
     */
    private Bundle createMessageBundle(int opCode, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt("op_code", opCode);
        if (data != null) {
            bundle.putString("message", data);
        }
        return bundle;
    }

    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
        final String message = "displayProviderDialog(" + mvpds.size() + " mvpds)";
        Logger.debug(TAG, message);
        // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
        // only has to enqueue it.
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(DISPLAY_PROVIDER_DIALOG, message);
        ArrayList<String> mvpdStrings = new ArrayList<String>();
        // An Mvpd whose h() throws is logged and left out, so with 5 providers and one failure the
        // message still says 5 mvpds while mvpd_data holds 4 strings.
        for (Mvpd mvpd : mvpds) {
            try {
                mvpdStrings.add(mvpd.h());
            } catch (IOException ex) {
                Log.e(TAG, "Failed to serialize the MVPDs", ex);
            }
        }

        b.putStringArrayList("mvpd_data", mvpdStrings);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void navigateToUrl(String url) {
        final String message = "navigateToUrl(" + url + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(NAVIGATE_TO_URL, message);
        b.putString("url", url);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void preauthorizedResources(ArrayList<String> resources) {
        final String message = "preauthorizedResources(" + Utils.joinStrings(resources, ", ") + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(PREAUTHORIZED_RESOURCES, message);
        b.putStringArrayList("resources", resources);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void selectedProvider(Mvpd mvpd) {
        // A null provider is reported rather than rejected: the message says null and mvpd_id,
        // mvpd_display_name and mvpd_url are all stored as null.
        final String message = mvpd != null ? "selectedProvider(" + mvpd.a() + ")" : "selectedProvider(null)";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SELECTED_PROVIDER, message);
        b.putString("mvpd_id", (mvpd == null) ? null : mvpd.a());
        b.putString("mvpd_display_name", (mvpd == null) ? null : mvpd.b());
        b.putString("mvpd_url", (mvpd == null) ? null : mvpd.c());
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void sendTrackingData(com.adobe.adobepass.accessenabler.models.Event event, ArrayList<String> data) {
        // event must be non-null. The same event.a() value goes into the log text and
        // into event_type.
        final String message = "sendTrackingData(" + Utils.joinStrings(data, "|") + ", " + event.a() + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SEND_TRACKING_DATA, message);
        b.putInt("event_type", event.a());
        b.putStringArrayList("event_data", data);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
        final String message = "setAuthenticationStatus(" + status + ", " + errorCode + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SET_AUTHN_STATUS, message);
        // The status key is also written by setRequestorComplete and err_code by
        // tokenRequestFailed, so a reader must check op_code before interpreting them.
        b.putInt("status", status);
        b.putString("err_code", errorCode);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
        // key must be non-null for a(); key and result go into the bundle as Serializable objects,
        // not as strings.
        final String message = "setMetadataStatus(" + key.a() + ", " + result + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SET_METADATA_STATUS, message);
        b.putSerializable("key", key);
        b.putSerializable("result", result);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void setRequestorComplete(int status) {
        final String message = "setRequestorComplete(" + status + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SET_REQUESTOR_COMPLETE, message);
        b.putInt("status", status);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void setToken(String token, String resourceID) {
        final String message = "setToken(" + token + ", " + resourceID + ")";
        // The token itself is kept out of the log.
        Logger.debug(TAG, "setToken(***, " + resourceID + ")");
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(SET_TOKEN, message);
        b.putString("resource_id", resourceID);
        b.putString("token", token);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void tokenRequestFailed(String resourceID, String error, String errorDescription) {
        final String message = "tokenRequestFailed(" + resourceID + ", " + error + ", " + errorDescription + ")";
        Logger.debug(TAG, message);
        Message msg = handler.obtainMessage();
        Bundle b = createMessageBundle(TOKEN_REQUEST_FAILED, message);
        // err_description is set only by this callback.
        b.putString("resource_id", resourceID);
        b.putString("err_code", error);
        b.putString("err_description", errorDescription);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}

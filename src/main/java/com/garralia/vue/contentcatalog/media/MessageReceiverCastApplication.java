/*
 * Registers this application as the message handler on each namespace of its receiver app info
 * after joining, and removes those handlers after leaving. Both directions go through
 * setNamespaceCallbacks, which skips empty names and does nothing without receiver info or
 * namespaces. Subclasses only handle the incoming messages; registration follows the parent
 * class's join and leave.
 */
package com.garralia.vue.contentcatalog.media;

import com.google.android.gms.cast.Cast;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;

/**
 * A receiver application that handles its receiver's messages itself: while joined, it is the
 * handler on each of its receiver namespaces.
 */
public abstract class MessageReceiverCastApplication extends RemoteMediaPlayerCastApplication implements Cast.MessageReceivedCallback {

    public MessageReceiverCastApplication(GoogleCastableDevice device, ContentProviderModel castReceiverAppInfo) {
        super(device, castReceiverAppInfo);
    }

    @Override
    public void join() {
        super.join();
        // Runs after the parent's join, so the handlers are attached once the join has run.
        setNamespaceCallbacks(true);
    }

    @Override
    public void leave() {
        super.leave();
        setNamespaceCallbacks(false);
    }

    private void setNamespaceCallbacks(boolean joined) {
        // The receiver info can be null; then no namespace is touched.
        String[] namespaces = mCastReceiverAppInfo != null ? mCastReceiverAppInfo.getNamespaces() : null;
        if (namespaces != null) {
            for (String namespace : namespaces) {
                if (StringUtils.isNotEmpty(namespace)) {
                    if (joined) {
                        mCastableDevice.setMessageReceivedCallbacks(namespace, this);
                    } else {
                        mCastableDevice.removeMessageReceivedCallbacks(namespace);
                    }
                }
            }
        }
    }
}

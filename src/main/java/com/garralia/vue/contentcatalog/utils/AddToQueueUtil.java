package com.garralia.vue.contentcatalog.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.vue.contentcatalog.btv.models.IndicatorActionBom;
import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.ui.DisplayableItem;

/**
 * Sends catalog content to the selected device through its content partner, or runs an
 * "add to queue" request handle and shows its answer.
 */
public final class AddToQueueUtil {

    private AddToQueueUtil() {
    }

    /**
     * Plays the item on the device the helper has selected; the callback gets whether it played.
     */
    public static void addToQueue(Context context, ProgramFormatPlayInfo playInfo, DevicesManagerConnectionHelper helper, final ResultCallback2<Boolean> callback) {
        AbstractContentPartner.launchContent(context, playInfo, helper.getSelectedDevice(), result -> {
            if (callback != null) {
                callback.callback(result != null && result.isSuccess());
            }
        });
    }

    /**
     * Expands the request handle (the backend does the adding). An item with a play info is then
     * played; an indicator's text, or a failure, is shown in a dialog through the listener.
     */
    public static void addToQueue(DataHandle handle, final Context context, final DevicesManagerConnectionHelper helper, final ContextUtils.DialogListener dialogListener) {
        DataHandle.expandIfNecessary(handle, (DataModelBase result, Boolean wasExpanded) -> {
            if (result instanceof DisplayableItem && ((DisplayableItem) result).getProgramFormatPlayInfo() != null) {
                addToQueue(context, ((DisplayableItem) result).getProgramFormatPlayInfo(),
                        helper != null ? helper : new DevicesManagerConnectionHelper(),
                        played -> {
                            if (!played) {
                                showMessage(context, dialogListener, context.getString(R.string.add_to_queue_failed));
                            }
                        });
            } else if (result instanceof IndicatorActionBom && ((IndicatorActionBom) result).getIndicator() instanceof TextDM) {
                showMessage(context, dialogListener, ((TextDM) ((IndicatorActionBom) result).getIndicator()).getText());
            } else if (result == null) {
                showMessage(context, dialogListener, context.getString(R.string.add_to_queue_failed));
            }
        });
    }

    private static void showMessage(Context context, ContextUtils.DialogListener dialogListener, String message) {
        if (dialogListener != null && ContextUtils.isActivityValid(context)) {
            dialogListener.setDialog(new MaterialDialog.Builder(context)
                    .content(message)
                    .positiveText(com.garralia.vue.core.R.string.ok)
                    .build(), true);
        }
    }
}

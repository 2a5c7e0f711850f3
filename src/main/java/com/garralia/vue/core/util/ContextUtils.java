package com.garralia.vue.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtils {

    /** Receives the dialogs a component wants its screen to show. */
    public interface DialogListener {
        void setDialog(Dialog dialog, boolean isPrimary);
    }

    private ContextUtils() {
    }

    /** True for an activity that is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Context context) {
        return isValid(context);
    }

    /** True for a context that can still show UI: a live activity, or a context that is no activity. */
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        return activity == null || isActivityAlive(activity);
    }

    public static boolean isAlive(Context context) {
        return isValid(context);
    }

    public static boolean isContextValid(Context context) {
        return isValid(context);
    }

    public static boolean isUsable(Context context) {
        return isValid(context);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Activity activity = findActivity(dialog.getContext());
            if (activity == null || isActivityAlive(activity)) {
                dialog.dismiss();
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

package com.garralia.vue.contentcatalog.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.vue.contentcatalog.actionbars.ActionToolbarBaseFrame;
import com.garralia.vue.contentcatalog.views.TutorialOverlayView;
import com.garralia.vue.core.events.AlertEvent;
import com.garralia.vue.core.events.PermissionsRequestEvent;
import com.garralia.vue.core.events.PermissionsRequestResponseEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.Preferences;
import com.garralia.vue.core.util.Session;
import com.squareup.otto.Subscribe;

/**
 * Base of the app's screens that draw their own toolbar: it gives them the preferences and the
 * session, lays their toolbar over the content, shows the dialogs they hand over (the primary one
 * first, then the queued one) and runs first-run tutorial overlays, which Back dismisses first.
 * While resumed it asks Android for the permissions the app's flows request on the event bus (an
 * alert's text first) and posts the answer back.
 */
public abstract class ActionbarBaseActivity extends AppCompatActivity {

    /** Preference that turns every first-run tutorial off. */
    public static final String PREF_TUTORIALS_DISABLED = "pref-tutorials-disabled";

    protected Preferences prefs;
    protected Session sessionInfo;
    protected boolean tutorialsDisabled;
    /** The dialog to show now; replaced by the screen. */
    protected Dialog primaryDialog;
    /** A dialog shown once the primary one is gone, after the given delay in ms. */
    protected Pair<Integer, Dialog> queuedDialog;

    private final Handler uiHandler = new Handler();
    private TutorialOverlayView tutorialOverlay;
    private boolean resumed;

    /** Otto looks at the registered object's own class only, so the subscriber is an inner one. */
    private final Object permissionsListener = new Object() {
        @Subscribe
        public void permissionsRequest(final PermissionsRequestEvent event) {
            if (!(event instanceof AlertEvent)) {
                ActivityCompat.requestPermissions(ActionbarBaseActivity.this, event.getPermissions(), event.getRequestCode());
                return;
            }
            new MaterialDialog.Builder(ActionbarBaseActivity.this)
                    .title(event.getTitle())
                    .content(event.getMessage())
                    .cancelable(event.isCancelable())
                    .positiveText(com.garralia.vue.core.R.string.ok)
                    .dismissListener(dialog -> ActivityCompat.requestPermissions(ActionbarBaseActivity.this,
                            event.getPermissions(), event.getRequestCode()))
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppContext.getInstance().getPreferences();
        sessionInfo = AppContext.getInstance().getSession();
        tutorialsDisabled = prefs.getBoolean(PREF_TUTORIALS_DISABLED, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        AppContext.getInstance().getEventBus().register(permissionsListener);
        showDialogs();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        AppContext.getInstance().getEventBus().unregister(permissionsListener);
    }

    /** Granted only when every permission asked for was granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        AppContext.getInstance().getEventBus().post(new PermissionsRequestResponseEvent(requestCode, granted));
    }

    // ---------------------------------------------------------------------------------------------
    // Toolbar

    /** Lays the toolbar over the top of the current content view. */
    public void attachToolbar(ActionToolbarBaseFrame toolbar) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        content.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toolbar.getToolbarHeight(), Gravity.TOP));
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs

    /**
     * Shows the primary dialog if it is not showing yet; the queued one follows when the primary
     * one is dismissed (or at once when there is none). Waits while the screen is not resumed.
     */
    protected void showDialogs() {
        if (!resumed || !ContextUtils.isActivityAlive(this)) {
            return;
        }
        if (primaryDialog != null) {
            if (!primaryDialog.isShowing()) {
                primaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (primaryDialog == dialog) {
                            primaryDialog = null;
                        }
                        showDialogs();
                    }
                });
                primaryDialog.show();
            }
            return;
        }
        if (queuedDialog != null) {
            final Dialog dialog = queuedDialog.second;
            int delay = queuedDialog.first == null ? 0 : queuedDialog.first;
            queuedDialog = null;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextUtils.isActivityAlive(ActionbarBaseActivity.this) && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }, delay);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tutorials

    public boolean isTutorialShowing() {
        return tutorialOverlay != null && tutorialOverlay.getParent() != null;
    }

    public TutorialOverlayView createTutorialOverlay(String message) {
        TutorialOverlayView overlay = new TutorialOverlayView(this);
        overlay.setTutorialText(message);
        return overlay;
    }

    /** Lays the overlay over the whole screen after {@code delayMs} and starts it. */
    public void showTutorialOverlay(final TutorialOverlayView overlay, int delayMs) {
        tutorialOverlay = overlay;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tutorialOverlay != overlay || !ContextUtils.isActivityAlive(ActionbarBaseActivity.this)) {
                    return;
                }
                ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                if (overlay.getParent() == null) {
                    content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                overlay.show();
            }
        }, delayMs);
    }

    public void hideTutorialOverlay(TutorialOverlayView overlay) {
        overlay.hide();
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (tutorialOverlay == overlay) {
            tutorialOverlay = null;
        }
    }

    /** Back first dismisses a showing tutorial; otherwise it is the usual Back. */
    @Override
    public void onBackPressed() {
        if (isTutorialShowing()) {
            hideTutorialOverlay(tutorialOverlay);
            return;
        }
        super.onBackPressed();
    }
}

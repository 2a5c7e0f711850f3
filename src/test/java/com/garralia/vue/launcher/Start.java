package com.garralia.vue.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.vue.core.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (see README): it starts the content backend
 * stand-in (stubs/backend) on a free port and points the app at it; Robolectric creates the
 * Application from the manifest; when -Dstart.activity names an activity, the intent a caller
 * would send is sent to it, with a string extra for each -Dstart.extra.NAME=value, after each
 * -Dstart.file.PATH=FILE is copied to PATH in the app's files folder (what a caller leaves there).
 * It then waits until the main looper and the app's background work are quiet, taps the view
 * whose id -Dstart.click names (and waits again), prints the texts on screen and writes
 * target/start.png, of the dialog the tap opened if there is one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LauncherApplicationBase app = (LauncherApplicationBase) RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        BackendServer backend = BackendServer.start(0, BackendServer.defaultDataDir());
        System.setProperty("vue.backend.url", backend.getUrl());
        AppContext.getInstance().getPreferences().putString("preference_imageenvironment", backend.getUrl() + "/images");
        System.out.println("Backend stand-in: " + backend.getUrl());
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            System.out.println("No -Dstart.activity given: the Application alone was started.");
            return;
        }
        Intent intent = new Intent(app, Class.forName(activity));
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = String.valueOf(e.getKey());
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), String.valueOf(e.getValue()));
            }
            if (key.startsWith("start.file.")) {
                File to = new File(app.getFilesDir(), key.substring("start.file.".length()));
                to.getParentFile().mkdirs();
                Files.copy(new File(String.valueOf(e.getValue())).toPath(), to.toPath());
            }
        }
        @SuppressWarnings("unchecked")
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(activity), intent).setup().get();
        idle();
        View root = a.getWindow().getDecorView();
        String click = System.getProperty("start.click", "");
        if (!click.isEmpty()) {
            a.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
            }
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Texts on screen of " + activity + ":");
        printTexts(root);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Runs the main looper until it and the app's background work have been quiet for a while. */
    static void idle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AppContext.getInstance().getExecutor()).getActiveCount() > 0;
            // Advances the clock too: Volley's image loader hands its bitmaps on after a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}

package com.garralia.vue.model;

import android.os.Looper;
import android.provider.Settings;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.util.Callback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on a free port with the app pointed at it (around
 * each test of a {@link BackendTest}), a wait that runs the main looper, and a callback that keeps
 * what it is given.
 */
public final class DataTestSupport {

    /** The detail page of the stand-in's data (a module page). */
    public static final String PAGE_HANDLE = "{\"_tid\":14,\"Vibe\":{\"_tid\":18,\"Sid\":4,\"Iid\":5001},\"Vid\":90,\"Expand\":0}";

    private DataTestSupport() {
    }

    /** Starts the backend; the device gets a fixed id, as a real one has. */
    public static BackendServer startBackend() throws IOException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BackendServer backend = BackendServer.start(0, BackendServer.defaultDataDir());
        System.setProperty(ApiService.BACKEND_URL_SETTING, backend.getUrl());
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        backend.stop();
        System.clearProperty(ApiService.BACKEND_URL_SETTING);
    }

    /** A test with the backend running around each of its methods. */
    public abstract static class BackendTest {
        protected BackendServer backend;

        @Before
        public void startBackendStandIn() throws IOException {
            backend = startBackend();
        }

        @After
        public void stopBackendStandIn() {
            stopBackend(backend);
        }
    }

    public static DataHandle handle(String json) {
        return AppContext.getInstance().getGson().fromJson(json, DataHandle.class);
    }

    /**
     * Runs the main looper until the condition holds, checked after each run, and once more after
     * that; fails after twenty seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000L;
        try {
            shadowOf(Looper.getMainLooper()).idle();
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A callback that keeps every value and counts failures. */
    public static class Result<T> extends Callback<T> {
        public final List<T> values = new ArrayList<>();
        public int failures;

        @Override
        public void success(T result) {
            values.add(result);
        }

        @Override
        public void failure() {
            failures++;
        }

        public boolean done() {
            return !values.isEmpty() || failures > 0;
        }

        /** Waits for the first answer and returns its value; fails on a failure. */
        public T await() {
            DataTestSupport.await(this::done);
            if (values.isEmpty()) {
                fail("failure reported");
            }
            return values.get(0);
        }
    }
}

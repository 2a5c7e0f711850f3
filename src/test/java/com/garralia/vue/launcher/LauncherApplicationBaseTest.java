package com.garralia.vue.launcher;

import com.garralia.vue.core.util.AppContext;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationBaseTest {

    @Test
    public void startsFromTheManifestAndSetsUpAppContext() {
        LauncherApplicationBase app = (LauncherApplicationBase) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplicationBase.getInstance());
        assertSame(app, AppContext.getInstance().getContext());
        AppContext.getInstance().getPreferences().put("pref-profile-id-test", 7L);
        assertEquals(7L, AppContext.getInstance().getPreferences().get("pref-profile-id-test", -1L));
    }

    @Test(expected = ClassCastException.class)
    public void aTypedReadOfAnotherTypeThrows() {
        // User.getCurrentUserId reads a long and falls back to the int that sign-out writes.
        AppContext.getInstance().getPreferences().put("current-user", -1);
        AppContext.getInstance().getPreferences().get("current-user", -1L);
    }

    @Test
    public void contentEventsReachTheBusAndTheAnalytics() {
        final List<String> received = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(String event) {
                received.add(event);
            }
        };
        AppContext.getInstance().getEventBus().register(subscriber);
        LauncherApplicationBase.getInstance().postContentEvent("played");
        assertEquals(1, received.size());
        assertTrue(LauncherApplicationBase.getAnalytics().getEvents().contains("played"));
    }
}

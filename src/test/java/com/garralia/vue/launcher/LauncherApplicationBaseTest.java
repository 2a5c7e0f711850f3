/*
 * Checks that the application Robolectric creates from the manifest is both the
 * LauncherApplicationBase singleton and the context AppContext holds, so startup registered it in
 * both places.
 */
package com.garralia.vue.launcher;

import com.garralia.vue.core.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationBaseTest {

    @Test
    public void startsFromTheManifestAndSetsUpAppContext() {
        LauncherApplicationBase app = (LauncherApplicationBase) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplicationBase.getInstance());
        assertSame(app, AppContext.getInstance().getContext());
    }
}

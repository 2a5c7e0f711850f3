/*
 * Tests the current user against a backend started around each test. Fetching makes the user
 * current and stores the backend's client context token in the preferences under
 * "prefs-btv-clientcontext". With a profile id set, the user is cached under that id. A later
 * fetch then answers twice, first from the cache and then from the backend, with the same user.
 * Sign-out resets the current id to -1 and clears the context token.
 */
package com.garralia.vue.model;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.ClientContext;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.ui.ScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The current user, its id, location, home screens, sign-out, client context. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends DataTestSupport.BackendTest {

    private static User getUser() {
        Result<User> result = new Result<>();
        User.getUser(result);
        return result.await();
    }

    @Test
    public void userIsFetchedAndBecomesCurrent() {
        User user = getUser();

        assertEquals(user.getId().longValue(), User.getCurrentUserId());
        assertEquals("10001", user.getPostalCode());
        assertEquals(4001L, user.getLineupId());
        // The backend's client context is kept and stored.
        assertTrue(ClientContext.getContextToken().startsWith("ctx-" + user.getId()));
        assertTrue(AppContext.getInstance().getPreferences().getString("prefs-btv-clientcontext", "").contains(ClientContext.getContextToken()));
    }

    @Test
    public void cachedUserIsAnsweredThenRefreshed() {
        AppContext.getInstance().getPreferences().putString("pref-profile-id", "profile-1");
        getUser();
        // The second fetch is answered twice only once the entry is stored, so the test waits for
        // it before fetching again.
        DataTestSupport.await(() -> !ApiService.getInstance().getCacheStorage().isCacheExpired("profile-1"));

        Result<User> again = new Result<>();
        User.getUser(again);
        DataTestSupport.await(() -> again.values.size() == 2);
        assertEquals(again.values.get(0).getId(), again.values.get(1).getId());
    }

    @Test
    public void locationScreensAndSignOut() {
        getUser();
        Result<Boolean> moved = new Result<>();
        User.updateUserLocation(40.7, -74.0, "20001", "US", moved);
        assertTrue(moved.await());

        Result<List<ScreenItem>> screens = new Result<>();
        // Fetches the user again after the move, and the screens are read from that fresh user.
        getUser().getScreens(screens);
        assertEquals("Home", screens.await().get(0).getHeader().getTitle());

        User.signOutUser();
        assertEquals(-1L, User.getCurrentUserId());
        assertNull(ClientContext.getContextToken());
    }
}

/*
 * Tests the lineup look-ups for postal code 10001 against a backend started around each test. The
 * code has three lineups, and the Dish MSO filter returns lineup 4002 first. Asking whether the
 * first of all lineups is supported under that MSO is reported as a failure. Setting the user's
 * lineup succeeds only for a lineup of that code, and the backend then stores it for the current
 * user; id 4999 fails.
 */
package com.garralia.vue.model;

import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.model.Provider;
import com.garralia.vue.model.model.ProviderLineup;
import com.garralia.vue.model.model.ProviderLineupInfo;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.btvresid.MsoIdId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Provider lineups for a postal code, the MSO filter, provider support, the user's lineup. */
@RunWith(RobolectricTestRunner.class)
public class LineupTest extends DataTestSupport.BackendTest {

    @Test
    public void lineupsOfAPostalCodeAndTheMsoFilter() {
        Result<List<ProviderLineup>> all = new Result<>();
        ProviderLineupInfo.getAllProviderLineupsForPostalCode("10001", all);
        List<ProviderLineup> lineups = all.await();
        assertEquals(3, lineups.size());

        Result<List<ProviderLineup>> satellite = new Result<>();
        ProviderLineupInfo.getProviderLineupsForPostalCodeWithMsoId("10001", MsoIdId.Dish, satellite);
        assertEquals(Long.valueOf(4002L), satellite.await().get(0).getId());

        Result<Provider> supported = new Result<>();
        ProviderLineupInfo.isProviderSupported("10001", lineups.get(0), supported, MsoIdId.Dish);
        DataTestSupport.await(supported::done);
        assertEquals(1, supported.failures);
    }

    @Test
    public void usersLineupIsSetOnlyToALineupOfItsPostalCode() {
        Result<Long> set = new Result<>();
        ProviderLineupInfo.setUserLineupId("10001", 4003L, set);
        assertEquals(Long.valueOf(4003L), set.await());
        // Reads the backend's own user record, so the change is confirmed on the server side and
        // not only through the callback.
        assertEquals(Long.valueOf(4003L), backend.getUser(User.getCurrentUserId()).lineupId);

        Result<Long> unknown = new Result<>();
        ProviderLineupInfo.setUserLineupId("10001", 4999L, unknown);
        DataTestSupport.await(unknown::done);
        assertEquals(1, unknown.failures);
    }
}

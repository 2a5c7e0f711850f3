/*
 * Tests the user's stations and favourites against a backend started around each test. The channel
 * map holds the three stations of the user's lineup, sorted by channel with NEWS first.
 * toggleFavorite on the second station first adds it, making it the only favourite, and then
 * removes it, reporting true both times. After each toggle, isFavorite asks the station itself.
 */
package com.garralia.vue.model;

import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.model.Channel;
import com.garralia.vue.model.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.SortedMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stations of the user's lineup and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class StationTest extends DataTestSupport.BackendTest {

    @Test
    public void channelMapFollowsTheUsersLineup() {
        Result<SortedMap<Channel, Station>> result = new Result<>();
        Station.getChannelSortedMapForUser(result);
        SortedMap<Channel, Station> map = result.await();
        assertEquals(3, map.size());
        assertEquals("NEWS", map.get(map.firstKey()).getTitle());
    }

    @Test
    public void toggleAddsThenRemovesAFavorite() {
        Result<SortedMap<Channel, Station>> stations = new Result<>();
        Station.getChannelSortedMapForUser(stations);
        // Takes the second station in the map's channel order, which depends on the backend's data
        // placing that station second.
        Station sports = new ArrayList<>(stations.await().values()).get(1);

        Result<Boolean> added = new Result<>();
        sports.toggleFavorite(added);
        assertTrue(added.await());
        assertTrue(isFavorite(sports));

        Result<SortedMap<Channel, Station>> favorites = new Result<>();
        Station.getSortedFavoriteChannelMapForUser(favorites);
        assertEquals(1, favorites.await().size());

        Result<Boolean> removed = new Result<>();
        sports.toggleFavorite(removed);
        assertTrue(removed.await());
        assertFalse(isFavorite(sports));
    }

    private static boolean isFavorite(Station station) {
        Result<Boolean> result = new Result<>();
        station.isFavoriteStation(result);
        return result.await();
    }
}

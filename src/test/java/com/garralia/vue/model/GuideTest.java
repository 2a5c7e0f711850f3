package com.garralia.vue.model;

import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.Event;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.StationEventIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The guide's event ids per station in a time window, and event details. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends DataTestSupport.BackendTest {

    private static final long START = 1767225600000L;
    private static final long HOUR = 3600000L;

    @Test
    public void eventIdsOfAWindowThenTheirDetailsFromTheCache() {
        Result<List<StationEventIds>> ids = new Result<>();
        StationEventIds.getStationEventIds(Arrays.asList(2001L, 2002L), START + HOUR / 2, START + 2 * HOUR, null, ids);
        List<StationEventIds> stations = ids.await();
        assertEquals(2, stations.size());
        // The window overlaps the first two hours: two events per station.
        assertEquals(Arrays.asList(3001L, 3002L), stations.get(0).getStationId() == 2001L ? stations.get(0).getEventIds() : stations.get(1).getEventIds());

        Result<List<Event>> events = new Result<>();
        Event.getEvents(Collections.singletonList(3002L), events);
        assertEquals("Harbor Lights", events.await().get(0).getProgramTitle());
        // Not part of a series: its full page is the program's.
        assertEquals(5001L, ((SimpleVibeHandle) events.await().get(0).getFullPageDataHandle().getVibeHandle()).getItemId());

        // The details were kept under the key the look-up reads first.
        DataTestSupport.await(() -> !ApiService.getInstance().getCacheStorage().isCacheExpired("event-3002"));
        backend.stop();
        Result<List<Event>> cached = new Result<>();
        Event.getEvents(Collections.singletonList(3002L), cached);
        assertEquals(Long.valueOf(2001L), cached.await().get(0).getStationId());
    }
}

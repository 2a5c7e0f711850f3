/*
 * Tests expanding a page data handle against the backend that BackendTest starts around each test.
 * A first request is fetched from the backend and cached under the handle's cache key. A second
 * request is answered from the cache with the backend stopped. With neither cache nor backend, the
 * callback gets exactly one failure. Invalidating the dependency "program-5001" expires the cached
 * entry, and a local broadcast whose action is that cache key announces it.
 */
package com.garralia.vue.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garralia.vue.contentcatalog.btv.models.ModulePage;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.ICacheStorage;
import com.garralia.vue.model.model.DataHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Expanding data handles through the cache and the backend. */
@RunWith(RobolectricTestRunner.class)
public class DataHandleTest extends DataTestSupport.BackendTest {

    @Test
    public void missIsFetchedCachedAndItsDependencyInvalidatesIt() {
        DataHandle request = DataTestSupport.handle(DataTestSupport.PAGE_HANDLE);
        Result<DataHandle> result = new Result<>();
        DataHandle.expandIfNecessary(request, result);
        DataHandle expanded = result.await();

        assertEquals("Harbor Lights", ((ModulePage) expanded.getFramePayload()).getHeader().getTitle());
        ICacheStorage cache = ApiService.getInstance().getCacheStorage();
        String key = request.getCacheKey();
        assertFalse(cache.isCacheExpired(key));

        // The receiver collects actions broadcast under the cache key, and the wait below ends
        // once one arrives, so the expiry check runs only after the invalidation has been
        // announced.
        final List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getAction());
            }
        }, new IntentFilter(key));
        ApiService.getInstance().getCacheDependencyManager().invalidateDependencies(Collections.singletonList("program-5001"));
        DataTestSupport.await(() -> !announced.isEmpty());
        assertTrue(cache.isCacheExpired(key));
    }

    @Test
    public void hitIsServedFromTheCache() {
        Result<DataHandle> first = new Result<>();
        DataHandle.expandIfNecessary(DataTestSupport.handle(DataTestSupport.PAGE_HANDLE), first);
        first.await();
        // Once the backend is stopped, only the entry stored by the first expansion can supply the
        // data frame asserted below.
        backend.stop();

        Result<DataHandle> again = new Result<>();
        DataHandle.expandIfNecessary(DataTestSupport.handle(DataTestSupport.PAGE_HANDLE), again);
        assertTrue(again.await().hasDataFrame());
    }

    @Test
    public void failureIsReportedWhenNothingAnswers() {
        backend.stop();
        Result<DataHandle> result = new Result<>();
        DataHandle.expandIfNecessary(DataTestSupport.handle(DataTestSupport.PAGE_HANDLE), result);
        // Waits with done() rather than Result.await(), because await() would fail the test as
        // soon as a failure is reported.
        DataTestSupport.await(result::done);
        assertEquals(1, result.failures);
    }
}

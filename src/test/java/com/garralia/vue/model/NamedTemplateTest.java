/*
 * Tests named data handle templates, client string look-ups and search against a backend started
 * around each test. Each call reports through a Result, which is awaited by running the main
 * looper.
 */
package com.garralia.vue.model;

import com.garralia.vue.contentcatalog.btv.models.ClientString;
import com.garralia.vue.contentcatalog.btv.models.SearchResult;
import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Named templates with parameters, client strings, search. */
@RunWith(RobolectricTestRunner.class)
public class NamedTemplateTest extends DataTestSupport.BackendTest {

    @Test
    public void templateParamsAreFilledIn() {
        Result<DataHandle> result = new Result<>();
        NamedDataHandle.ChromecastDataHandleTemplate.getDataHandle(Arrays.<Object>asList("APP0001", "content-5001"), result);
        ComplexVibeHandle vibe = (ComplexVibeHandle) result.await().getVibeHandle();
        // The two parameters are joined with a colon into the first transform's params: "APP0001"
        // and "content-5001" give "APP0001:content-5001".
        assertEquals("APP0001:content-5001", vibe.getTransforms().get(0).getParams());
    }

    @Test
    public void clientStringsAreLookedUpById() {
        Result<String> known = new Result<>();
        ClientString.getString(1387, known);
        assertEquals("Watch now", known.await());

        Result<String> unknown = new Result<>();
        ClientString.getString(9999, unknown);
        // An unknown id is answered as a success with null, not as a failure, because
        // Result.await() would fail the test on a failure.
        assertNull(unknown.await());
    }

    @Test
    public void eachSearchFindsItsOwnTerm() {
        Result<SearchResult> first = new Result<>();
        SearchResult.getSearchResults("light", first);
        SearchResult lights = first.await();
        assertEquals("light", lights.getSearchTerm());
        assertEquals(1, lights.getVibeHandles().getItems().size());

        // A second search with another term must return its own result, item 5002, rather than the
        // result of the first search.
        Result<SearchResult> second = new Result<>();
        SearchResult.getSearchResults("field", second);
        DataHandle found = (DataHandle) second.await().getVibeHandles().getItems().get(0);
        assertEquals(5002L, ((SimpleVibeHandle) found.getVibeHandle()).getItemId());
    }
}

/*
 * Checks how the app-wide Gson handles the polymorphic Transformable type, and checks a module
 * page fetched from a test backend. The first test builds a bare JSON object for each mapped _tid
 * and expects exactly the mapped class back. It then checks that a null array element stays null.
 * The second test starts the backend and expands a page handle. It round-trips the result through
 * Gson, then collects the page's modules through a callback, stopping the backend in finally even
 * when an assertion fails.
 */
package com.garralia.vue.contentcatalog.btv.adapter;

import com.garralia.vue.contentcatalog.btv.models.ModulePage;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.DataTestSupport;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.ListSummary;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Every catalog model type parses by its _tid, and a module page yields its modules. */
@RunWith(RobolectricTestRunner.class)
public class TransformableParseTest {

    @Test
    public void everyMappedTypeParsesByItsTid() {
        Gson gson = AppContext.getInstance().getGson();
        for (Map.Entry<TypeId, Class<? extends Transformable>> entry : TransformableAdapterFactory.TYPEID_TO_TRANSFORMABLECLASS_MAP.entrySet()) {
            // For a key whose value is v the input is {"_tid":v} with no other fields, so this
            // also shows every mapped class can be built from its type id alone.
            Transformable parsed = gson.fromJson("{\"_tid\":" + entry.getKey().getValue() + "}", Transformable.class);
            // assertSame on the Class objects rejects subclasses; the message is the TypeId, so a
            // failure names the key that went wrong.
            assertSame(entry.getKey().toString(), entry.getValue(), parsed.getClass());
        }
        // A null in the data stays null.
        List<Transformable> withNull = gson.fromJson("[null]", new TypeToken<List<Transformable>>() {}.getType());
        assertNull(withNull.get(0));
    }

    @Test
    public void modulePageYieldsItsModules() throws Exception {
        BackendServer backend = DataTestSupport.startBackend();
        try {
            DataTestSupport.Result<DataHandle> page = new DataTestSupport.Result<>();
            DataHandle.expandIfNecessary(DataTestSupport.handle(DataTestSupport.PAGE_HANDLE), page);
            ModulePage modulePage = (ModulePage) page.await().getFramePayload();
            // Written back and read again as the cache does, it is still the same page.
            String json = AppContext.getInstance().getGson().toJson(page.values.get(0));
            // The page serialised by toJson and rebuilt through handle(json) must still hold all
            // six module handles the backend supplies.
            assertEquals(6, ((ModulePage) DataTestSupport.handle(json).getFramePayload()).getModuleHandles().size());

            final List<List<ModuleItem>> modules = new ArrayList<>();
            modulePage.getModules(modules::add);
            // getModules answers through a callback that may run later, so the test polls until a
            // list arrives before reading index 0.
            DataTestSupport.await(() -> !modules.isEmpty());
            // The list modules: recommendations and clips.
            assertEquals(2, modules.get(0).size());
            assertEquals("Clips", ((ListSummary) modules.get(0).get(1)).getTitle());
        } finally {
            DataTestSupport.stopBackend(backend);
        }
    }
}

package com.garralia.vue.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.PopupMenu;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.contentcatalog.activities.PlayTrailerActivity;
import com.garralia.vue.contentcatalog.btv.models.ModulePage;
import com.garralia.vue.contentcatalog.btv.models.VideoSummaryDM;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.widget.HeroModuleBase;
import com.garralia.vue.model.DataTestSupport.Result;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.HeaderDM;
import com.garralia.vue.model.model.ListSummary;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.ui.DisplayableItem;
import com.garralia.vue.model.model.ui.ModuleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's clicks, trailer and overflow actions; header, text and list views. */
@RunWith(RobolectricTestRunner.class)
public class CatalogViewTest {

    private BackendServer backend;
    private Activity activity;
    private ModulePage page;

    @Before
    public void setUp() throws Exception {
        backend = DataTestSupport.startBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<DataHandle> result = new Result<>();
        // expandIfNecessary resolves the handle through the backend. The payload is cast to
        // ModulePage, so the fixture handle must point to a page.
        DataHandle.expandIfNecessary(DataTestSupport.handle(DataTestSupport.PAGE_HANDLE), result);
        page = (ModulePage) result.await().getFramePayload();
    }

    @After
    public void tearDown() {
        DataTestSupport.stopBackend(backend);
    }

    /**
     * Waits for the first list getModules delivers and returns it. Any later delivery is only
     * added to the holder and never read.
     */
    private List<ModuleItem> modules() {
        final List<List<ModuleItem>> modules = new ArrayList<>();
        page.getModules(modules::add);
        DataTestSupport.await(() -> !modules.isEmpty());
        return modules.get(0);
    }

    @Test
    public void tileClickOpensItsPageAndTrailerPlays() {
        final List<DisplayableItem> tiles = new ArrayList<>();
        ((ListSummary) modules().get(0)).getDisplayableItems(tiles::addAll);
        DataTestSupport.await(() -> !tiles.isEmpty());

        // The click starts DetailedContentActivity. The shadow records the intent instead of
        // launching it, and its extras carry the handle string for item 5002 and the title.
        tiles.get(0).getClickListener().onClick(new View(activity));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedContentActivity.class.getName(), opened.getComponent().getClassName());
        DataHandle pivot = DataTestSupport.handle(opened.getStringExtra(DataHandle.INTENT_KEY));
        assertEquals(5002L, ((SimpleVibeHandle) pivot.getVibeHandle()).getItemId());
        assertEquals("Open Field", opened.getStringExtra(DataHandle.TITLE_INTENT_KEY));

        final List<ModuleItem> trailer = new ArrayList<>();
        // getModulesForCallback takes one consumer per module kind. Only the seventh, which
        // collects trailer modules, is kept here.
        page.getModulesForCallback(s -> { }, s -> { }, s -> { }, r -> { }, c -> { }, r -> { }, trailer::add, c -> { }, s -> { });
        DataTestSupport.await(() -> !trailer.isEmpty());
        ((VideoSummaryDM) trailer.get(0)).getClickListener().onClick(new View(activity));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayTrailerActivity.class.getName(), play.getComponent().getClassName());
        // The trailer URL is the backend URL plus /videos/trailer-5001.mp4.
        assertEquals(backend.getUrl() + "/videos/trailer-5001.mp4", play.getStringExtra("trailerurl"));
    }

    @Test
    public void overflowActionsRun() {
        // The menu and the listener come from the same overflow bom. The first item opens a page
        // whose handle contains 5002.
        PopupMenu menu = page.getOverflowMenuBom().getOverflowMenu(activity, new View(activity));
        PopupMenu.OnMenuItemClickListener listener = page.getOverflowMenuBom().getOnClickListener(activity);

        listener.onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(DataHandle.INTENT_KEY).contains("5002"));

        // The reminder item is found by its title, so its position in the menu does not matter. It
        // completes asynchronously, hence the wait for a toast.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Remind me".contentEquals(menu.getMenu().getItem(i).getTitle())) {
                listener.onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        DataTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerTextAndListViewsAreBuilt() {
        HeaderDM header = page.getHeader();
        HeroModuleBase hero = header.getHeaderView(activity, DataTestSupport.handle(DataTestSupport.PAGE_HANDLE));
        assertNotNull(hero);
        List<View> subviews = header.getSubviews(activity, false);
        // The first subview of the header is the duration text, "52 min".
        assertEquals("52 min", ((TextView) subviews.get(0)).getText().toString());

        // Builds a TextDM from JSON through the app's Gson, with _tid 171. Its module view must be
        // a TextView that shows the parsed text.
        TextDM caption = AppContext.getInstance().getGson().fromJson("{\"_tid\":171,\"Text\":\"Caption\",\"TokenId\":5}", TextDM.class);
        assertEquals("Caption", ((TextView) caption.getModuleView(activity)).getText().toString());

        final List<ListAdapter> adapters = new ArrayList<>();
        ((ListSummary) modules().get(1)).getAdapter(activity, adapters::add);
        // The adapter is read without waiting, so getAdapter must invoke its callback before it
        // returns. The list module holds two items.
        assertEquals(2, adapters.get(0).getCount());
    }
}

/*
 * Robolectric tests that drive DetailedContentActivity against a local BackendServer. The server
 * is started once per class, and its URL is published through the system property that
 * ApiService's backend setting names. Each test builds the activity from createIntent with a JSON
 * data handle, then runs the main looper until the asynchronous loads fill the page. It then
 * checks view text, started intents, toasts, dialogs, preferences and analytics events. Shared
 * helpers poll the looper (waitFor), run it for a fixed time (settle), collect visible text
 * (texts), find clickable rows by text (findRow, clickRow) and reach private listeners by
 * reflection.
 */
package com.garralia.vue.contentcatalog.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.views.TutorialOverlayView;
import com.garralia.vue.contentcatalog.views.WatchNowTabView;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.DataTestSupport;
import com.garralia.vue.model.api.ApiService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail page, opened as the app's start opens it, for handles of the backend stand-in's data
 * ("Harbor Lights", svh-4:5001).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailedContentActivityTest {

    /**
     * The data handle every test opens. Its Iid 5001 is the number that later checks look for in
     * started intents, in the cache dependency name and in the analytics event, and one test
     * derives a variant by replacing it.
     */
    static final String PAGE = "{\"_tid\":14,\"Vid\":90,\"Vibe\":{\"_tid\":18,\"Sid\":4,\"Iid\":5001},\"Expand\":0}";

    /**
     * Shared by all tests in the class, so data the server keeps, such as the queue, carries over
     * between tests.
     */
    private static BackendServer backend;
    /**
     * Set by each open call. Tests use it to deliver new intents to the same activity and to run
     * the lifecycle down.
     */
    private ActivityController<DetailedContentActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The URL is read back from the server after start. The property is set here, before any
        // test builds an activity.
        backend = BackendServer.start(0, BackendServer.defaultDataDir());
        System.setProperty(ApiService.BACKEND_URL_SETTING, backend.getUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // The property is cleared so that test classes run later do not point at a stopped server.
        System.clearProperty(ApiService.BACKEND_URL_SETTING);
    }

    @Before
    public void settings() {
        // Frames 16 ms apart, so view animations move on with the clock.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Image links name the stand-in, as once the app config has been read.
        AppContext.getInstance().getPreferences().putString(ApiService.IMAGE_HOST_PREFERENCE, backend.getUrl() + "/images");
        // Tutorials are off by default so their overlay cannot cover the page; the two tutorial
        // tests turn them back on.
        AppContext.getInstance().getPreferences().putBoolean(ActionbarBaseActivity.PREF_TUTORIALS_DISABLED, true);
    }

    private DetailedContentActivity open(String handle, String title) throws Exception {
        // setup() takes the activity through create, start and resume. The page data arrives
        // later, so the wait that follows is needed before any field is read.
        Intent intent = DetailedContentActivity.createIntent(RuntimeEnvironment.getApplication(), handle, title);
        controller = Robolectric.buildActivity(DetailedContentActivity.class, intent).setup();
        final DetailedContentActivity activity = controller.get();
        // tabPages and detailedItem are both filled by the asynchronous load, so when this returns
        // the page data is present, but layout and images may still be pending.
        waitFor(() -> activity.tabPages != null && activity.detailedItem != null);
        return activity;
    }

    /** Runs the main looper, its clock moving on 50 ms a turn, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        // The condition is checked after each idle step, so results that background loads have
        // posted to the main looper get run before the check.
        DataTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /**
     * Used where there is no condition to wait for: about 300 ms of wall time. Each turn moves the
     * looper clock 100 ms and then sleeps 10 ms so that background threads can post their results.
     */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first, in child order. A view that is not VISIBLE is skipped together with its whole
     * subtree, and empty TextViews add nothing, so index 0 is the first visible non-empty text in
     * tree order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The analytics events persist beyond one activity, so tests compare the count before and
     * after opening a page rather than the absolute size.
     */
    private static List<String> contentViews() {
        List<String> views = new ArrayList<>();
        for (Object event : LauncherApplicationBase.getAnalytics().getEvents()) {
            if (String.valueOf(event).startsWith("ContentView ")) {
                views.add(String.valueOf(event));
            }
        }
        return views;
    }

    @Test
    public void opensThePageForAHandle() throws Exception {
        final DetailedContentActivity activity = open(PAGE, "From the intent");
        // Waits for the header to be laid out with a real height before reading its text, since
        // open returns before layout settles.
        waitFor(() -> activity.headerView.getHeight() > 0 && activity.headerView.getLayoutParams().height > 0);
        assertTrue(texts(activity.headerView).contains("Harbor Lights"));
        assertTrue(texts(activity.actionToolbar).containsAll(java.util.Arrays.asList("Harbor Lights", "Series 2019")));
        // The overflow menu holds the header's three options and opens from the toolbar.
        activity.actionToolbar.getOverflowIconView().performClick();
        // The overflow holds three items. Position 1 is the add-to-queue item that
        // overflowActionsShowTheirDialogs dispatches by the same index.
        assertEquals(3, overflowMenu(activity).getMenu().size());
        assertEquals("Add to queue", overflowMenu(activity).getMenu().getItem(1).getTitle().toString());
        // One impression per load of the page, named by its cache key as the content view is.
        assertTrue(LauncherApplicationBase.getAnalytics().getEvents().contains("IMPRESSION_EVENT: " + activity.dataHandle.getCacheKey()));
    }

    /**
     * Reads the activity's private overflowMenu field. A rename of that field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static android.support.v7.widget.PopupMenu overflowMenu(DetailedContentActivity activity) throws Exception {
        Field field = DetailedContentActivity.class.getDeclaredField("overflowMenu");
        field.setAccessible(true);
        return (android.support.v7.widget.PopupMenu) field.get(activity);
    }

    @Test
    public void showsTheModulesAndTheModuleBar() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        // The six module containers. Each must become VISIBLE before the checks run, because
        // modules fill in separately.
        final int[] containers = {R.id.description_module_container, R.id.rating_summary_container,
                R.id.cast_crew_container, R.id.trailer_frame_container, R.id.media_clips_container,
                R.id.recommendation_frame};
        waitFor(() -> {
            for (int id : containers) {
                if (activity.findViewById(id).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            // Visibility alone does not show that rows are bound, so the wait also requires text
            // from the recommendation and cast containers.
            return texts(activity.findViewById(R.id.recommendation_frame)).contains("Quiet Hours")
                    && texts(activity.findViewById(R.id.cast_crew_container)).contains("Cora Vale");
        });
        List<String> description = texts(activity.findViewById(R.id.description_module_container));
        // Relies on the tree order from texts: the description's first visible text must be its
        // body.
        assertTrue(description.get(0).startsWith("A harbor pilot keeps the lights burning"));
        assertTrue(texts(activity.findViewById(R.id.cast_crew_container)).contains("Writers: Dan Reed, Eve Stone"));
        assertTrue(texts(activity.findViewById(R.id.media_clips_container)).contains("First look"));
        assertTrue(texts(activity.findViewById(R.id.trailer_frame_container)).contains("Trailer"));
        List<String> header = texts(activity.headerView);
        // The header's text list is passed as the failure message, so a failure shows what text
        // was present.
        assertTrue(header.toString(), header.containsAll(java.util.Arrays.asList("PG-13", "HD", "82%")));
        // Module bar: the two info summaries with their counts.
        assertEquals("2", ((TextView) activity.findViewById(R.id.on_demand_count)).getText().toString());
        // The counts of the two info summaries in the module bar, checked as the text on their
        // count views.
        assertEquals("16", ((TextView) activity.findViewById(R.id.on_now_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn_icon).getVisibility());
    }

    @Test
    public void watchNowWaitsForTheSources() throws Exception {
        // The item number 9999 replaces 5001 in the handle. The test checks that a watch-now click
        // in that state leaves the panel collapsed.
        Intent intent = DetailedContentActivity.createIntent(RuntimeEnvironment.getApplication(), PAGE.replace("5001", "9999"), null);
        controller = Robolectric.buildActivity(DetailedContentActivity.class, intent).setup();
        DetailedContentActivity activity = controller.get();
        // Nothing is expected to arrive, so the looper runs for a fixed time instead of waiting on
        // a condition.
        settle();
        activity.findViewById(R.id.watch_now_button).performClick();
        assertTrue(activity.slidingPanel.isPanelCollapsed());
    }

    @Test
    public void theSourcesPanelOpensOnItsTabsAndSwitchesThem() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        // One tab page per source. The pager's adapter must agree with tabPages on the count.
        assertEquals(2, activity.tabPages.size());
        assertEquals("Stream One", activity.tabPages.get(0).first);
        assertEquals(2, activity.panelViewPager.getAdapter().getCount());
        // The on-now button opens the panel on the second source.
        activity.findViewById(R.id.on_now_small_button).performClick();
        waitFor(() -> activity.slidingPanel.isPanelExpanded());
        // The on-now button selects index 1, the second source, when it expands the panel.
        assertEquals(1, activity.panelViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.slidingTabLayout.getVisibility());
        // A tab click, then a swipe of the pager, switch the source.
        ((ViewGroup) activity.slidingTabLayout.getChildAt(0)).getChildAt(0).performClick();
        // The tab strip's first child is the strip of tab views, so its child 0 is the first tab.
        assertEquals(0, activity.panelViewPager.getCurrentItem());
        activity.panelViewPager.setCurrentItem(1);
        // currentTab follows the pager when the page is changed directly, not only on tab clicks.
        assertEquals(1, activity.currentTab);
        final WatchNowTabView tab = (WatchNowTabView) activity.tabPages.get(0).second;
        // The tab's rows load asynchronously, so row text is read only once isReady is true.
        waitFor(tab::isReady);
        assertTrue(texts(tab).contains("Season 1, Episode 2"));
        // A row plays its item on the selected device, this phone when no TV is selected: no app
        // takes the partner's link here, so the partner's store opens. Without a link it fails.
        clickRow(tab, "Season 1, Episode 1");
        // peek leaves the intent queued, so the getNextStartedActivity that follows returns it and
        // removes it from the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://store.example/stream-one", shadowOf(activity).getNextStartedActivity().getDataString());
        // The second row has no link, so instead of a started activity the failure toast is
        // awaited.
        clickRow(tab, "Season 1, Episode 2");
        waitFor(() -> "Could not play this".equals(ShadowToast.getTextOfLatestToast()));
        // Back collapses the panel again, back to the triggers.
        activity.onBackPressed();
        waitFor(() -> activity.slidingPanel.isPanelCollapsed());
        // The triggers must be visible again once the panel collapses.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slide_up_panel_triggers).getVisibility());
    }

    @Test
    public void aCarouselCardPlaysItsPlayInfoAndAnImageTileOpensItsPivot() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        final View carousel = activity.findViewById(R.id.recommendation_frame);
        // Waits until the card is bound and clickable, because recommendations load after the
        // page.
        waitFor(() -> findRow(carousel, "Quiet Hours") != null);
        // The card plays on the selected device, this phone when no TV is selected: the partner's
        // store opens, as no app takes its link here.
        clickRow(carousel, "Quiet Hours");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Consuming this intent leaves the queue empty, so the next getNextStartedActivity returns
        // the tile's pivot intent.
        assertEquals("https://store.example/stream-one", shadowOf(activity).getNextStartedActivity().getDataString());
        // The image tile, without text or play info, opens its pivot.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) carousel).getChildAt(0)).getChildAt(1)).getChildAt(0);
        // Child 3 is the image tile. It has no text, so findRow cannot locate it.
        tiles.getChildAt(3).performClick();
        // The pivot intent carries its data handle as the "dataHandle" extra, naming item 5002.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("dataHandle").contains("5002"));
    }

    @Test
    public void aSourcesSeasonOpensItsEpisodesInPlaceOfTheTabs() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        // The panel opens by dragging its triggers up.
        drag(activity.slidingPanel, activity.dragTriggerCluster, -300);
        // The drag must be far enough to expand the panel; this test does not use the on-now
        // button.
        waitFor(() -> activity.slidingPanel.isPanelExpanded());
        // Index 1 is the second source's tab, the one whose list holds a season row.
        final WatchNowTabView second = (WatchNowTabView) activity.tabPages.get(1).second;
        waitFor(second::isReady);
        clickRow(second, "Season 1");
        final TextView label = (TextView) activity.findViewById(R.id.episode_sources_tab_label);
        final ViewGroup episodes = (ViewGroup) activity.findViewById(R.id.episode_sources_container_root);
        // The episode list replaces the tabs only after the label text is set, exactly one
        // WatchNowTabView is attached and that view's rows are ready.
        waitFor(() -> label.getText().toString().equals("Episodes on Season 1")
                && episodes.getChildCount() == 1 && ((WatchNowTabView) episodes.getChildAt(0)).isReady());
        // Lets view transitions finish before visibility is checked.
        settle();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(texts(episodes).contains("Season 1, Episode 1"));
        // Back closes the episode list and brings the tabs back; the panel stays open.
        activity.onBackPressed();
        // Closing leaves the episode container INVISIBLE rather than GONE, and the wait matches
        // that exactly.
        waitFor(() -> episodes.getVisibility() == View.INVISIBLE);
        settle();
        assertEquals(View.VISIBLE, activity.slidingTabLayout.getVisibility());
        // Back closes only the episode list, so the panel must still be expanded.
        assertTrue(activity.slidingPanel.isPanelExpanded());
    }

    /** A finger drag that starts on the handle and moves dy pixels, as the touch screen sends it. */
    private static void drag(View layout, View handle, int dy) throws Exception {
        // dispatchTouchEvent on the layout takes coordinates relative to that layout, so the
        // handle's centre is computed from the difference of the two window positions.
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        layout.getLocationInWindow(origin);
        // For example, with the handle at window y 900 and height 80 and the layout at window y
        // 100, y is 800 + 40 = 840.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart, each a fifth of dy. For dy of -300 the finger is at 780, 720,
        // 660, 600 and 540.
        for (int step = 1; step <= 5; step++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 5f, 0));
        }
        // The up event comes 20 ms after the last move, at the final position y + dy.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void clickRow(View root, String title) {
        View row = findRow(root, title);
        if (row == null) {
            // Fails the test with the title, so a missing row names itself instead of causing a
            // NullPointerException.
            fail("no row " + title);
        }
        row.performClick();
    }

    private static View findRow(View view, String title) {
        // The parent is checked before its children, so the outermost clickable view whose visible
        // texts include the title exactly is returned. Invisible views never match, because texts
        // returns nothing for them.
        if (view.hasOnClickListeners() && texts(view).contains(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reloadsOnSwipeAndWhenADependencyExpires() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        final FrameLayout description = (FrameLayout) activity.findViewById(R.id.description_module_container);
        // The reference kept next lets later waits tell a rebuilt description view from the old
        // one by identity.
        waitFor(() -> description.getChildCount() == 1);
        final View first = description.getChildAt(0);
        // The backend reports the page's dependency as expired: the cache drops it and the page
        // hears the broadcast for its cache key.
        ApiService.getInstance().getCacheDependencyManager().invalidateDependencies(Collections.singletonList("program-5001"));
        // A new child at index 0 shows that the page reloaded after the dependency was
        // invalidated.
        waitFor(() -> description.getChildAt(0) != first);
        final View second = description.getChildAt(0);
        // A pull on the scroll view refreshes too, and the spinner stops when the page is back.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, as a pull would do, so the wait can check that the
        // reload turns it off.
        activity.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        waitFor(() -> description.getChildAt(0) != second && !activity.swipeRefreshLayout.isRefreshing());
        // Two reloads in a row must still leave a view different from the first.
        assertNotSame(first, description.getChildAt(0));
    }

    @Test
    public void overflowActionsShowTheirDialogs() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        android.support.v7.widget.PopupMenu menu = overflowMenu(activity);
        // Add to queue: the backend's answer comes back in a dialog.
        dispatch(menu, 1);
        // The add-to-queue answer comes back asynchronously, so the test waits for a dialog that
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Added to your queue"));
        // Dismissing it lets the next wait tell the second dialog from this one.
        dialog.dismiss();
        // The backend keeps the queue: a second add finds the item there.
        dispatch(menu, 1);
        // The new dialog is told apart from the first by identity.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Already in your queue"));
        ShadowDialog.getLatestDialog().dismiss();
        // An action: its indicator comes as a toast.
        dispatch(menu, 2);
        // Position 2 is the overflow's action item, and its result is shown as a toast, not a
        // dialog.
        waitFor(() -> "Reminder set".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMobileAppCardOpensTheAppOrItsStorePage() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        waitFor(() -> findRow(activity.findViewById(R.id.recommendation_frame), "Guide Helper") != null);
        // The app is not installed here, so its store page opens.
        clickRow(activity.findViewById(R.id.recommendation_frame), "Guide Helper");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://store.example/guide-helper", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Clicks the overflow item at the given position, as the popup does. */
    private static void dispatch(android.support.v7.widget.PopupMenu menu, int position) throws Exception {
        // Reads the support PopupMenu's private mMenuItemClickListener and calls it with the item
        // at the given position, skipping the popup's own views. Positions used: 0 pivot, 1 add to
        // queue, 2 action.
        Field listener = android.support.v7.widget.PopupMenu.class.getDeclaredField("mMenuItemClickListener");
        listener.setAccessible(true);
        ((android.support.v7.widget.PopupMenu.OnMenuItemClickListener) listener.get(menu)).onMenuItemClick(menu.getMenu().getItem(position));
    }

    @Test
    public void navigatesBetweenPagesAndBackReturnsThroughTheStack() throws Exception {
        final DetailedContentActivity activity = open(PAGE, "Harbor Lights");
        // The overflow's pivot opens the other page in this activity (singleTop).
        dispatch(overflowMenu(activity), 0);
        // Robolectric only records started activities, so the test takes the intent and delivers
        // it itself.
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertTrue(inApp.getStringExtra("dataHandle").contains("5002"));
        // newIntent hands the intent to the same activity instance, as singleTop delivery would.
        controller.newIntent(inApp);
        waitFor(() -> activity.detailedItem != null && "Open Field".equals(activity.detailedItem.getTitle()));
        // Back goes to the previous page in the same activity...
        activity.onBackPressed();
        // Back here starts an intent for the previous page's handle instead of finishing.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertTrue(back.getStringExtra("dataHandle").contains("5001"));
        controller.newIntent(back);
        waitFor(() -> activity.detailedItem != null && "Harbor Lights".equals(activity.detailedItem.getTitle()));
        // After going back, the activity shows the first page again and has not finished.
        assertFalse(activity.isFinishing());
        // ...and from the page opened from outside, Back leaves.
        activity.onBackPressed();
        // On the page that was opened from outside, there is no earlier page, so Back finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHeaderImageColoursThePage() throws Exception {
        final DetailedContentActivity activity = open(PAGE, null);
        // Blurred header image behind the page, and the toolbar takes the image's colour.
        waitFor(() -> activity.rootBackground.getBackground() instanceof TransitionDrawable
                && activity.dragTriggerCluster.getBackground() instanceof TransitionDrawable);
        // Before any scroll the scrim is fully transparent.
        assertEquals(0, activity.backgroundScrim.getAlpha());
        // Scrolling darkens the page behind the toolbar.
        activity.rootScrollView.getChildAt(0).setMinimumHeight(10000);
        // Lets the new minimum height be laid out, so the scroll view has room to scroll.
        settle();
        activity.rootScrollView.scrollTo(0, (int) activity.screenDensity / 2);
        // Called directly so the scrim update runs right after scrollTo, without waiting for a
        // scroll callback.
        activity.onScrollChanged();
        // Half of screenDensity pixels scrolled gives about half of full alpha: 0.5 × 255 = 127.5,
        // checked as 127 with a tolerance of 1.
        assertEquals(127, activity.backgroundScrim.getAlpha(), 1);
        assertEquals(127, scrollBackgroundAlpha(activity), 1);
        // Past 0.6 of the way only the toolbar keeps darkening.
        activity.rootScrollView.scrollTo(0, (int) (activity.screenDensity * 0.8f));
        activity.onScrollChanged();
        // At 0.8 of screenDensity the scrim reaches 0.8 × 255 = 204, while the scroll view's
        // background stays at 127.
        assertEquals(204, activity.backgroundScrim.getAlpha(), 1);
        assertEquals(127, scrollBackgroundAlpha(activity), 1);
    }

    private static int scrollBackgroundAlpha(DetailedContentActivity activity) {
        // Reads the alpha byte of the scroll view's background colour. The cast fails if that
        // background is not a ColorDrawable.
        return android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) activity.rootScrollView.getBackground()).getColor());
    }

    @Test
    public void tutorialsShowOncePerProfile() throws Exception {
        // Turns tutorials back on for this test only; the @Before method turns them off again for
        // every test.
        AppContext.getInstance().getPreferences().putBoolean(ActionbarBaseActivity.PREF_TUTORIALS_DISABLED, false);
        // The profile id "p1" is the prefix of the per-profile keys checked below.
        AppContext.getInstance().getPreferences().putString("pref-profile-id", "p1");
        final DetailedContentActivity activity = open(PAGE, null);
        waitFor(activity::isTutorialShowing);
        TutorialOverlayView overlay = tutorialOverlay(activity);
        // The content-detail step, with the server's text, then the watch-now step on the same overlay.
        assertEquals("More info", overlay.getTutorialText().getText().toString());
        // Dismissing the first step shows the next step on the same overlay, not on a new one.
        overlay.getDismissBtn().performClick();
        waitFor(() -> overlay.getTutorialText().getText().toString().equals("Watch now"));
        overlay.getDismissBtn().performClick();
        assertFalse(activity.isTutorialShowing());
        assertTrue(AppContext.getInstance().getPreferences().getBoolean("p1_tutorial_watchnow_click", false));
        // Both steps are recorded as seen under the profile's prefix.
        assertTrue(AppContext.getInstance().getPreferences().getBoolean("p1_tutorial_contentdetail_scroll", false));
        // The first activity is taken down before opening a second one, which replaces controller.
        controller.pause().stop().destroy();
        // Seen by this profile: the next page shows none; Back is the page's own again.
        final DetailedContentActivity next = open(PAGE, null);
        // The test expects no tutorial to appear, so it runs the looper for a fixed time instead
        // of waiting on a condition.
        settle();
        assertFalse(next.isTutorialShowing());
    }

    /**
     * Looks only at direct children of the content frame and returns null when no overlay is
     * attached there.
     */
    private static TutorialOverlayView tutorialOverlay(DetailedContentActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TutorialOverlayView) {
                return (TutorialOverlayView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void backDismissesATutorialFirst() throws Exception {
        AppContext.getInstance().getPreferences().putBoolean(ActionbarBaseActivity.PREF_TUTORIALS_DISABLED, false);
        final DetailedContentActivity activity = open(PAGE, null);
        waitFor(activity::isTutorialShowing);
        // With a tutorial showing, Back must close the overlay and remove it from the content
        // frame, without finishing the page.
        activity.onBackPressed();
        assertFalse(activity.isTutorialShowing());
        assertNull(tutorialOverlay(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tracksTheContentViewWithItsScopeAndHandle() throws Exception {
        // Taken before opening, because events from earlier tests remain in the list.
        int before = contentViews().size();
        open(PAGE, null);
        List<String> views = contentViews();
        assertTrue(views.size() > before);
        // The newest content-view event is taken to be the one for this page.
        String view = views.get(views.size() - 1);
        assertTrue(view.contains("title=Harbor Lights"));
        // The pattern requires 5001 after "dataHandle=" with no comma or closing brace in between,
        // so it must fall inside that one field: "dataHandle=x5001" matches, "dataHandle=x,
        // id=5001" does not.
        assertTrue(view.matches(".*dataHandle=[^,}]*5001.*"));
    }
}

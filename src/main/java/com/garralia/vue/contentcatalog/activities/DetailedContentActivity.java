/*
 * Shows a detail page for one content item named by a JSON data handle in the launching intent,
 * with a header, a stack of module containers and a slide-up panel of source tabs. Each onCreate
 * or onNewIntent runs initLayout, which binds views, builds the toolbar, reads the intent extras
 * and expands the data handle. The expansion callback acts only while that intent's handle is on
 * top of a back stack shared by every instance. It registers a refresh receiver, binds the header,
 * whose image feeds the blurred background, toolbar colour and tutorials, and passes the page to
 * bindDetailedItem, which routes module data to per-module callbacks that fill containers and
 * build the panel tabs. Scrolling and panel sliding both drive the alpha of one scrim drawable
 * behind the toolbar, and back navigation pops the shared stack and can relaunch the previous
 * page.
 */
package com.garralia.vue.contentcatalog.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garralia.vue.contentcatalog.actionbars.ActionToolbarBaseFrame;
import com.garralia.vue.contentcatalog.actionbars.ActionToolbarContentDetails;
import com.garralia.vue.contentcatalog.actionbars.ActionToolbarFactory;
import com.garralia.vue.contentcatalog.adapters.TabPagerAdapter;
import com.garralia.vue.contentcatalog.btv.models.BlankStateCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.BlankStateDM;
import com.garralia.vue.contentcatalog.btv.models.ClientString;
import com.garralia.vue.contentcatalog.btv.models.CreditSummaryModuleDM;
import com.garralia.vue.contentcatalog.btv.models.ModulePage;
import com.garralia.vue.contentcatalog.btv.models.OverflowMenuBom;
import com.garralia.vue.contentcatalog.btv.models.RatingSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.VideoSummaryDM;
import com.garralia.vue.contentcatalog.helper.BitmapListener;
import com.garralia.vue.contentcatalog.helper.PlaybackListener;
import com.garralia.vue.contentcatalog.models.BackStackEntry;
import com.garralia.vue.contentcatalog.views.BlankStateView;
import com.garralia.vue.contentcatalog.views.CarouselModuleView;
import com.garralia.vue.contentcatalog.views.CastCrewModuleView;
import com.garralia.vue.contentcatalog.views.ContentDetailHeaderView;
import com.garralia.vue.contentcatalog.views.ContentDetailsSlidingTabLayout;
import com.garralia.vue.contentcatalog.views.ExpandableTextModule;
import com.garralia.vue.contentcatalog.views.RatingSummaryModuleView;
import com.garralia.vue.contentcatalog.views.SlidingUpPanelLayout;
import com.garralia.vue.contentcatalog.views.TrailerModuleView;
import com.garralia.vue.contentcatalog.views.TutorialOverlayView;
import com.garralia.vue.contentcatalog.views.WatchNowTabView;
import com.garralia.vue.core.util.AnalyticsTracker;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.HeaderDM;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.VibeHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VibeScope;
import com.garralia.vue.model.model.ui.DetailedItem;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.RatingItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for a content page. It is the Handler.Callback that receives the blurred
 * background bitmap, the scroll listener that darkens the toolbar scrim, the WatchNowTabListener
 * that receives spinner visibility requests from source tabs, and the DialogListener that queues
 * dialogs raised by overflow menu actions.
 */
public class DetailedContentActivity extends ActionbarBaseActivity
        implements Handler.Callback,
        ViewTreeObserver.OnScrollChangedListener,
        WatchNowTabView.WatchNowTabListener
        , ContextUtils.DialogListener {


    /**
     * Static, so one list serves every instance in the process. onCreate and, when
     * recordsBackStack allows, onNewIntent push an entry, and onBackPressed pops one. The top
     * entry decides through isTopEntry whether a late data callback still belongs to the page on
     * screen.
     */
    private static ArrayList<BackStackEntry> backStack = new ArrayList();
    View divider;
    BroadcastReceiver dataHandleReceiver;
    View.OnClickListener playClickListener;
    /**
     * Root frame of the entire layout
     */
    protected FrameLayout rootBackground;
    /**
     * A scrollview spanning the entire layout containing all the modules
     */
    protected ScrollView rootScrollView;
    /**
     * The main detailed item to pull metadata from
     */
    protected DetailedItem detailedItem;
    /**
     * Load mode read by the data handle callback: 0 binds the header and the detailed item, while
     * 1, set by requestReload for a broadcast refresh, skips the header and only rebinds the
     * modules. The callback resets it to 0 after a handled response or a failure.
     */
    int pageLoadMode = 0;
    protected ContentDetailsSlidingTabLayout.TabClickListener tabClickListener;
    DataHandle dataHandle;
    ContentDetailHeaderView headerView;
    /**
     * Static flag that tells onNewIntent whether to push the incoming intent. onBackPressed clears
     * it before relaunching the previous page from the stack, so that relaunch is not pushed a
     * second time, and onNewIntent then sets it back to true for later navigation.
     */
    private static boolean recordsBackStack = false;
    private ActionToolbarBaseFrame toolbarFrame;
    private TextView episodeSourcesTabLabel;
    private ProgressBar episodeSourcesSpinner;
    private LinearLayout episodeSourcesContainerRoot;
    private WatchNowTabView watchNowTab;
    private FrameLayout slideUpPanel;
    private WidthNetworkImageView playButtonIcon;
    private TextView moduleBarTitle;
    private TextView onDemandCount;
    private TextView onDemandTitle;
    private TextView onNowCount;
    private TextView onNowCountTitle;
    /**
     * True once animateShowWatchNow has finished showing a nested source list in place of the
     * tabs; back, the navigation button and a tap on the sources label hide that list and clear
     * the flag.
     */
    private boolean isSourcesPanelOpen;
    private String title;
    /**
     * Preference keys for the two tutorials, built in initLayout from the stored profile id so
     * each profile records its own seen state.
     */
    private String watchNowTutorialKey;
    private String contentDetailTutorialKey;
    private boolean hasSeenWatchNowTutorial;
    private boolean hasSeenContentDetailTutorial;
    private ActionToolbarContentDetails.ToolbarActionListener toolbarActionListener;
    /**
     * The tab view most recently created while building tabPages from the sources callback.
     */
    private PlaybackListener currentTabView;
    /**
     * Rebuilt by showOverflowMenu each time it runs; stays null until the first ModulePage
     * arrives, and the overflow click does nothing while it is null.
     */
    private PopupMenu overflowMenu;
    ActionToolbarContentDetails actionToolbar;
    /**
     * Screen density in dpi, used to scale the scroll offset
     */
    protected float screenDensity;
    /**
     * Handler which receives the processed background bitmap
     */
    protected Handler handler;
    protected Bitmap placeholderBitmap;
    /**
     * Colour drawable installed as the toolbar background by setToolbarFrame. Its alpha (0 to 255)
     * follows the scroll position and panel slide, and applyToolbarColor swaps in a new drawable
     * of the palette colour.
     */
    protected ColorDrawable backgroundScrim;
    /**
     * Last scrim alpha applied by scrolling; sliding the panel only raises the scrim above it
     */
    protected int lastScrimAlpha = 0;
    protected boolean isPanelSliding;
    protected Callback<DataHandle> dataHandleCallback;
    /**
     * Observers registered on this are notified each time bindDetailedItem binds a new item.
     */
    protected final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Index of the selected panel tab; click and page-change listeners compare against it so
     * re-selecting the current tab does nothing.
     */
    protected int currentTab = 0;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SlidingUpPanelLayout slidingPanel;
    protected ContentDetailsSlidingTabLayout slidingTabLayout;
    protected ViewPager panelViewPager;
    protected TabPagerAdapter panelAdapter;
    /**
     * Label and view of each panel tab, created by the sources callback in bindDetailedItem. It
     * stays null until sources arrive, which is why the button listeners check it before selecting
     * a tab.
     */
    protected List<android.support.v4.util.Pair<String, PlaybackListener>> tabPages;
    /**
     * Layout for containing the triggers to fire the panel
     */
    protected FrameLayout dragTriggerCluster;
    protected RelativeLayout slideUpPanelTriggers;

    /**
     * Slide offset at the last visibility switch in onPanelSlide; the panel has to move more than
     * 0.15 past it before the triggers and tab strip swap again, which keeps small drags from
     * flickering the views.
     */
    protected float lastPanelOffset = 0;
    protected boolean isSwitchingTabs = false;
    protected boolean isTabsLocked = false;
    /**
     * Set when a button chose which tab to open before expanding the panel, so onPanelSlide does
     * not force tab 0 while the panel rises; cleared on collapse and by tab clicks or swipes.
     */
    protected boolean isManualScrollTab = false;
    /**
     * Keeps the trigger row, tab strip and scrim in step with the panel position while it is
     * dragged or animated.
     */
    protected SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

            // Marks the slide so onScrollChanged stops writing the scrim until the panel settles
            // expanded or collapsed.
            isPanelSliding = true;
            // Maps the offset to a scrim alpha, e.g. 0.5 becomes 127; it is applied only when
            // darker than the scroll-driven level, so sliding never lightens a toolbar that
            // scrolling already darkened.
            int alpha = (int) (slideOffset * 255);
            if (alpha > lastScrimAlpha) {
                setScrimAlpha(alpha);
            }

            // Moving down by more than 0.15 since the last switch, e.g. from 0.80 to 0.62, shows
            // the trigger row, hides the tab strip and any open source list, and restores the
            // pager; moving up by the same margin does the reverse. Each branch records the new
            // offset so the next switch needs another 0.15.
            if (lastPanelOffset - slideOffset > .15f) {
                slideUpPanelTriggers.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(View.GONE);
                episodeSourcesContainerRoot.setVisibility(View.INVISIBLE);
                episodeSourcesSpinner.setVisibility(View.INVISIBLE);
                panelViewPager.setVisibility(View.VISIBLE);
                episodeSourcesTabLabel.setVisibility(View.GONE);
                // Hiding the source list here means a later back press will not try to animate it
                // closed.
                isSourcesPanelOpen = false;
                lastPanelOffset = slideOffset;
            } else if ((slideOffset - lastPanelOffset) > .15f) {

                slidingTabLayout.setVisibility(View.VISIBLE);
                episodeSourcesTabLabel.setVisibility(View.INVISIBLE);
                slideUpPanelTriggers.setVisibility(View.GONE);
                lastPanelOffset = slideOffset;


                // Without a button-chosen tab, opening the panel by drag starts on the first tab.
                if (!isManualScrollTab) {

                    selectTab(0);
                }
            }
        }

        @Override
        public void onPanelExpanded(View panel) {
            // Ensures the tab strip replaced the triggers even when the slide ended before the
            // 0.15 threshold was crossed.
            isPanelSliding = false;
            if (slidingTabLayout.getVisibility() == View.GONE) {
                slideUpPanelTriggers.setVisibility(View.GONE);
                slidingTabLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelCollapsed(View panel) {
            // Returns every tab to its start position; this needs tabPages, which exists because
            // sliding is enabled only by setupSlidingPanel after the tabs were built.
            resetTabState();
            isManualScrollTab = false;
            isPanelSliding = false;

            // Mirror of onPanelExpanded: restores the trigger row if the slide never crossed the
            // threshold on the way down.
            if (slideUpPanelTriggers.getVisibility() == View.GONE) {
                slideUpPanelTriggers.setVisibility(View.VISIBLE);
                slidingTabLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPanelAnchored(View panel) {

        }

        @Override
        public void onPanelHidden(View panel) {

        }
    };

    /**
     * The listeners are built here rather than in initLayout because initLayout passes them on:
     * the toolbar builder takes toolbarActionListener and bindButtons attaches playClickListener.
     */
    public DetailedContentActivity() {
        playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the tab choice as manual before expanding so onPanelSlide does not
                // reselect tab 0. It only acts once the tabs exist and the panel is collapsed.
                if (tabPages != null && slidingPanel.isPanelCollapsed()) {
                    isManualScrollTab = true;
                    slidingPanel.expandPanel();
                    selectTab(0);
                }
            }
        };
        // Tab clicks hide the sources spinner, mark the choice as not manual and switch tabs; a
        // click on the current tab is ignored.
        tabClickListener = new ContentDetailsSlidingTabLayout.TabClickListener() {

            @Override
            public void onTabClicked(int tabIndex) {
                if (currentTab != tabIndex) {
                    setSpinnerVisible(false);
                    isManualScrollTab = false;
                    selectTab(tabIndex);
                }
            }
        };
        toolbarActionListener = new ActionToolbarContentDetails.ToolbarActionListener() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title closes an expanded panel; it does nothing when collapsed.
                if (slidingPanel.isPanelExpanded()) {
                    slidingPanel.collapsePanel();
                }
            }

            @Override
            public void onBackClick(View v) {

                // Unlike onBackPressed, which pops one entry, the back button empties the whole
                // shared stack before finishing.
                backStack.clear();

                finish();
            }

            @Override
            public void onOverflowClick(View v) {
                if (overflowMenu != null && ContextUtils.isActivityAlive(DetailedContentActivity.this)) {
                    overflowMenu.show();
                }
            }

            @Override
            public void onNavigationClick(View v) {

                // The navigation button first closes an open source list; only when none is open
                // does it act as a back press.
                if (isSourcesPanelOpen) {
                    animateHideWatchNow();
                    isSourcesPanelOpen = false;
                } else {

                    onBackPressed();
                }
            }
        };
    }

    // ==============================================================================================
    // Fade View In and Out
    // ==============================================================================================
    private void fadeInViews() {
        // Played by onNewIntent after the layout is re-inflated, fading the panel, toolbar and,
        // once created, the slide-up panel in over 300 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(slidingPanel, "alpha",
                new float[]{0f, 1f});
        alphaAnimator.setDuration(300);
        alphaAnimator.start();

        alphaAnimator = ObjectAnimator.ofFloat(actionToolbar, "alpha",
                new float[]{0f, 1f});
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        if (slideUpPanel != null) {
            alphaAnimator = ObjectAnimator.ofFloat(slideUpPanel, "alpha",
                    new float[]{0f, 1f});
            alphaAnimator.setDuration(300);
            alphaAnimator.start();
        }
    }

    /**
     * Played by onBackPressed just before leaving or relaunching the previous page; the reverse of
     * fadeInViews with the same 300 ms.
     */
    private void fadeOutViews() {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(slidingPanel, "alpha",
                new float[]{1f, 0f});
        alphaAnimator.setDuration(300);
        alphaAnimator.start();

        alphaAnimator = ObjectAnimator.ofFloat(actionToolbar, "alpha",
                new float[]{1f, 0f});
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        if (slideUpPanel != null) {
            alphaAnimator = ObjectAnimator.ofFloat(slideUpPanel, "alpha",
                    new float[]{1f, 0f});
            alphaAnimator.setDuration(300);
            alphaAnimator.start();
        }
    }

    // ==============================================================================================
    // Fade View In and Out
    // ==============================================================================================

    // ==============================================================================================
    // Utils
    // ==============================================================================================

    private boolean hasExternalAction() {
        // An action counts as external when it is set and differs from the marker
        // "is_from_detailed_activity"; a null action or that marker returns false. onBackPressed
        // uses this to decide whether to hand back navigation to the system.
        Intent intent = getIntent();
        if (intent.getAction() != null && !intent.getAction().equals("is_from_detailed_activity")) {
            return true;
        }
        return false;
    }


    // ==============================================================================================
    // Utils
    // ==============================================================================================

    // ==============================================================================================
    // Fetch Strings for Client
    // ==============================================================================================

    final void fetchTutorialText() {
        // Runs only when tutorials are enabled and at least one of the two is unseen. The client
        // string becomes the content-detail tutorial text; on failure null is passed so
        // showContentDetailTutorial falls back to its resource string.
        if (!tutorialsDisabled && (!hasSeenContentDetailTutorial || !hasSeenWatchNowTutorial)) {
            ClientString.getString(1388L, new Callback() {
                public void onText(String text) {
                    showContentDetailTutorial(text);
                }

                public void failure() {
                    showContentDetailTutorial(null);
                }

                public void success(Object result) {
                    // success receives an untyped result and forwards it as the tutorial text.
                    onText((String) result);
                }
            });
        }

    }

    // ==============================================================================================
    // Fetch Strings for Client
    // ==============================================================================================


    // ==============================================================================================
    // Intent Preparation
    // ==============================================================================================

    public static Intent createIntent(Context context, String dataHandle, String title) {

        // The data handle travels as a JSON string; readIntentExtras parses it and
        // addBackStackEntry stores the same string, which isTopEntry later compares. No action is
        // set, so onBackPressed treats these intents like external ones.
        Intent i = new Intent(context, DetailedContentActivity.class);
        i.putExtra("dataHandle", dataHandle);
        i.putExtra("title", title);

        return i;
    }

    // ==============================================================================================
    // Intent Preparation
    // ==============================================================================================

    // ==============================================================================================
    // Tab View Creation
    // ==============================================================================================

    private PlaybackListener createBlankStateView(BlankStateDM state) {
        // Wraps one blank state in a tab view so a source with nothing to play still gets a panel
        // page.
        BlankStateView blankStateView = new BlankStateView(this, null);
        blankStateView.setItem(state);
        return blankStateView;
    }

    /**
     * The count argument receives the source's index from the sources loop, so only the tab at
     * index 1 gets swipe-to-refresh. The replacement callback lets a tab open a nested source list
     * over the panel.
     */
    private PlaybackListener createWatchNowTab(DataHandle handle, int count) {
        WatchNowTabView watchNowTab = new WatchNowTabView(this, null, 0, handle, sessionInfo);
        if (count == 1) {
            watchNowTab.setSwipeRefreshEnabled(true);
        }

        // Called by the tab with a label and a nested data handle. The label is shown at once, a
        // client string fetched for the handle's scope is later prefixed to it, any previous
        // nested list is dropped, and the new list is animated into the sources container.
        watchNowTab.setTabReplacementCallback(new ResultCallback2() {
            public void onResult(android.support.v4.util.Pair<String, DataHandle> result) {
                final String text = result.first;
                DataHandle data = result.second;

                episodeSourcesTabLabel.setText(text);                                                       // Set Base case label while we fetch a better label
                int clientStringId = 1393;
                // Album and song scopes select client string 1218; every other scope keeps 1393.
                long scope = VibeHandle.getVibeScope(data.getVibeHandle());
                if (scope == VibeScope.Album.getValue() || scope == VibeScope.Song.getValue()) {
                    clientStringId = 1218;
                }

                ClientString.getString(clientStringId, new Callback() {
                    public void onLabel(String label) {
                        // A null label or a failed fetch leaves the plain label already set.
                        if (label != null) {
                            episodeSourcesTabLabel.setText(label + " " + text);
                        }
                    }

                    public void failure() {

                    }

                    public void success(Object result) {
                        onLabel((String) result);
                    }
                });
                Log.i("SERIES SOURCES TAB", "PLAY BUTTON CLICKED");
                // Qualified with the activity because the local tab in createWatchNowTab shadows
                // the field; the field holds the nested list shown in the sources container.
                if (DetailedContentActivity.this.watchNowTab != null) {
                    episodeSourcesContainerRoot.removeAllViews();
                    DetailedContentActivity.this.watchNowTab = null;
                }
                animateShowWatchNow();
                showWatchNowTab(data);
            }

            @Override
            public void callback(Object result) {
                onResult((android.support.v4.util.Pair<String, DataHandle>) result);
            }
        });

        return watchNowTab;
    }

    // ==============================================================================================
    // Tab View Creation
    // ==============================================================================================

    // ==============================================================================================
    // Overflow Menu
    // ==============================================================================================

    private void showOverflowMenu(ModulePage modulePage) {
        // Rebuilds the popup anchored on the toolbar's overflow icon. Item clicks are handled only
        // when the page supplies a menu definition, which receives this activity as both context
        // and dialog listener.
        overflowMenu = modulePage.getOverflowMenu(this, actionToolbar.getOverflowIconView());

        OverflowMenuBom bom = modulePage.getOverflowMenuBom();
        if (bom != null) {
            overflowMenu.setOnMenuItemClickListener(bom.getOnClickListener(this,
                    this));
        }
    }

    // ==============================================================================================
    // Overflow Menu
    // ==============================================================================================

    // ==============================================================================================
    // Sliding Panel Show Rating Summary, etc...
    // ==============================================================================================

    private void showRatingSummary(RatingSummaryDM summaryDM) {
        // Replaces the contents of the rating container with a new summary view and makes it
        // visible.
        RatingSummaryModuleView moduleView = new RatingSummaryModuleView(this, summaryDM);
        FrameLayout ratingSummaryContainer = (FrameLayout) findViewById(R.id.rating_summary_container);
        ratingSummaryContainer.removeAllViews();
        ratingSummaryContainer.addView(moduleView);
        ratingSummaryContainer.setVisibility(View.VISIBLE);

        String mScore = summaryDM.getMainScoreText();
        String mText = summaryDM.getMainScoreTitle();
        // The header score appears when either the score text or its title is non-empty and always
        // gets a percent sign, e.g. "87" shows as "87%".
        if (!TextUtils.isEmpty(mScore) || !TextUtils.isEmpty(mText)) {
            headerView.setRatingInfoScore(summaryDM.getMainScoreText() + "%");
        }
        // A 50 by 50 logo is requested and handed to the header by URL once loaded.
        final String url = summaryDM.getLogoUrl(50, 50);
        AppContext.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can answer first with an immediate response holding no
                // bitmap, so the header URL is set only when a bitmap is present; errors are
                // ignored.
                if (response.getBitmap() != null) {
                    headerView.setRatingInfoIconUrl(url);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void showTrailer(ModuleItem moduleItem) {
        TrailerModuleView trailerView = new TrailerModuleView(this, (VideoSummaryDM) moduleItem);
        // Converts 16 dp to pixels for the side and bottom padding, e.g. 32 px at density 2.0.
        int padding = (int) (16.0f * getResources().getDisplayMetrics().density);
        trailerView.setPadding(padding, 0, padding, padding);
        FrameLayout trailerContainer = (FrameLayout) findViewById(R.id.trailer_frame_container);
        trailerContainer.removeAllViews();
        trailerContainer.addView(trailerView);
        trailerContainer.setVisibility(View.VISIBLE);
    }

    private void showCastCrew(ModuleItem moduleItem) {
        FrameLayout castCrewContainer = (FrameLayout) findViewById(R.id.cast_crew_container);
        castCrewContainer.removeAllViews();
        castCrewContainer.setVisibility(View.VISIBLE);
        CastCrewModuleView castCrewView = new CastCrewModuleView(this, (CreditSummaryModuleDM) moduleItem);
        // Children are not clipped so items of the cast strip can draw past the view's bounds.
        castCrewView.setClipChildren(false);
        castCrewView.setClipToPadding(false);
        castCrewContainer.addView(castCrewView);
    }

    /**
     * Each show method clears its container before adding, so a reload replaces the module instead
     * of stacking a second copy.
     */
    private void showDescription(String description) {
        ExpandableTextModule descriptionModule = new ExpandableTextModule(this, description, 270);
        FrameLayout descriptionContainer = (FrameLayout) findViewById(R.id.description_module_container);
        descriptionContainer.removeAllViews();
        descriptionContainer.addView(descriptionModule);
        descriptionContainer.setVisibility(View.VISIBLE);
    }

    private void showMediaClips(ModuleItem moduleItem) {
        // The carousel is allowed to draw outside its bounds in the same way as the cast strip.
        CarouselModuleView carouselView = new CarouselModuleView(this, moduleItem);
        carouselView.setClipChildren(false);
        carouselView.setClipToPadding(false);
        FrameLayout mediaClipsContainer = (FrameLayout) findViewById(R.id.media_clips_container);
        mediaClipsContainer.setVisibility(View.VISIBLE);
        mediaClipsContainer.removeAllViews();
        mediaClipsContainer.addView(carouselView);
    }

    // ==============================================================================================
    // Sliding Panel Show Rating Summary, etc...
    // ==============================================================================================

    // ==============================================================================================
    // Spinner Toggling
    // ==============================================================================================

    private void updateSpinnerForTab(final PlaybackListener listener) {

        // A missing tab or one that is not ready shows the spinner; a ready tab hides it.
        boolean ready = (listener != null && listener.isReady());

        if (!ready) {
            setSpinnerVisible(true);
        } else {
            setSpinnerVisible(false);
        }
    }

    private void showWatchNowTutorial(final TutorialOverlayView overlay, String text, boolean isFirstTutorial) {
        // Needs the profile-based key to record dismissal; an empty message falls back to the
        // built-in watch-now text.
        if(TextUtils.isEmpty(watchNowTutorialKey)){
            return;
        }

        String message = text;
        if (TextUtils.isEmpty(text)) {
            message = getResources().getString(R.string.watchnow_tutorial_text);
        }

        // Shared by the swapped tutorial text and the arrow; fill-after keeps them visible when it
        // ends.
        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(250);



        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setFillAfter(true);

        final TextView tutorialText = overlay.getTutorialText();
        final Button dismissButton = overlay.getDismissBtn();

        // The first variant follows the content-detail tutorial on the same overlay: text and
        // dismiss button move up together over 700 ms while the old text fades out in 200 ms, then
        // the new message is set and fades in over 250 ms.
        if (isFirstTutorial) { // First
            // Negative so the translation moves the views up by 72 dp.
            int yVal = -DeviceModelProvider.dpToPixels(this, 72.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, yVal);
            translateAnimation.setDuration(250);
            ObjectAnimator translate0 = ObjectAnimator.ofFloat(tutorialText, "translationY", 0, yVal);
            ObjectAnimator translate1 = ObjectAnimator.ofFloat(dismissButton, "translationY", 0, yVal);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            final String finalMessage = message;
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The text changes only after the fade-out ends, so the old message is never
                    // seen at full alpha with the new words.
                    tutorialText.setText(finalMessage);
                    tutorialText.startAnimation(fadeInAnimation);
                }
            });
            tutorialText.startAnimation(alphaAnimation);

            AnimatorSet as = new AnimatorSet();
            as.setInterpolator(new DecelerateInterpolator());
            as.setDuration(700);
            as.playTogether(translate0, translate1);
            as.start();
        }
        // Setup watchnow tutorial indicator
        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A bouncing arrow centred 128 dp above the bottom of the overlay.
        ImageView watchnowArrow = new ImageView(this);
        watchnowArrow.setImageResource(R.drawable.tutorial_dwn_arrow);
        viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewLayoutParams.setMargins(0, 0, 0, DeviceModelProvider.dpToPixels(this, 128.0f));
        watchnowArrow.setLayoutParams(viewLayoutParams);
        Animation bounce = AnimationUtils.loadAnimation(this,
                R.anim.bounce_anim);
        // The second variant has no outgoing text to animate, so the message is set directly.
        if (!isFirstTutorial) { // Second
            tutorialText.setText(message);
        }

        // Fades out the overlay's watch-now background over 500 ms.
        overlay.getWatchnowBkg().startAnimation(fadeOutAnimation);

        overlay.setTutorialAnim(bounce);
        overlay.setAnimRepeatDelay(10);
        overlay.addIndicatorView(watchnowArrow);
        watchnowArrow.startAnimation(fadeInAnimation);
        overlay.setDismissClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal persists the seen flag under the profile key; it also stops
                // setSpinnerVisible from ignoring calls.
                hasSeenWatchNowTutorial = true;
                prefs.putBoolean(watchNowTutorialKey, hasSeenWatchNowTutorial);

                hideTutorialOverlay(overlay);

            }
        });
        overlay.show();

    }
    // ==============================================================================================
    // Spinner Toggling
    // ==============================================================================================

    // ==============================================================================================
    // Dynamic Watch Now Crap
    // ==============================================================================================

    private void showWatchNowTab(DataHandle handle) {
        // Hides the spinner and replaces whatever list the container held with a new tab for the
        // nested handle, then plays its entry animation.
        episodeSourcesSpinner.setVisibility(View.INVISIBLE);
        watchNowTab = new WatchNowTabView(this, null, 0, handle, sessionInfo);
        episodeSourcesContainerRoot.removeAllViews();
        episodeSourcesContainerRoot.addView(watchNowTab);
        watchNowTab.playEntryAnimation(200L, 40L);
    }

    // ==============================================================================================
    // Dynamic Watch Now Crap
    // ==============================================================================================

    // ==============================================================================================
    // Read Datahandle to Load. Handle Refresh Receiver
    // ==============================================================================================


    final BroadcastReceiver createRefreshReceiver() {
        // Any broadcast matching the registered filter reloads the page in mode 1.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestReload();
            }

        };
    }

    /**
     * LocalBroadcastManager throws IllegalArgumentException for a receiver it does not hold; that
     * is swallowed and the field is cleared so a later call is a no-op.
     */
    final void unregisterRefreshReceiver() {
        if (dataHandleReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(dataHandleReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
            dataHandleReceiver = null;
        }
    }

    private void requestReload() {
        // Mode 1 makes the data callback skip the header and only rebind the modules.
        pageLoadMode = 1;
        expandDataHandle();
    }

    private void expandDataHandle() {
        // Goes through expandIfNecessary, which reports through dataHandleCallback; both the
        // refresh receiver and swipe-to-refresh reuse it.
        DataHandle.expandIfNecessary(dataHandle, dataHandleCallback);
    }

    /**
     * Must run after the toolbar exists, since the title goes to it, and before expandDataHandle,
     * since it sets dataHandle.
     */
    private void readIntentExtras() {
        String dataHandleJson = getIntent().getStringExtra("dataHandle");

        String titleExtra = getIntent().getStringExtra("title");
        boolean showOnDemand = getIntent().getBooleanExtra("ShowOnDemand", false);


        if (!TextUtils.isEmpty(titleExtra)) {
            actionToolbar.setToolbarTitle(titleExtra);
            if (headerView != null) {
                headerView.setImageTitle(titleExtra);
            }
        }

        // Opens the panel straight away for this extra; the triggers and divider are hidden around
        // the expand call and then restored.
        if (showOnDemand) {


            slideUpPanelTriggers.setVisibility(View.INVISIBLE);
            divider.setBackgroundColor(Color.TRANSPARENT);
            slidingPanel.expandPanel();
            divider.setBackgroundColor(ContextCompat.getColor(this, com.garralia.vue.core.R.color.white_fifty_opa));
            slideUpPanelTriggers.setVisibility(View.VISIBLE);
        }


        if (dataHandleJson != null) {
            // Gson parses the JSON into a new handle; without the extra, dataHandle keeps its
            // earlier value, which after onNewIntent is the previous page's handle.
            dataHandle = AppContext.getInstance().getGson().fromJson(dataHandleJson, DataHandle.class);
        }

    }

    // ==============================================================================================
    // Read Intent Extras
    // ==============================================================================================


    // ==============================================================================================
    // Binding Layout
    // ==============================================================================================

    private void bindModuleBar() {
        // The icon URL is requested at the icon's layout width and height so the server image
        // matches its slot.
        final String imageUrl = detailedItem.getModuleBarIconUrl(playButtonIcon.getLayoutParams().width,
                playButtonIcon.getLayoutParams().height);

        playButtonIcon.setImageUrl(imageUrl, AppContext.getInstance().getImageLoader());

        playButtonIcon.setVisibility(View.VISIBLE);

        moduleBarTitle.setText(detailedItem.getModuleBarTitle());
        onDemandCount.setText(detailedItem.getFirstModuleBarCount());
        onDemandTitle.setText(detailedItem.getFirstModuleBarTitle());
        onNowCount.setText(detailedItem.getSecondModuleBarCount());
        onNowCountTitle.setText(detailedItem.getSecondModuleBarTitle());
    }

    private void showHeaderDetails() {

        // Empty duration or year values leave the header's current text in place.
        if (!TextUtils.isEmpty(detailedItem.getTimeText())) {
            headerView.setDurationText(detailedItem.getTimeText());
        }
        if (!TextUtils.isEmpty(detailedItem.getYear())) {
            headerView.setReleaseYear(detailedItem.getYear());
        }
    }

    /**
     * Hides the tab strip and pager and shows the nested sources list and its label. Timeline:
     * strip slides 28 dp down over 600 ms and fades out in 75 ms, pager fades out over 300 ms,
     * label slides in from 28 dp above from 250 ms and fades in from 325 to 500 ms, list fades in
     * from 325 to 575 ms.
     */
    private void animateShowWatchNow() {

        //WATCHNOW minimizes

        float dp = getResources().getDisplayMetrics().density;

        // Distances are in dp converted by density, e.g. 28 dp is 84 px at density 3.0.
        ObjectAnimator slideWatchNowUp = ObjectAnimator.ofFloat(
                slidingTabLayout,
                "translationY",
                new float[]{slidingTabLayout.getY(),
                        slidingTabLayout.getY() + (dp * 28)});

        slideWatchNowUp.setInterpolator(new DecelerateInterpolator());
        slideWatchNowUp.setDuration(600);
        slideWatchNowUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Resets the strip's position after it has slid, so hiding the list can slide it
                // back from a known place.
                slidingTabLayout.setY(0);
            }
        });

        ObjectAnimator alphaWatchnow = ObjectAnimator.ofFloat(
                slidingTabLayout,
                "alpha",
                new float[]{1, 0});

        alphaWatchnow.setInterpolator(new LinearInterpolator());
        alphaWatchnow.setDuration(75);
        alphaWatchnow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade the strip is made invisible and its alpha restored to 1, so a
                // later fade-in starts from a normal state.
                slidingTabLayout.setVisibility(View.INVISIBLE);
                slidingTabLayout.setAlpha(1);
            }
        });

        ObjectAnimator alphaPanel = ObjectAnimator.ofFloat(
                panelViewPager,
                "alpha",
                new float[]{1, 0});
        alphaPanel.setDuration(300);
        alphaPanel.setInterpolator(new LinearInterpolator());
        alphaPanel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panelViewPager.setVisibility(View.INVISIBLE);
                panelViewPager.setAlpha(1);
            }
        });
        //SOURCES LABEL

        ObjectAnimator titleListSlide = ObjectAnimator.ofFloat(
                episodeSourcesTabLabel,
                "translationY",
                new float[]{episodeSourcesTabLabel.getY() - (dp * 28), episodeSourcesTabLabel.getY()});
        titleListSlide.setDuration(250);
        titleListSlide.setStartDelay(250);
        titleListSlide.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaTitleList = ObjectAnimator.ofFloat(
                episodeSourcesTabLabel,
                "alpha",
                new float[]{0, 1});

        alphaTitleList.setDuration(175);
        alphaTitleList.setStartDelay(325);
        alphaTitleList.setInterpolator(new LinearInterpolator());
        alphaTitleList.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // With a start delay the label would otherwise appear at full alpha before its
                // fade begins.
                episodeSourcesTabLabel.setAlpha(0);
                episodeSourcesTabLabel.setVisibility(View.VISIBLE);
            }
        });

        //WATCHNOW CONTENT LISTS
        ObjectAnimator alphaContainer = ObjectAnimator.ofFloat(
                episodeSourcesContainerRoot,
                "alpha",
                new float[]{0, 1});

        alphaContainer.setDuration(250);
        alphaContainer.setStartDelay(325);
        alphaContainer.setInterpolator(new LinearInterpolator());
        alphaContainer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                episodeSourcesContainerRoot.setVisibility(View.VISIBLE);
                // The nested list may not exist yet; the container is still shown and animation
                // steps that need the list are skipped.
                if (watchNowTab == null) {
                    return;
                }
                watchNowTab.resetPosition();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (watchNowTab == null) {
                    return;
                }
                episodeSourcesSpinner.setVisibility(View.INVISIBLE);
                watchNowTab.playEntryAnimation(200L, 40L);
            }
        });

        AnimatorSet transitionSet = new AnimatorSet();

        transitionSet.playTogether(slideWatchNowUp, alphaWatchnow, alphaPanel,
                titleListSlide, alphaTitleList, alphaContainer);

        transitionSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set only when the whole set ends, so back presses during the transition are
                // handled as if the list were closed.
                isSourcesPanelOpen = true;

            }
        });
        transitionSet.start();
    }

    /**
     * Reverse of animateShowWatchNow: the label slides up 28 dp over 600 ms and fades out in 75
     * ms, the list fades out over 300 ms, then the tab strip returns from 28 dp from 300 to 500 ms
     * and the pager fades in from 400 to 700 ms.
     */
    private void animateHideWatchNow() {

        final float dp = getResources().getDisplayMetrics().density;

        ObjectAnimator titleListSlide = ObjectAnimator.ofFloat(
                episodeSourcesTabLabel,
                "translationY",
                new float[]{0f, -(dp * 28)});
        titleListSlide.setDuration(600);
        titleListSlide.setInterpolator(new DecelerateInterpolator());
        titleListSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Puts the label back at its origin so the next show animation slides it from the
                // expected place.
                episodeSourcesTabLabel.setY(0);
            }
        });

        ObjectAnimator alphaTitleList = ObjectAnimator.ofFloat(
                episodeSourcesTabLabel,
                "alpha",
                new float[]{1, 0});

        alphaTitleList.setDuration(75);
        alphaTitleList.setInterpolator(new LinearInterpolator());
        alphaTitleList.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                episodeSourcesTabLabel.setVisibility(View.INVISIBLE);
                episodeSourcesTabLabel.setAlpha(1);
            }
        });

        //WATCHNOW CONTENT LISTS
        ObjectAnimator alphaContainer = ObjectAnimator.ofFloat(
                episodeSourcesContainerRoot,
                "alpha",
                new float[]{1, 0});

        alphaContainer.setDuration(300);
        alphaContainer.setInterpolator(new LinearInterpolator());
        alphaContainer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (watchNowTab != null) {
                    watchNowTab.resetPosition();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                episodeSourcesContainerRoot.setVisibility(View.INVISIBLE);
                episodeSourcesSpinner.setVisibility(View.INVISIBLE);
                // The container is hidden and its alpha restored so a later show fades in from a
                // known state.
                episodeSourcesContainerRoot.setAlpha(1);

            }
        });

        //WATCHNOW returns

        ObjectAnimator slideWatchNowUp = ObjectAnimator.ofFloat(
                slidingTabLayout,
                "translationY",
                new float[]{28 * dp, 0});

        slideWatchNowUp.setInterpolator(new DecelerateInterpolator());
        slideWatchNowUp.setDuration(200);
        slideWatchNowUp.setStartDelay(300);

        ObjectAnimator alphaWatchnow = ObjectAnimator.ofFloat(
                slidingTabLayout,
                "alpha",
                new float[]{0, 1});

        alphaWatchnow.setDuration(200);
        alphaWatchnow.setStartDelay(300);
        alphaWatchnow.setInterpolator(new LinearInterpolator());
        alphaWatchnow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                slidingTabLayout.setAlpha(0);
                slidingTabLayout.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator alphaPanel = ObjectAnimator.ofFloat(
                panelViewPager,
                "alpha",
                new float[]{0, 1});
        alphaPanel.setDuration(300);
        alphaPanel.setStartDelay(400);
        alphaPanel.setInterpolator(new LinearInterpolator());

        alphaPanel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                panelViewPager.setAlpha(0);
                panelViewPager.setVisibility(View.VISIBLE);
                // Closing the sources list always lands the panel back on the first tab.
                selectTab(0);
            }
        });


        AnimatorSet transitionSet = new AnimatorSet();
        transitionSet.playTogether(titleListSlide, alphaTitleList, alphaContainer,
                slideWatchNowUp, alphaWatchnow, alphaPanel);
        transitionSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        transitionSet.start();
    }

    // ==============================================================================================
    // Binding Layout
    // ==============================================================================================

    // ==============================================================================================
    // Detailed Item
    // ==============================================================================================

    public void bindDetailedItem(DetailedItem detailedItem) {
        // Records the item and title, reports the content view to analytics, updates the header
        // and module bar, then hands nine callbacks to getModulesForCallback. The callbacks are
        // positional, so their order must match the item's parameter order: description, content
        // rating, quality, rating summary, cast, recommendations, trailer, media clips, sources.
        this.detailedItem = detailedItem;
        title = detailedItem.getTitle();
        actionToolbar.setToolbarTitle(title);

        // Analytics get a scope name and cache key only for a SimpleVibeHandle; other handles
        // report the Empty scope and a null key.
        VibeScope scope = VibeScope.Empty;
        String vibeCacheKey = null;
        if (dataHandle.getVibeHandle() instanceof SimpleVibeHandle) {
            SimpleVibeHandle vibeHandle = (SimpleVibeHandle) dataHandle.getVibeHandle();
            scope = VibeScope.fromLong(vibeHandle.getScopeId());
            vibeCacheKey = vibeHandle.getCacheKey();
        }
        Map trackingParams = new HashMap();
        trackingParams.put("dataHandle", dataHandle.getCacheKey());
        AnalyticsTracker.trackContentView(title, scope.getName(), vibeCacheKey, trackingParams);

        if (headerView != null) {
            headerView.setImageTitle(title);
        }
        dataSetObservable.notifyChanged();
        showHeaderDetails();
        bindModuleBar();

        // Rating summaries with no ratings add nothing to the page.
        ResultCallback2 ratingSummaryCallback = new ResultCallback2() {
            public void onRating(RatingItem item) {
                RatingSummaryDM summaryDM = (RatingSummaryDM) item;
                if (!summaryDM.getRatings().isEmpty()) {
                    showRatingSummary(summaryDM);
                }
            }

            @Override
            public void callback(Object result) {
                onRating((RatingItem) result);
            }
        };
        ResultCallback2 contentRatingCallback = new ResultCallback2() {
            public void onContentRating(String contentRating) {
                // Empty content rating or quality strings leave the header unchanged.
                if (!TextUtils.isEmpty(contentRating)) {
                    headerView.setContentRating(contentRating);
                }
            }

            @Override
            public void callback(Object result) {
                onContentRating((String) result);
            }
        };
        ResultCallback2 descriptionCallback = new ResultCallback2() {
            public void onDescription(String description) {
                showDescription(description);
            }

            @Override
            public void callback(Object result) {
                onDescription((String) result);
            }
        };
        ResultCallback2 castCrewCallback = new ResultCallback2() {
            public void onCastCrew(ModuleItem moduleItem) {
                showCastCrew(moduleItem);
            }

            @Override
            public void callback(Object result) {
                onCastCrew((ModuleItem) result);
            }
        };
        ResultCallback2 recommendationsCallback = new ResultCallback2() {
            public void onRecommendations(ModuleItem moduleItem) {
                showRecommendations(moduleItem);
            }

            @Override
            public void callback(Object result) {
                onRecommendations((ModuleItem) result);
            }
        };
        detailedItem.getModulesForCallback(descriptionCallback, contentRatingCallback, new ResultCallback2() {
            public void onContentQuality(String contentQuality) {
                if (!TextUtils.isEmpty(contentQuality)) {
                    headerView.setContentQuality(contentQuality);
                }
            }

            @Override
            public void callback(Object result) {
                onContentQuality((String) result);
            }
        }, ratingSummaryCallback, castCrewCallback, recommendationsCallback, new ResultCallback2() {
            public void onTrailer(ModuleItem moduleItem) {
                showTrailer(moduleItem);
            }

            @Override
            public void callback(Object result) {
                onTrailer((ModuleItem) result);
            }
        }, new ResultCallback2() {
            public void onMediaClips(ModuleItem moduleItem) {
                showMediaClips(moduleItem);
            }

            @Override
            public void callback(Object result) {
                onMediaClips((ModuleItem) result);
            }
        }, new ResultCallback2() {
            // Every call builds a fresh tab list and re-runs setupSlidingPanel, so a reload
            // replaces the panel's pages instead of adding to them.
            public void onSources(List<android.support.v4.util.Pair<String, DataHandle>> sources) {
                tabPages = new ArrayList<>();
                if (episodeSourcesSpinner != null) {
                    episodeSourcesSpinner.setVisibility(View.INVISIBLE);
                }
                int size = sources.size();
                for (int i = 0; i < size; i++) {
                    DataHandle sourceHandle = sources.get(i).second;
                    String label = sources.get(i).first;
                    Log.i("Module callbacks", "Got List Sources");
                    // The type of each source's data picks the tab kind.
                    TypeId typeId = TypeId.fromLong(sourceHandle.getDataFrame().getData().getTypeId());
                    switch (typeId) {
                        case BlankStateCollection: {
                            // Uses only the first blank state of the collection; a collection
                            // without one adds no tab.
                            BlankStateCollectionDM collection = (BlankStateCollectionDM) sourceHandle.getDataFrame().getData();
                            // Only the first blank state of a collection is used, and a collection
                            // without one adds no tab.
                            if (collection.getBlankStates() == null || collection.getBlankStates().isEmpty())
                                break;
                            BlankStateDM blankState = collection.getBlankStates().get(0);
                            currentTabView = createBlankStateView(blankState);
                            tabPages.add(android.support.v4.util.Pair.create(label, currentTabView));
                            break;
                        }
                        default: {
                            // Any other type becomes a watch-now tab; its index goes in as the
                            // count argument.
                            currentTabView = createWatchNowTab(sourceHandle, i);
                            tabPages.add(android.support.v4.util.Pair.create(label, currentTabView));
                            break;
                        }
                    }
                }
                // Sliding is enabled only here, once the tabs exist.
                setupSlidingPanel();
            }

            @Override
            public void callback(Object result) {
                onSources((List) result);
            }
        });
    }

    // ==============================================================================================
    // Detailed Item
    // ==============================================================================================

    protected void showRecommendations(ModuleItem moduleItem) {
        // Same clipping rules as the media clips carousel, placed in the recommendations frame.
        CarouselModuleView trailerView = new CarouselModuleView(this, moduleItem);

        trailerView.setClipChildren(false);
        trailerView.setClipToPadding(false);
        FrameLayout mediaClipsModule = (FrameLayout) findViewById(R.id.recommendation_frame);
        mediaClipsModule.setVisibility(View.VISIBLE);
        mediaClipsModule.removeAllViews();
        mediaClipsModule.addView(trailerView);
    }

    // ==============================================================================================
    // Animate Tab Scroll
    // ==============================================================================================

    protected void animateTabScroll(boolean immediate, int duration, PlaybackListener listener) {
        // selectTab passes true and 10 when the panel is expanded, or false and 150 when
        // collapsed; the 50 goes to onProgress with the duration.
        listener.onPlayingChanged(immediate);
        listener.onProgress(duration, 50L);
    }


    // ==============================================================================================
    // Initialize Layout
    // ==============================================================================================

    @SuppressWarnings("deprecation")
    protected void initLayout(int layoutId) {

        // Runs on each onCreate and onNewIntent, re-inflating the layout, so every field set here
        // is rebuilt for the new intent.
        boolean isFromMainCatalog = getIntent().getBooleanExtra("IsFromCatalog", false);

        String profileId = prefs.getString("pref-profile-id", "");
        watchNowTutorialKey = profileId + "_" + "tutorial_watchnow_click";
        contentDetailTutorialKey = profileId + "_" + "tutorial_contentdetail_scroll";
        hasSeenWatchNowTutorial = prefs.getBoolean(watchNowTutorialKey, false);
        hasSeenContentDetailTutorial = prefs.getBoolean(contentDetailTutorialKey, false);
        // If either tutorial is unseen both flags are cleared, so the content-detail and watch-now
        // tutorials run again as a pair.
        if(!hasSeenWatchNowTutorial || !hasSeenContentDetailTutorial){
            hasSeenWatchNowTutorial = false;
            hasSeenContentDetailTutorial = false;
        }

        // This activity handles the handler's messages, which is how the blurred bitmap arrives in
        // handleMessage.
        handler = new Handler(this);

        // The content view has to be set before bindViews, which looks up views in it.
        setContentView(layoutId);

        bindViews();

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel_frame);
        // Sliding stays off until setupSlidingPanel has built the tabs.
        slidingPanel.setSlidingEnabled(false);

        placeholderBitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.placeholder_load)).getBitmap();
        backgroundScrim = new ColorDrawable(ContextCompat.getColor(this, com.garralia.vue.core.R.color.black));
        // The scrim starts fully transparent, matching a page that has not been scrolled.
        backgroundScrim.setAlpha(0);
        lastScrimAlpha = 0;
        headerView = (ContentDetailHeaderView) rootBackground.findViewById(R.id.header_placeholder);

        actionToolbar = (ActionToolbarContentDetails) new ActionToolbarFactory
                .ToolbarBuilder(this, 2, toolbarActionListener)
                .setTitleVisible(true)
                .setLogoVisible(false)
                .build();

        attachToolbar(actionToolbar);

        // After the toolbar exists, since readIntentExtras writes the toolbar title.
        readIntentExtras();

        setToolbarFrame(actionToolbar);

        // The close button is hidden when the page was opened from the catalog.
        actionToolbar.setCloseButtonVisibility(!isFromMainCatalog);


        dataHandleCallback = new Callback() {

            // The intent's raw handle string, captured when the callback is built; isTopEntry
            // compares it with the top of the back stack so responses for a page that is no longer
            // on top are ignored.
            private final String dataHandleKey = getIntent().getStringExtra("dataHandle");


            public void onDataHandle(DataHandle handle) {

                if (isTopEntry(dataHandleKey)) {

                    // A response without a data frame returns here, before the refresh indicator
                    // is cleared.
                    if (handle.getDataFrame() == null) {
                        return;
                    }
                    LauncherApplicationBase.getInstance().logEvent(handle, "IMPRESSION_EVENT", getBaseContext());


                    // The previous receiver is removed before a new one is registered, so at most
                    // one listens; its filter action is the handle's cache key, so a broadcast
                    // with that action reloads this page.
                    unregisterRefreshReceiver();
                    IntentFilter filter = new IntentFilter(handle.getCacheKey());
                    dataHandleReceiver = createRefreshReceiver();
                    LocalBroadcastManager.getInstance(DetailedContentActivity.this).registerReceiver(dataHandleReceiver, filter);


                    // Only ModulePage data is bound; other types register the receiver and reset
                    // the mode but show nothing.
                    if (handle.getDataFrame().getData().isOfType(TypeId.ModulePage)) {
                        final ModulePage data = (ModulePage) handle.getDataFrame().getData();
                        showOverflowMenu(data);
                        switch (pageLoadMode) {
                            case 0:
                                HeaderDM headerDM = data.getHeader();
                                if (headerDM != null) {
                                    // When the header image loads, its bitmap drives the blurred
                                    // background, toolbar colour and tutorials; 500 ms later the
                                    // header aspect ratio and overflow menu are refreshed if this
                                    // page is still on top.
                                    headerView.setOnImageFinishedRunnable(new BitmapListener() {
                                        @Override
                                        public void callback(Bitmap result) {
                                            onBitmapLoaded(result);
                                        }

                                        @Override
                                        public void onStart() {
                                            if (isTopEntry(dataHandleKey)) {
                                                showOverflowMenu(data);
                                            }
                                        }

                                        public void onBitmapLoaded(Bitmap bitmap) {

                                            if (bitmap != null) {
                                                applyBlurredBackground(bitmap);
                                                applyPalette(bitmap);
                                                fetchTutorialText();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (DetailedContentActivity.this.dataHandle != null && isTopEntry(dataHandleKey)) {
                                                            headerView.setAspectRatioFromDataHandle(DetailedContentActivity.this.dataHandle);
                                                            showOverflowMenu(data);
                                                        }
                                                    }
                                                }, 500L);
                                            }
                                        }
                                    });


                                    headerView.bindHeader(headerDM);
                                    // Fixes the header's layout height at its current height.
                                    headerView.getLayoutParams().height = headerView.getHeight();
                                    headerView.setHeaderImageOnClickListener(playClickListener);
                                } else {
                                    Log.e("Null Value", "mHeaderDm in DetailedContentActivity.success");
                                }

                                if (data.getHeader() != null && data.getHeader().getAdditionalTitle() != null) {
                                    actionToolbar.setToolbarSubtitle(data.getHeader().getAdditionalTitle());

                                }

                                break;
                            default:
                                Log.i("MODULEPAGE", "Condition Not met: " + handle.getDataFrame().getData().getTypeId());
                                break;
                        }
                        // Runs in both load modes, so a broadcast reload still refreshes the
                        // modules.
                        bindDetailedItem(data);
                    }
                    pageLoadMode = 0;
                }
                // Cleared even when the page is no longer on top, so a stale response still stops
                // the refresh spinner.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure() {
                pageLoadMode = 0;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void success(Object result) {
                onDataHandle((DataHandle) result);
            }

        };
        // Swipe refresh expands without setting mode 1, so the header is rebound as well.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                expandDataHandle();
            }
        });
        expandDataHandle();
    }

    // ==============================================================================================
    // Initialize Layout
    // ==============================================================================================

    // ==============================================================================================
    // Palette Stuff
    // ==============================================================================================

    /**
     * @param bitmap the bitmap to generate the palette from.
     */
    protected void applyPalette(Bitmap bitmap) {
        // Without a bitmap the default module background colour is applied at once.
        if (bitmap == null) {
            applyToolbarColor(ContextCompat.getColor(this, com.garralia.vue.core.R.color.module_bkg_color));
            return;
        }



        // Palette generation is asynchronous, so the result is dropped if the activity is
        // finishing or destroyed by then.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (!isFinishing() && !isDestroyed()) {
                    applyToolbarColor(paletteColor(palette));
                }
            }
        });
    }

    /**
     * Each Palette getter returns its argument when its swatch is missing, so this picks the first
     * present of dark vibrant, muted, dark muted and light muted, else the default colour, e.g. no
     * dark vibrant but a muted swatch gives the muted colour.
     */
    protected int paletteColor(Palette palette) {
        int defaultColor = ContextCompat.getColor(this, com.garralia.vue.core.R.color.module_bkg_color);
        if (palette == null) {
            return defaultColor;
        }
        // Prefer dark vibrant, then muted, dark muted and light muted swatches
        return palette.getDarkVibrantColor(palette.getMutedColor(palette.getDarkMutedColor(
                palette.getLightMutedColor(defaultColor))));
    }

    /**
     * Below API 21 the panel's collapsed height is set to the toolbar height; on every level the
     * scrim becomes the toolbar background.
     */
    protected void setToolbarFrame(ActionToolbarBaseFrame actionbarFrame) {
        toolbarFrame = actionbarFrame;
        if (VERSION.SDK_INT < 21) {
            slidingPanel.setPanelHeight(toolbarFrame.getToolbarHeight());
        }
        toolbarFrame.setBackground(backgroundScrim);
    }

    /**
     * Requires tabPages and an index within it. Moves the pager, shows or hides the spinner from
     * the tab's readiness, and tells the tab to start with timing chosen by the panel state.
     */
    protected void selectTab(int tabIndex) {


        currentTab = tabIndex;

        PlaybackListener tabView = tabPages.get(tabIndex).second;
        panelViewPager.setCurrentItem(tabIndex);

        updateSpinnerForTab(tabView);

        animateTabScroll(slidingPanel.isPanelExpanded(), (slidingPanel.isPanelExpanded()) ? 10 : 150, tabView);

    }

    /**
     * Spinner requests from tabs are ignored while the panel is animating.
     */
    @Override
    public void onSpinnerVisibilityChanged(boolean visible) {
        if (slidingPanel.isPanelAnimating()) {
            return;
        }

        setSpinnerVisible(visible);

    }

    // ==============================================================================================
    // Scrim Alpha
    // ==============================================================================================

    protected void setScrimAlpha(int val) {

        // Takes 0 for transparent up to 255 for opaque.
        backgroundScrim.setAlpha(val);
    }

    /**
     * Records the colour with the toolbar and cross-fades the trigger cluster from the current
     * scrim to the solid colour over 400 ms.
     */
    protected void applyToolbarColor(int color) {

        toolbarFrame.setToolbarColorReference(color);
        TransitionDrawable td = new TransitionDrawable(new ColorDrawable[]{
                backgroundScrim,
                new ColorDrawable(color)
        });
        dragTriggerCluster.setBackground(td);
        td.startTransition(400);
        // A fresh drawable replaces the scrim. Its alpha is set from the panel state, fully opaque
        // when expanded and the last scroll-driven level otherwise, and it is then reinstalled on
        // the toolbar because the old object is no longer the scrim.
        backgroundScrim = new ColorDrawable(color);
        if (slidingPanel.isPanelExpanded()) {
            setScrimAlpha(255);
        } else {
            setScrimAlpha(lastScrimAlpha);
        }
        toolbarFrame.setBackground(backgroundScrim);
    }

    // ==============================================================================================
    // Scrim Alpha
    // ==============================================================================================

    // ==============================================================================================
    // Handler Callback
    // ==============================================================================================

    @Override
    public boolean handleMessage(Message msg) {
        // The case value matches the one passed to the blur call in applyBlurredBackground.
        // Returning false for other messages lets the Handler's own handleMessage run.
        switch (msg.what) {
            case 1000:
                if (rootBackground != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        BitmapDrawable bmDrawable = new BitmapDrawable(getResources(), bitmap);
                        // Cross-fades from the current background to the blurred bitmap over 250
                        // ms; a null bitmap or missing root leaves the background unchanged.
                        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                                rootBackground.getBackground(),
                                bmDrawable
                        });
                        transitionDrawable.setCrossFadeEnabled(true);
                        rootBackground.setBackground(transitionDrawable);
                        transitionDrawable.startTransition(250);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void setDialog(Dialog dialog, boolean isPrimary){
        // A primary dialog replaces the current one; otherwise it is queued with 0 as the pair's
        // first value. Either way showDialogs runs.
        if(isPrimary){
            primaryDialog = dialog;
        }else{
            queuedDialog = Pair.create(0, dialog);
        }
        showDialogs();
    }

    public Intent createReturnIntent(){
        // Requires a non-empty stack. onBackPressed removes the current entry first, so the top is
        // the previous page, whose handle, catalog flag, title and action are copied into a new
        // intent.
        BackStackEntry entry = backStack.get(backStack.size()-1);
        Intent i = new Intent(this, DetailedContentActivity.class);
        i.putExtra("dataHandle", entry.getDataHandle());
        i.putExtra("IsFromCatalog", entry.isFromCatalog());
        i.putExtra("title", entry.getTitle());
        i.setAction(entry.getAction());
        return i;
    }

    public void addBackStackEntry(Intent intent){
        // Stores the same raw handle string that the data callback later compares in isTopEntry.
        String dataHandle = intent.getStringExtra("dataHandle");
        String title = intent.getStringExtra("title");
        boolean isFromCatalog = intent.getBooleanExtra("IsFromCatalog", false);
        String action = intent.getAction();
        BackStackEntry entry = new BackStackEntry(dataHandle, title, isFromCatalog,action);
        backStack.add(entry);
    }

    private boolean isTopEntry(String dataKey){
        // An empty stack means no page is on top, so every callback is ignored.
        if(backStack.size() > 0) {
            String topKey = backStack.get(backStack.size() - 1).getDataHandle();
            if(topKey.equals(dataKey)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    // ==============================================================================================
    // Handler Callback
    // ==============================================================================================

    // ==============================================================================================
    // Apply Background
    // ==============================================================================================

    protected void applyBlurredBackground(final Bitmap bitmap) {
        // The ratio is width over height, e.g. 0.5625 for a 1080 by 1920 root, and stays 0 when
        // the root has not been measured. The blurred result reaches handleMessage through the
        // activity's handler.
        float sampleSize = 0;
        if (rootBackground.getMeasuredHeight() > 0) {
            sampleSize = (float) rootBackground.getMeasuredWidth() /
                    (float) rootBackground.getMeasuredHeight();
        }



        AppContext.getInstance().getImageProcessor().blur(bitmap, 0.32f, sampleSize, 1000, handler);
    }

    // ==============================================================================================
    // Apply Background
    // ==============================================================================================

    // ==============================================================================================
    // View Binding
    // ==============================================================================================

    protected void bindViews() {
        // densityDpi, e.g. 480, is later used in onScrollChanged to turn scroll pixels into an
        // offset from 0 to 1.
        screenDensity = getResources().getDisplayMetrics().densityDpi;

        rootBackground = (FrameLayout) findViewById(R.id.root_background);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        rootScrollView = (ScrollView) findViewById(R.id.root_scroll_view);
        // Every scroll of the main view darkens the background and scrim through onScrollChanged.
        rootScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        rootScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        dragTriggerCluster = (FrameLayout) findViewById(R.id.slide_up_panel_trigger_cluster);
        slideUpPanelTriggers = (RelativeLayout) findViewById(R.id.slide_up_panel_triggers);
        playButtonIcon = (WidthNetworkImageView) findViewById(R.id.play_btn_icon);
        moduleBarTitle = (TextView) findViewById(R.id.module_bar_title);
        divider = (View) findViewById(R.id.divider);
        onDemandCount = (TextView) findViewById(R.id.on_demand_count);
        onDemandTitle = (TextView) findViewById(R.id.on_demand_title);
        onNowCount = (TextView) findViewById(R.id.on_now_count);
        onNowCountTitle = (TextView) findViewById(R.id.on_now_count_title);
        bindButtons();

    }


    /**
     * The watch-now and on-demand buttons open the first tab; the on-now button opens the second
     * tab only when there are at least two tabs and the panel is collapsed.
     */
    protected void bindButtons() {
        LinearLayout wnb = (LinearLayout) findViewById(R.id.watch_now_button);
        LinearLayout odsb = (LinearLayout) findViewById(R.id.on_demand_small_button);
        LinearLayout onsb = (LinearLayout) findViewById(R.id.on_now_small_button);

        wnb.setOnClickListener(playClickListener);
        odsb.setOnClickListener(playClickListener);
        onsb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabPages != null && tabPages.size() > 1 && slidingPanel.isPanelCollapsed()) {
                    isManualScrollTab = true;
                    slidingPanel.expandPanel();
                    selectTab(1);
                }
            }
        });

        divider.setBackgroundColor(ContextCompat.getColor(DetailedContentActivity.this,
                com.garralia.vue.core.R.color.white_fifty_opa));

    }


    // ==============================================================================================
    // View Binding
    // ==============================================================================================

    // ==============================================================================================
    // Reset Tabs or Scroll State
    // ==============================================================================================

    protected void resetTabState() {
        // Needs tabPages to be built; each tab is returned to its start position.
        for (android.support.v4.util.Pair<String, PlaybackListener> pageData : tabPages) {
            PlaybackListener tab = pageData.second;

            tab.resetPosition();

        }

        isSwitchingTabs = false;
        isTabsLocked = false;
    }

    // ==============================================================================================
    // Reset Tabs or Scroll State
    // ==============================================================================================

    // ==============================================================================================
    // Setup Sliding Panel
    // ==============================================================================================

    protected void setupSlidingPanel() {


        // Runs after each sources callback. The trigger cluster becomes the drag handle and
        // panelSlideListener tracks the slide.
        slidingPanel.setDragView(dragTriggerCluster);
        slidingPanel.setPanelSlideListener(panelSlideListener);
        slideUpPanel = (FrameLayout) findViewById(R.id.slide_up_panel);

        FrameLayout episodeSourcesContainer = (FrameLayout) slideUpPanel.findViewById(R.id.episode_sources_container);
        episodeSourcesSpinner = (ProgressBar) episodeSourcesContainer.findViewById(R.id.episode_sources_spinner);
        episodeSourcesContainerRoot = (LinearLayout) episodeSourcesContainer.findViewById(R.id.episode_sources_container_root);

        slidingTabLayout = (ContentDetailsSlidingTabLayout) findViewById(R.id.slide_up_panel_tab_triggers);
        episodeSourcesTabLabel = (TextView) slideUpPanel.findViewById(R.id.episode_sources_tab_label);


        episodeSourcesTabLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHideWatchNow();
                isSourcesPanelOpen = false;
            }
        });

        // The panel fills the root height minus the toolbar, e.g. 1920 minus 168 gives 1752 px.
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rootBackground.getHeight() - actionToolbar.getHeight()
        );


        slideUpPanel.setLayoutParams(params);

        panelViewPager = (ViewPager) findViewById(R.id.slide_up_panel_content);
        // Keeps one page on each side of the current tab alive.
        panelViewPager.setOffscreenPageLimit(1);

        panelAdapter = new TabPagerAdapter(this, tabPages);
        panelViewPager.setAdapter(panelAdapter);

        slidingTabLayout.setCustomTabView(R.layout.content_details_panels_tab,
                R.id.tab_label);
        slidingTabLayout.setDistributeEvenly(true);

        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, com.garralia.vue.core.R.color.white));

        slidingTabLayout.setViewPager(panelViewPager);
        slidingTabLayout.setTabClickListener(tabClickListener);

        // Swiping the pager selects the tab as a non-manual choice; selecting the current page
        // again is ignored.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (currentTab != position) {
                    isManualScrollTab = false;
                    selectTab(position);
                }
            }
        });

        // Enabled last, so the panel cannot move before its pages and listeners are in place.
        slidingPanel.setSlidingEnabled(true);

    }

    // ==============================================================================================
    // Setup Sliding Panel
    // ==============================================================================================

    // ==============================================================================================
    // Activity Lifecycle
    // ==============================================================================================

    @Override
    public void onBackPressed() {
        // Checked in order: an open tutorial, then an open sources list, then an expanded panel,
        // each consuming the press; only after these does the back stack decide how to leave.
        if(isTutorialShowing()){
            super.onBackPressed();
            return;
        }

        if (isSourcesPanelOpen) {
            animateHideWatchNow();
            isSourcesPanelOpen = false;
            return;
        }

        if (slidingPanel != null && slidingPanel.isPanelExpanded()) {

            slidingPanel.collapsePanel();
            return;
        }
        fadeOutViews();
        int size = backStack.size();

        // External or missing actions pop the current entry and leave through the system back,
        // keeping recordsBackStack true.
        if(hasExternalAction() || getIntent().getAction() == null){
            if(size > 0){
                backStack.remove(size-1);
            }
            recordsBackStack = true;
            super.onBackPressed();
            return;
        }
        // For internal navigation with one entry it pops and leaves. With more, e.g. a stack of A
        // and B, it removes B and relaunches A from createReturnIntent, clearing recordsBackStack
        // so A is not pushed again. With none it just leaves.
        if(size == 1){
            backStack.remove(size-1);
            recordsBackStack = false;
            super.onBackPressed();
            return;
        }else if(size > 1){
            backStack.remove(size-1);
            recordsBackStack = false;
            startActivity(createReturnIntent());
        }else {
            //no back stack
            recordsBackStack = false;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance pushes its intent before initLayout runs, so the data callback finds
        // its own handle on top.
        recordsBackStack = true;
        addBackStackEntry(getIntent());
        initLayout(R.layout.activity_detailed_content_item);

    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        // Pushes the new page unless this intent came from createReturnIntent, in which case it
        // only re-arms recording for the next navigation.
        if(recordsBackStack){
            addBackStackEntry(newIntent);
        }else {
            recordsBackStack = true;
        }
        initLayout(R.layout.activity_detailed_content_item);

        // The re-inflated views fade in after the new intent has been bound.
        fadeInViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh receiver is dropped only when the activity is finishing.
        if (isFinishing()) {
            unregisterRefreshReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides any spinner left visible when the page returns to the foreground.
        setSpinnerVisible(false);

    }

    /**
     * Does nothing before setupSlidingPanel has bound the spinner, or while the watch-now tutorial
     * has not been seen.
     */
    private void setSpinnerVisible(boolean visible) {
        if (episodeSourcesSpinner != null) {
            if(!hasSeenWatchNowTutorial){
                return;
            }
            if (!visible) {
                episodeSourcesSpinner.setVisibility(View.INVISIBLE);
            } else {
                episodeSourcesSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the overlay with a swiping dot and the given or built-in message, adjusting margins:
     * 32 dp at the sides and 40 dp below for the text, 104 dp above the dismiss button. Dismissal
     * persists the seen flag and, if the watch-now tutorial is still unseen, removes the dot and
     * chains into it on the same overlay.
     */
    private void showContentDetailTutorial(String text) {
        if(TextUtils.isEmpty(contentDetailTutorialKey)){
            return;
        }

        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final ImageView indicatorDot = new ImageView(this);
        indicatorDot.setImageResource(R.drawable.circle_shape);

        indicatorDot.setLayoutParams(viewLayoutParams);
        Animation swipe = AnimationUtils.loadAnimation(this,
                R.anim.vertical_swipe_anim);

        String message = text;
        if (TextUtils.isEmpty(text)) {
            message = getResources().getString(R.string.contentdetail_tutorial_text);
        }
        final TutorialOverlayView overlay = createTutorialOverlay(message);

        int sidegap =  DeviceModelProvider.dpToPixels(this, 32.0f);

        final TextView textView = overlay.getTutorialText();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();

        params.setMargins(sidegap, 0, sidegap, -DeviceModelProvider.dpToPixels(this, 40.0f) );
        textView.setLayoutParams(params);

        Button dismissButton = overlay.getDismissBtn();

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) dismissButton.getLayoutParams();
        buttonParams.setMargins(0, DeviceModelProvider.dpToPixels(this, 104.0f), 0, 0);

        dismissButton.setLayoutParams(buttonParams);

        overlay.addSwipeIndicatorView(indicatorDot);
        overlay.setTutorialAnim(swipe);
        overlay.setAnimRepeatDelay(200);

        overlay.setDismissClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasSeenContentDetailTutorial = true;
                prefs.putBoolean(contentDetailTutorialKey, hasSeenContentDetailTutorial);
                if(!hasSeenWatchNowTutorial){
                    indicatorDot.clearAnimation();
                    overlay.removeView(indicatorDot);
                    // The watch-now tutorial follows as its first variant, with the fetched text
                    // or, on failure, the built-in one.
                    ClientString.getString(1387L, new Callback() {
                        public void onText(String text) {
                            showWatchNowTutorial(overlay, text, true);

                        }

                        public void failure() {

                            showWatchNowTutorial(overlay, null, true);
                        }

                        public void success(Object result) {
                            onText((String) result);
                        }
                    });
                }
            }
        });

        // bring forward the view
        showTutorialOverlay(overlay, 700);


    }
    // ==============================================================================================
    // Activity Lifecycle
    // ==============================================================================================


    // ==============================================================================================
    // On Scroll Changed And On Click Fade out
    // ==============================================================================================

    @Override
    public void onScrollChanged() {
        // The panel owns the scrim while sliding or expanded, so scrolling leaves it alone then.
        if (isPanelSliding || slidingPanel.isPanelExpanded()) {
            return;
        }
        // Scroll pixels divided by densityDpi, clamped to 0 to 1, e.g. 240 px at 480 dpi gives
        // 0.5, so the background gets alpha 127 and the scrim 127. Above 0.6 the background stops
        // changing, while the scrim reaches 255 once the scroll equals densityDpi.
        float scrollY = rootScrollView.getScrollY() / screenDensity;

        float offset = Math.max(0, Math.min(1, scrollY));

        if (offset <= .6f) {
            int alpha = (int) (255 * offset);
            int rgb = Color.argb(alpha, 24, 28, 31);
            rootScrollView.setBackgroundColor(rgb);
        }

        lastScrimAlpha = (int) (255 * offset);
        setScrimAlpha(lastScrimAlpha);
    }

    // ==============================================================================================
    // On Scroll Changed And On Click
    // ==============================================================================================
}

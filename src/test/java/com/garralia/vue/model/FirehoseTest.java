/*
 * Drives the filter form that FirehoseActivity shows for the form handle, against a backend
 * started before each test and stopped after it. setUp launches the activity with the handle as an
 * intent extra. It then runs the main looper until a view tagged "submit" exists, because the
 * panels appear only after the form data has arrived. Panels are found by tag through the content
 * view. The tests check the panel types, the genre panel toggling the "extras" panel, submit
 * finishing with RESULT_OK and a submission handle, and cancel giving RESULT_CANCELED.
 */
package com.garralia.vue.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garralia.vue.contentcatalog.activities.FirehoseActivity;
import com.garralia.vue.contentcatalog.btv.models.ListDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.FormSubmission;
import com.garralia.vue.contentcatalog.btv.models.firehose.RadioPanelView;
import com.garralia.vue.contentcatalog.btv.models.firehose.SubmitPanelView;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.SimpleVibeHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A filter form's panels, its visibility action, and submit through FirehoseActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirehoseTest {

    private static final String FORM_HANDLE = "{\"_tid\":14,\"Vibe\":{\"_tid\":18,\"Sid\":1033,\"Iid\":1},\"Vid\":147,\"Expand\":0}";

    private BackendServer backend;
    private FirehoseActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = DataTestSupport.startBackend();
        Intent intent = new Intent().putExtra(DataHandle.INTENT_KEY, FORM_HANDLE);
        ActivityController<FirehoseActivity> controller = Robolectric.buildActivity(FirehoseActivity.class, intent).setup();
        activity = controller.get();
        DataTestSupport.await(() -> activity.findViewById(android.R.id.content).findViewWithTag("submit") != null);
    }

    @After
    public void tearDown() {
        DataTestSupport.stopBackend(backend);
    }

    /**
     * Looks the panel up by tag under the content view, such as "genre", "extras" or "submit"; it
     * returns null while no view carries that tag.
     */
    private View panel(String nid) {
        return activity.findViewById(android.R.id.content).findViewWithTag(nid);
    }

    @Test
    public void panelsAreBuiltAndTheVisibilityActionTogglesItsTarget() {
        assertTrue(panel("genre") instanceof RadioPanelView);
        assertTrue(panel("submit") instanceof SubmitPanelView);
        assertEquals(View.GONE, panel("extras").getVisibility());

        // The first click shows the hidden panel and the second hides it again, so the action
        // toggles rather than only showing.
        panel("genre").performClick();
        assertEquals(View.VISIBLE, panel("extras").getVisibility());
        panel("genre").performClick();
        assertEquals(View.GONE, panel("extras").getVisibility());
    }

    private android.widget.RadioButton option(String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        panel("genre").findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the title. The cast fails if that view is not a
        // radio button, and get(0) throws when nothing matches.
        return (android.widget.RadioButton) found.get(0);
    }

    @Test
    public void submitReportsTheSubmissionHandleWhichExpandsToTheMatchingItems() {
        // Comedy then Drama: Drama alone shows checked.
        option("Comedy").performClick();
        option("Drama").performClick();
        assertTrue(option("Drama").isChecked());
        assertFalse(option("Comedy").isChecked());
        // "New only" is drawn as a check box in the submit panel.
        ViewGroup submitPanel = (ViewGroup) ((SubmitPanelView) panel("submit")).getmPanelRoot().getChildAt(0);
        ((CompoundButton) submitPanel.getChildAt(0)).setChecked(true);
        panel("submit").findViewById(com.garralia.vue.launcher.R.id.submitBtn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DataHandle submission = DataTestSupport.handle(shadowOf(activity).getResultIntent().getStringExtra(DataHandle.INTENT_KEY));
        FormSubmission root = (FormSubmission) ((ComplexVibeHandle) submission.getVibeHandle()).getRoot();
        // The selected radio button and the selected check boxes, the hidden panel's too.
        assertEquals("(genre:(drama))-(hd:(tb-true))-(new:(tb-true))", root.getCacheKey());
        // Expanding the returned submission handle against the backend must give a list of exactly
        // one item, the program with id 5001.
        DataTestSupport.Result<DataHandle> items = new DataTestSupport.Result<>();
        DataHandle.expandIfNecessary(submission, items);
        ListDM found = (ListDM) items.await().getFramePayload();
        assertEquals(1, found.getItems().size());
        assertEquals(5001L, ((SimpleVibeHandle) ((DataHandle) found.getItems().get(0)).getVibeHandle()).getItemId());
    }

    @Test
    public void cancelReportsNoResult() {
        // Cancel is pressed without touching the form, and only the result code is checked.
        panel("submit").findViewById(com.garralia.vue.launcher.R.id.cancelBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

package com.garralia.vue.contentcatalog.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garralia.vue.contentcatalog.btv.models.firehose.EventAction;
import com.garralia.vue.contentcatalog.btv.models.firehose.FirehoseFullViewDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.Form;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.contentcatalog.btv.models.firehose.Panel;
import com.garralia.vue.contentcatalog.btv.models.firehose.SubmitPanel;
import com.garralia.vue.contentcatalog.btv.models.firehose.SubmitPanelView;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.NodeVisibilityAction;
import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.VisibilityMode;
import com.garralia.vue.model.model.util.Callback;

/**
 * The filter form of a full ("firehose") view. It expands the handle of the "dataHandle" extra,
 * shows the criteria form's panels, and answers: submit gives RESULT_OK with the submission's
 * data handle under "dataHandle"; cancel gives RESULT_CANCELED. Nodes with a visibility action
 * show, hide or toggle their target node when clicked.
 */
public class FirehoseActivity extends Activity implements ResultListener {

    private LinearLayout mPanels;
    private Form mForm;
    private String mFormJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPanels = new LinearLayout(this);
        mPanels.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(mPanels);
        setContentView(scrollView);

        String handleJson = getIntent().getStringExtra(DataHandle.INTENT_KEY);
        DataHandle handle = handleJson == null ? null : AppContext.getInstance().getGson().fromJson(handleJson, DataHandle.class);
        DataHandle.expandIfNecessary(handle, new Callback<DataHandle>() {
            @Override
            public void success(DataHandle result) {
                if (result.getFramePayload() instanceof FirehoseFullViewDM) {
                    Form form = ((FirehoseFullViewDM) result.getFramePayload()).getForm();
                    if (form != null) {
                        mFormJson = AppContext.getInstance().getGson().toJson(form);
                        showForm(form);
                    }
                }
            }

            @Override
            public void failure() {
                finish();
            }
        });
    }

    private void showForm(final Form form) {
        form.retrieveAndApplyPrototype(new Callback<Node>() {
            @Override
            public void success(Node node) {
                mForm = form;
                mPanels.removeAllViews();
                addNodeViews(form);
            }
        });
    }

    private void addNodeViews(Node parent) {
        if (parent.getChildNodes() == null) {
            return;
        }
        for (DataModelBase child : parent.getChildNodes()) {
            View view = null;
            if (child instanceof SubmitPanel) {
                view = new SubmitPanelView(this, this, (SubmitPanel) child);
            } else if (child instanceof Panel) {
                view = ((Panel) child).getView(this);
            }
            if (view != null) {
                Node node = (Node) child;
                view.setTag(node.getId());
                if (Boolean.TRUE.equals(node.isHidden())) {
                    view.setVisibility(View.GONE);
                }
                NodeVisibilityAction action = getVisibilityAction(node);
                if (action != null) {
                    view.setOnClickListener(action.getClickListener(this));
                }
                mPanels.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private static NodeVisibilityAction getVisibilityAction(Node node) {
        if (node.getEventActions() != null) {
            for (EventAction eventAction : node.getEventActions()) {
                if (eventAction.getAction() instanceof NodeVisibilityAction) {
                    return (NodeVisibilityAction) eventAction.getAction();
                }
            }
        }
        return null;
    }

    /**
     * Puts the form back as it was loaded, dropping the choices made since.
     */
    public void restoreForm() {
        if (mFormJson != null) {
            showForm(AppContext.getInstance().getGson().fromJson(mFormJson, Form.class));
        }
    }

    @Override
    public void onBooleanResult(Boolean result) {
        if (Boolean.TRUE.equals(result) && mForm != null) {
            Intent data = new Intent();
            data.putExtra(DataHandle.INTENT_KEY, mForm.getSubmissionDataHandle().getBaseDataHandle());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A node visibility action was clicked: its target node is shown, hidden or toggled.
     */
    @Override
    public void onStringResult(String targetNid) {
        View target = mPanels.findViewWithTag(targetNid);
        if (target == null) {
            return;
        }
        VisibilityMode mode = VisibilityMode.Toggle;
        for (int i = 0; i < mPanels.getChildCount(); i++) {
            Object nid = mPanels.getChildAt(i).getTag();
            Node node = findNode(mForm, nid);
            NodeVisibilityAction action = node == null ? null : getVisibilityAction(node);
            if (action != null && targetNid.equals(action.getTargetNid()) && action.getVisibilityMode() != null) {
                mode = action.getVisibilityMode();
            }
        }
        boolean show = mode == VisibilityMode.Show || (mode == VisibilityMode.Toggle && target.getVisibility() != View.VISIBLE);
        target.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static Node findNode(Node parent, Object nid) {
        if (parent != null && parent.getChildNodes() != null && nid != null) {
            for (DataModelBase child : parent.getChildNodes()) {
                if (child instanceof Node && nid.equals(((Node) child).getId())) {
                    return (Node) child;
                }
            }
        }
        return null;
    }
}

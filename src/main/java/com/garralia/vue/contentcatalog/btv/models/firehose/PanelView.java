/*
 * A vertical LinearLayout that shows a FormElement: an optional header, then a view for each check
 * box child and for each nested panel child, recursing into the panels. Children of other types
 * are skipped here; RadioPanelView adds its radio group after this constructor runs.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

public class PanelView extends LinearLayout {
    private ResultListener mFirehoseHelper;
    private FormElement mPanel;
    private RadioGroup mRadioGroup;
    private TextView mTitle;

    public PanelView(Context context, ResultListener firehoseHelper, FormElement panel) {
        super(context);
        setOrientation(VERTICAL);

        mFirehoseHelper = firehoseHelper;
        mPanel = panel;

        // The header needs a label whose text model is present.
        if (mPanel.getLabel() != null) {
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TypefaceTextView textView =
                    new TypefaceTextView(getContext(), null, R.style.CollectionEditTitle);
            // The header gets a 60dp minimum height and 24dp side padding.
            int panelHeight = DeviceModelProvider.dpToPixels(context, 60.0F);
            int padding = DeviceModelProvider.dpToPixels(context, 24.0F);
            textView.setMinHeight(panelHeight);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextAppearance(
                    getContext(), com.garralia.vue.core.R.style.Typography_Header4);
            String labelText = mPanel.getLabel().getTextDM().getText();
            // The header is added only when the label text is non-empty and is not exactly
            // "Filter".
            if (!TextUtils.isEmpty(labelText) && !labelText.equals("Filter")) {
                textView.setText(mPanel.getLabel().getTextDM().getText());
                addView(textView, params);
            }
        }

        if (mPanel.getChildNodes() != null && !mPanel.getChildNodes().isEmpty()) {
            for (DataModelBase childNode : mPanel.getChildNodes()) {
                if (childNode.isOfType(TypeId.CheckBoxBom)) {
                    // The check box builds its own widget, so its listener keeps the model's
                    // selection in step.
                    addView(((CheckBox) childNode).getView(getContext()));
                } else if (childNode.isOfType(TypeId.PanelBom)) {
                    Panel panelNode = (Panel) childNode;
                    // Panel.getView goes through the factory and gives null for unsupported view
                    // contexts; in that case a plain PanelView is built. Views built by the
                    // factory get a null listener, while the fallback passes this view's listener
                    // on.
                    ViewGroup panelView = (ViewGroup) panelNode.getView(getContext());
                    if (panelView == null) {
                        panelView = new PanelView(getContext(), mFirehoseHelper, panelNode);
                    }
                    addView(panelView);
                }
            }
        }
    }
}

/*
 * A PanelView that adds one RadioGroup holding a widget for each RadioButton child and keeps the
 * models in step with the UI. A click first checks the button, and the group's listener then
 * clears every option; after that the click listener marks the clicked option. The net result is
 * that exactly one option is selected.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.core.R;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.ArrayList;

public class RadioPanelView extends PanelView {

    /**
     * Holds only the RadioButton children, in child order. getOptions and unselectAllOptions share
     * this list.
     */
    private final ArrayList<RadioButton> options = new ArrayList<>();

    public RadioPanelView(Context context, ResultListener firehoseHelper, FormElement panel) {
        super(context, firehoseHelper, panel);

        // The child list must be non-null here; the factory creates this view only for a panel
        // with at least one child.
        for (DataModelBase dataModelBase : panel.getChildNodes()) {
            if (dataModelBase.isOfType(TypeId.RadioButtonBom)) {
                options.add((RadioButton) dataModelBase);
            }
        }

        RadioGroup radioGroup = new RadioGroup(getContext());
        int minHeight = DeviceModelProvider.dpToPixels(context, 48.0F);
        int paddingSides = DeviceModelProvider.dpToPixels(context, 24.0F);
        int paddingLeft = DeviceModelProvider.dpToPixels(context, 20.0F);

        for (final RadioButton radioButton : options) {
            android.widget.RadioButton radioButtonView = new android.widget.RadioButton(getContext());
            radioButtonView.setText(radioButton.getTitle());
            radioButtonView.setTextAppearance(context, R.style.Typography_Body1_Regular);
            radioButtonView.setTextColor(ContextCompat.getColor(context, R.color.offwhite));
            // Each option has its own view id: the group tells its checked child by id.
            radioButtonView.setId(View.generateViewId());
            radioButtonView.setMinHeight(minHeight);
            radioButtonView.setPadding(paddingSides, 0, paddingSides, 0);

            // A compound button checks itself before calling its click listener, so this runs
            // after unselectAllOptions and the clicked option ends up selected.
            radioButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButton.setSelected(true);
                }
            });

            radioGroup.addView(radioButtonView);
            // The initial checked state is set while the group has no listener yet, so setting it
            // does not clear the models.
            radioButtonView.setChecked(Boolean.TRUE.equals(radioButton.getIsSelected()));
        }
        radioGroup.setPadding(paddingLeft, 0, 0, 0);
        // Every check change clears all model selections, and the click listener then selects the
        // clicked option.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                unselectAllOptions();
            }
        });
        addView(radioGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void unselectAllOptions() {
        for (RadioButton option : options) {
            option.setSelected(false);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RadioButton> getOptions() {
        return options;
    }

}

/*
 * A check box form input that is read from JSON through its Gson-annotated fields and keeps a
 * nullable selected flag and a label. getView builds an Android widget according to the view
 * context: a standard check box, a styled switch, or an empty View. Each widget gets a listener
 * from getListener that writes the checked state back into this model. Node.getChildSubmissions
 * includes the check box in a form submission only while that flag is TRUE.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.core.R;
import com.garralia.vue.core.util.DeviceModelProvider;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.SelectableItem;

public class CheckBox extends Input implements FormInputElement, SelectableItem {

    /**
     * Null means never set. getView shows null as unchecked, and child submissions skip null just
     * like false.
     */
    @Expose
    @SerializedName("IsSelected")
    private Boolean mIsSelected;

    @Expose
    @SerializedName("Label")
    private ButtonDM mLabel;

    public CheckBox() {
        super(TypeId.CheckBoxBom);
    }

    @Override
    public ButtonDM getLabel() {
        return mLabel;
    }

    /**
     * A new listener is built on every call. It copies the widget's checked state into
     * mIsSelected, so the model follows the UI without any extra wiring.
     */
    public CompoundButton.OnCheckedChangeListener getListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckBox.this.setSelected(b);
            }
        };
    }

    @Override
    public String getTitle() {
        // The title falls back to an empty string when the label or its text model is missing, so
        // views never receive null text.
        if (mLabel != null && mLabel.getTextDM() != null) {
            return mLabel.getTextDM().getText();
        }
        return "";
    }

    @Override
    public View getView(Context context) {
        if (ViewContext.CheckboxStandard == ViewContext.fromInt(getViewContext())) {
            android.widget.CheckBox checkBox = new android.widget.CheckBox(context);
            // Boolean.TRUE.equals shows a null flag as unchecked instead of failing on unboxing.
            checkBox.setChecked(Boolean.TRUE.equals(isSelected()));
            checkBox.setText(getTitle());
            checkBox.setOnCheckedChangeListener(getListener());
            return checkBox;
        } else if (ViewContext.CheckboxSlider == ViewContext.fromInt(getViewContext())) {
            Switch toggle = new Switch(context);
            toggle.setChecked(Boolean.TRUE.equals(isSelected()));
            toggle.setText(getTitle());
            toggle.setTextAppearance(context, R.style.Typography_Body1_Regular);
            toggle.setTextColor(ContextCompat.getColor(context, R.color.offwhite));
            // The switch gets a 48dp minimum height and 24dp side padding, converted to pixels for
            // this device.
            toggle.setMinHeight(DeviceModelProvider.dpToPixels(context, 48.0F));
            int paddingSides = DeviceModelProvider.dpToPixels(context, 24.0F);
            toggle.setPadding(paddingSides, 0, paddingSides, 0);
            toggle.setOnCheckedChangeListener(getListener());
            return toggle;
        }
        // Any other view context gets a blank View with no listener, so the selection cannot
        // change from the UI.
        return new View(context);
    }

    @Override
    public int getViewType() {
        // CHECKBOX is the first constant of InputTypes, so this returns 0; reordering that enum
        // changes the view type.
        return InputTypes.CHECKBOX.ordinal();
    }

    @Override
    public Boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(Boolean selected) {
        mIsSelected = selected;
    }
}

/*
 * One option of a radio group: an Input with a group id, a label and a nullable selected flag.
 * RadioPanelView builds its widget and keeps the flag in step. Node.getChildSubmissions sends the
 * option only while the flag is TRUE.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.SelectableItem;

public class RadioButton extends Input implements SelectableItem {

    @Expose
    @SerializedName("GroupId")
    private String mGroudId;

    @Expose
    @SerializedName("IsSelected")
    private Boolean mIsSelected;

    @Expose
    @SerializedName("Label")
    private ButtonDM mLabel;

    public RadioButton() {
        super(TypeId.RadioButtonBom);
    }

    public String getGroudId() {
        return mGroudId;
    }

    /**
     * Returns the same field as isSelected; RadioPanelView reads the initial checked state through
     * this getter.
     */
    public Boolean getIsSelected() {
        return mIsSelected;
    }

    public ButtonDM getLabel() {
        return mLabel;
    }

    @Override
    public String getTitle() {
        // The title falls back to an empty string when the label or its text model is missing.
        if (mLabel != null && mLabel.getTextDM() != null) {
            return mLabel.getTextDM().getText();
        }
        return "";
    }

    @Override
    public int getViewType() {
        // RADIO is the second constant of InputTypes, so this returns 1.
        return InputTypes.RADIO.ordinal();
    }

    @Override
    public Boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(Boolean selected) {
        mIsSelected = selected;
    }

    @Override
    public String toString() {
        return mLabel.getTextDM().getText();
    }
}

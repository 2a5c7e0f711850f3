/*
 * The base Node for form inputs, carrying a form id, a name and a Transformable value.
 * getInputSubmission packs the name and value into a new InputSubmission, which
 * Node.getChildSubmissions collects for Form. The submission holds the same value object, not a
 * copy made here.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

@SuppressWarnings("unused")
public class Input extends Node {

    @Expose
    @SerializedName("FormId")
    private String mFormId;

    @Expose
    @SerializedName("Name")
    private String mName;

    @Expose
    @SerializedName("Value")
    private Transformable mValue;

    public Input() {
        super(TypeId.InputBom);
    }

    /**
     * Used by subtypes such as CheckBox and RadioButton so that each one records its own type id.
     */
    public Input(TypeId typeId) {
        super(typeId);
    }

    public String getFormId() {
        return mFormId;
    }

    public InputSubmission getInputSubmission() {
        InputSubmission inputSubmission = new InputSubmission();
        inputSubmission.setName(getName());
        inputSubmission.setValue(getValue());
        return inputSubmission;
    }

    public String getName() {
        return mName;
    }

    public Transformable getValue() {
        return mValue;
    }

    public void setValue(Transformable value) {
        mValue = value;
    }

    /**
     * Ordinals serve as view types: CHECKBOX is 0 and RADIO is 1.
     */
    public enum InputTypes {
        CHECKBOX,
        RADIO
    }

}

/*
 * A Node that turns the current state of its child inputs into a DataHandle built from its submit
 * template.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

@SuppressWarnings("unused")
public class Form extends Node {

    @Expose
    @SerializedName("SubmitTemplate")
    private DataHandle mSubmitTemplate;

    public Form() {
        super(TypeId.FormBom);
    }

    /**
     * Panels are searched recursively, plain inputs are always taken, and radio buttons and check
     * boxes are taken only when selected. The root is set only when the new handle's vibe handle
     * is a ComplexVibeHandle; otherwise the handle is returned with no submissions attached.
     */
    public DataHandle getSubmissionDataHandle() {
        List<InputSubmission> inputSubmissions = getChildSubmissions();
        FormSubmission formSubmission = new FormSubmission();
        formSubmission.setInputSubmissions(inputSubmissions);
        DataHandle dataHandle = new DataHandle(mSubmitTemplate);
        if (dataHandle.getVibeHandle() instanceof ComplexVibeHandle) {
            ((ComplexVibeHandle) dataHandle.getVibeHandle()).setRoot(formSubmission);
        }
        return dataHandle;
    }
}

/*
 * The list of input submissions sent for a form, serialized under "Inputs". Its cache key joins
 * the non-empty keys of its inputs with dashes, so the same set of chosen inputs in the same order
 * gives the same key.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

@SuppressWarnings("unused")
public class FormSubmission extends Transformable {

    @Expose
    @SerializedName("Inputs")
    private List<InputSubmission> mInputSubmissions;

    public FormSubmission() {
        super(TypeId.FormSubmissionBom);
    }

    @Override
    public String getCacheKey() {
        // A null list and an empty list both give "". For example, inputs with keys "(a:1)", ""
        // and "(b:2)" give "(a:1)-(b:2)".
        if (mInputSubmissions != null) {
            StringBuilder cacheKeyBuilder = new StringBuilder();
            for (InputSubmission inputSubmission : mInputSubmissions) {
                String submissionCacheKey = inputSubmission.getCacheKey();
                if (!TextUtils.isEmpty(submissionCacheKey)) {
                    // The dash is added only after something has been written, so the key never
                    // starts with a dash. Empty keys are skipped, so two dashes never appear
                    // together.
                    if (cacheKeyBuilder.length() != 0) {
                        submissionCacheKey = String.format("-%s", submissionCacheKey);
                    }
                    cacheKeyBuilder.append(submissionCacheKey);
                }
            }
            return cacheKeyBuilder.toString();
        }
        return "";
    }

    public List<InputSubmission> getInputSubmissions() {
        return mInputSubmissions;
    }

    public void setInputSubmissions(List<InputSubmission> inputSubmissions) {
        mInputSubmissions = inputSubmissions;
    }
}

/*
 * Panel variant that carries optional Submit and Cancel button labels from the JSON keys
 * SubmitLabel and CancelLabel; a null label makes SubmitPanelView keep its layout's text.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

public class SubmitPanel extends Panel {

	@SerializedName("CancelLabel")
	@Expose
	private String mCancelLabel;

	@SerializedName("SubmitLabel")
	@Expose
	private String mSubmitLabel;

	public SubmitPanel() {
		super(TypeId.SubmitPanelBom);
	}

	public String getCancelLabel() {
		return mCancelLabel;
	}
	
	public String getSubmitLabel() {
		return mSubmitLabel;
	}
}

/*
 * Describes a visibility change for the node whose id is TargetNid, with the mode read from the
 * Mode key.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose.actions;

import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VisibilityMode;

public class NodeVisibilityAction extends Action {

	@Expose
	@SerializedName("TargetNid")
	private String mTargetNid;
	
	@Expose
	@SerializedName("Mode")
	private VisibilityMode mVisibilityMode;
	
	public NodeVisibilityAction() {
		super(TypeId.NodeVisibilityActionBom);
	}
	
	public String getTargetNid() {
		return mTargetNid;
	}

	public VisibilityMode getVisibilityMode() {
		return mVisibilityMode;
	}
	
	/**
	 * The returned listener passes only the target node id to the helper's onStringResult on each
	 * click; the mode is not sent, and the helper must be non-null when a click occurs.
	 */
	public OnClickListener getClickListener(final ResultListener listenerHelper) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listenerHelper.onStringResult(mTargetNid);
			}
		};
	}
}

/*
 * Carries an instruction to set a named property on the node with id TargetNid to a transformable
 * value, read from the JSON keys PropertyName, TargetNid and Value; each field stays null when its
 * key is absent.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose.actions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class SetPropertyAction extends Action {
	
	@Expose
	@SerializedName("PropertyName")
	private String mPropertyName;
	
	@Expose
	@SerializedName("TargetNid")
	private String mTargetNid;
	
	@Expose
	@SerializedName("Value")
	private Transformable mValue;
	
	public SetPropertyAction() {
		super(TypeId.SetPropertyActionBom);
	}
	
	public String getPropertyName() {
		return mPropertyName;
	}

	public String getTargetNid() {
		return mTargetNid;
	}

	public Transformable getValue() {
		return mValue;
	}
}

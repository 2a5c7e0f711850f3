/*
 * Groups nested actions read from the Actions key; entries are typed as DataModelBase so any model
 * subtype may appear, and the list is null if the key is absent.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose.actions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class ActionList extends Action {

	@Expose
	@SerializedName("Actions")
	private List<DataModelBase> mActions;

	public ActionList() {
		super(TypeId.ActionListBom);
	}

	public ActionList(TypeId typeId) {
		super(typeId);
	}
	
	public List<DataModelBase> getActions() {
		return mActions;
	}

}

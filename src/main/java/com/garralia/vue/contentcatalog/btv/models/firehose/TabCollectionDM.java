/*
 * Model for a set of tabs, filled from the Tabs JSON key; each tab is kept as a generic
 * DataModelBase, and the list is null when the key is missing.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class TabCollectionDM extends DataModelBase {
	
	@SerializedName(value="Tabs")
	@Expose
	private List<DataModelBase> mTabs;
	
	public TabCollectionDM() {
		super(TypeId.TabCollection);
	}
	
	public List<DataModelBase> getTabs() {
		return mTabs;
	}
	
}

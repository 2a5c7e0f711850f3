/*
 * Base model for actions, tagged ActionBom by default; subclasses pass their own TypeId instead.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose.actions;

import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

public class Action extends DataModelBase {

	public Action() {
		super(TypeId.ActionBom);
	}
	
	public Action(TypeId typeId) {
		super(typeId);
	}
}

/*
 * Node subclass with no fields of its own, built with the TemplateBom type id.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.btvresid.TypeId;

public class TemplateBom extends Node
{
	public TemplateBom()
	{
		super(TypeId.TemplateBom);
	}
}

/*
 * Gson-mapped node pairing a property name with a Transformable value, read from the Name and
 * Value JSON keys. It is built with the TemplatePropertyBom type id and only exposes the two
 * values through getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class TemplateProperty extends Node
{
	@SerializedName("Name")
	@Expose
	private String mName;
	
	@SerializedName("Value")
	@Expose
	private	Transformable mValue;
	
	public TemplateProperty()
	{
		super(TypeId.TemplatePropertyBom);
	}

	
	public String getName()
	{
		return mName;
	}
	
	public Transformable getValue()
	{
		return mValue;
	}
	
}

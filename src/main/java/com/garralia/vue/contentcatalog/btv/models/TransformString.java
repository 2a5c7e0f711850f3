/*
 * Transformable that wraps one string, read from the str JSON key, and builds its cache key from
 * that string.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class TransformString extends Transformable
{
	@SerializedName("str")
	@Expose
	private String mValue;
	
	public TransformString()
	{
		super(TypeId.TransformString);
	}
	
	/**
	 * Wraps a non-empty value in parentheses, e.g. "abc" gives "(abc)". TextUtils.isEmpty treats
	 * null and empty alike, so both give an empty string.
	 */
	@Override
	public String getCacheKey()
	{
		if (!TextUtils.isEmpty(mValue))
		{
			return String.format("(%s)", mValue);
		}
		else
		{
			return "";
		}
	}
	
	public String getValue()
	{
		return mValue;
	}
}

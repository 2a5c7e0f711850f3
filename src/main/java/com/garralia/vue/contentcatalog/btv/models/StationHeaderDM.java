/*
 * Header model built with the StationHeader type id; it adds tune info, read from the TuneInfo
 * JSON key, to what HeaderDM holds.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.HeaderDM;
import com.garralia.vue.model.model.btvresid.TypeId;

public class StationHeaderDM extends HeaderDM
{
	@SerializedName("TuneInfo")
	@Expose
	private TuneInfo mTuneInfo;

	public StationHeaderDM()
	{
		super(TypeId.StationHeader);
	}

	public TuneInfo getTuneInfo()
	{
		return mTuneInfo;
	}
}

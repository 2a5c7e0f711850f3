/*
 * Gson-mapped rating built with the SimpleRating type id: a title, a score with its maximum, and a
 * logo image handle. Score and maximum are boxed Doubles, so callers get null rather than zero
 * when the JSON leaves them out.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.btvresid.TypeId;

public class SimpleRatingDM extends DataModelBase
{
	@SerializedName("Title")
	@Expose
	private String mTitle;
	@SerializedName("Score")
	@Expose
	private Double mScore;
	@SerializedName("MaxScore")
	@Expose
	private Double mMaxScore;
	@SerializedName("LogoImage")
	@Expose
	private ImageHandle mLogoImage;

	public SimpleRatingDM()
	{
		super(TypeId.SimpleRating);
	}

	public ImageHandle getLogoImage()
	{
		return mLogoImage;
	}

	public Double getMaxScore()
	{
		return mMaxScore;
	}

	public Double getScore()
	{
		return mScore;
	}

	public String getTitle()
	{
		return mTitle;
	}
}

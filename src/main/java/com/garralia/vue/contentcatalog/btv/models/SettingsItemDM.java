/*
 * Gson-mapped single settings entry carrying a title, an image handle and two flags read from the
 * isRemovable and isReorderable JSON keys. The flags are primitive booleans, so a key missing from
 * the JSON leaves them false.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

public class SettingsItemDM extends DataModelBase
{
	@SerializedName("Title")
	@Expose
	private TextDM mTitle;
	@SerializedName("isRemovable")
	@Expose
	private boolean mIsRemovable;
	@SerializedName("isReorderable")
	@Expose
	private boolean mIsReorderable;
	@SerializedName("Image")
	@Expose
	private ImageHandle mImageProvider;

	/**
	 * The SettingsItem type id set here is what SettingsDM.getSettingsNames checks before casting
	 * an entry to this class.
	 */
	public SettingsItemDM()
	{
		super(TypeId.SettingsItem);
	}

	public ImageHandle getImageProvider()
	{
		return mImageProvider;
	}

	public TextDM getTitle()
	{
		return mTitle;
	}

	public boolean isRemovable()
	{
		return mIsRemovable;
	}

	public boolean isReorderable()
	{
		return mIsReorderable;
	}
}

/*
 * Gson-mapped collection of settings groups under one title, with lookups across the groups.
 * getSettingsForTitle scans the groups in order and returns the first whose title matches ignoring
 * case, or null. getTitlesForSettings lists each group's title in the same order.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;

import java.util.ArrayList;
import java.util.List;

public class SettingsCollectionDM extends DataModelBase
{
	@SerializedName("Title")
	@Expose
	private TextDM mTitle;

	@SerializedName("SettingsGroup")
	@Expose
	private List<SettingsDM> mSettingsDMs;

	public List<SettingsDM> getSettingsDMs()
	{
		return mSettingsDMs;
	}

	/**
	 * Requires mSettingsDMs to be non-null. Because equalsIgnoreCase returns false for null, a
	 * null title matches nothing and returns null.
	 */
	public SettingsDM getSettingsForTitle(String title)
	{
		for (SettingsDM aSettingsDM : mSettingsDMs)
		{
			if (aSettingsDM.getTitleText().equalsIgnoreCase(title))
			{
				return aSettingsDM;
			}
		}
		return null;
	}

	public String getTitleText()
	{
		return mTitle.getText();
	}

	public TextDM getTitleTextDM()
	{
		return mTitle;
	}

	public List<String> getTitlesForSettings()
	{
		List<String> titlesList = new ArrayList<>();
		for (SettingsDM settingsDM: mSettingsDMs)
		{
			titlesList.add(settingsDM.getTitleText());
		}

		return titlesList;
	}
}

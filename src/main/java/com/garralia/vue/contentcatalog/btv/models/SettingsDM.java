/*
 * Gson-mapped settings group built with the SettingsGroup type id: a title plus a mixed list of
 * setting entries. getSettingsNames turns those entries into display names by checking each
 * entry's type id before casting it.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.ArrayList;
import java.util.List;

public class SettingsDM extends DataModelBase
{
	@SerializedName("Title")
	@Expose
	private TextDM mTitle;

	@SerializedName("Settings")
	@Expose
	private List<DataModelBase> mSettings;

	public SettingsDM()
	{
		super(TypeId.SettingsGroup);
	}

	public List<DataModelBase> getSettingsList()
	{
		return mSettings;
	}

	/**
	 * Text entries contribute their text, and settings items contribute their title text when they
	 * have a title. Entries of any other type are skipped, so the result can be shorter than the
	 * list. Example: [Text "A", SettingsItem with no title, SettingsItem "B"] gives ["A", "B"].
	 */
	public List<String> getSettingsNames()
	{
		List<String> settingsNames = new ArrayList<>();
		for (DataModelBase dataModelBase : mSettings)
		{
			if (dataModelBase.isOfType(TypeId.Text))
			{
				TextDM textDM = (TextDM) dataModelBase;
				settingsNames.add(textDM.getText());
			}
			else if (dataModelBase.isOfType(TypeId.SettingsItem))
			{
				SettingsItemDM settingsItemDM = (SettingsItemDM) dataModelBase;
				TextDM textDM = settingsItemDM.getTitle();
				if (textDM != null)
				{
					settingsNames.add(textDM.getText());
				}
			}
		}
		return settingsNames;
	}

	public String getTitleText()
	{
		return mTitle.getText();
	}

	public TextDM getTitleTextDM()
	{
		return mTitle;
	}
}

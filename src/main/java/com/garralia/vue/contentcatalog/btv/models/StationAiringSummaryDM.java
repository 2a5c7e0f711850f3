/*
 * Gson-mapped summary of what a station is airing, shown as a clickable list item with a subtitle.
 * The display getters turn missing text and image fields into empty strings or the title. Two
 * click listeners build navigation intents through PivotHandlerUtil. The item listener uses this
 * item's own pivot handle and marks the intent with whether it came from the catalog. The station
 * listener uses the station button's pivot handle. The channel number comes from the tune info
 * when present, otherwise from the subtitle.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Intent;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.clickable.CallbackClickableItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.List;

public class StationAiringSummaryDM extends DataModelBase implements CallbackClickableItem, SubtitledItem
{
	@SerializedName("Title")
	@Expose
	private TextDM mTitle;
	@SerializedName("SubTitle")
	@Expose
	private TextDM mSubtitle;
	@SerializedName("StationImageHandle")
	@Expose
	private ImageHandle mStationImageHandle;
	@SerializedName("TuneInfo")
	@Expose
	private TuneInfo mTuneInfo;
	@SerializedName("PlayImageHandle")
	@Expose
	private ImageHandle mPlayImageHandle;
	@SerializedName("Badges")
	@Expose
	private List<ButtonDM> mBadges;
	@SerializedName("StationButton")
	@Expose
	private ButtonDM mStationButton;

	public StationAiringSummaryDM()
	{
		super(TypeId.StationAiringSummary);
	}

	public List<ButtonDM> getBadges()
	{
		return mBadges;
	}

	/**
	 * Tune info takes precedence over the subtitle. Example: subtitle "12 News" gives "12"; a
	 * subtitle with no space is returned whole; with neither field present, the result is null.
	 */
	public String getChannelNumber()
	{
		if (mTuneInfo != null)
		{
			return mTuneInfo.getChannelNumber();
		}
		else if (mSubtitle != null)
		{
			// the channel number is the subtitle text up to the first space
			String subTitleText = mSubtitle.getText();
			int spaceIndex = subTitleText.indexOf(" ");
			return spaceIndex < 0 ? subTitleText : subTitleText.substring(0, spaceIndex);
		}
		else
		{
			return null;
		}
	}

	@Override
	public View.OnClickListener getClickListener()
	{
		// The pivot handle is read when the click happens, not when the listener is created. A
		// null handle or a null intent makes the click do nothing.
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DataHandle pivotHandle = getPivotHandle();
				if (pivotHandle != null)
				{
					Intent intent = PivotHandlerUtil.getPivotIntent(view.getContext(), pivotHandle,
																  StationAiringSummaryDM.this, pivotHandle.getViewContext(), false);
					if (intent != null)
					{
						// Adds the isFromCatalog() flag from the base model as an extra on the
						// intent, so the started activity can read it under the IsFromCatalog key.
						intent.putExtra("IsFromCatalog", isFromCatalog());
						view.getContext().startActivity(intent);
					}
				}
			}
		};
	}

	@Override
	public void getClickListener(final ResultCallback2<View.OnClickListener> clickListenerCallback, String moduleName)
	{

	}

	@Override
	public String getId()
	{
		return null;
	}

	/**
	 * Uses the station image's alt text, falling back to the title, which is itself an empty
	 * string when there is no title.
	 */
	@Override
	public String getImageAltText()
	{
		if (mStationImageHandle == null || mStationImageHandle.getAltText() == null)
		{
			return getTitle();
		}
		return mStationImageHandle.getAltText();
	}

	/**
	 * Returns an empty string, not null, when no station image handle was parsed.
	 */
	@Override
	public String getImageUrl(final int requestWidth, final int requestHeight)
	{
		if (mStationImageHandle != null)
		{
			return mStationImageHandle.getImageUrl(getViewContext(), requestWidth, requestHeight);
		}

		return "";
	}

	@Override
	public void getImageUrl(ResultCallback2<String> imageBundleCallback, int requestWidth, int requestHeight)
	{
		imageBundleCallback.callback(getImageUrl(requestWidth, requestHeight));
	}

	@Override
	public long getItemType()
	{
		return getTypeId();
	}

	public ImageHandle getPlayImageHandle()
	{
		return mPlayImageHandle;
	}

	@Override
	public ProgramFormatPlayInfo getProgramFormatPlayInfo()
	{
		return null;
	}

	/**
	 * Unlike getClickListener, this navigates from the station button's pivot handle and adds no
	 * IsFromCatalog extra. mStationButton must be non-null by the time of the click.
	 */
	public View.OnClickListener getStationClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DataHandle pivotHandle = mStationButton.getPivotHandle();
				if (pivotHandle != null)
				{
					Intent intent = PivotHandlerUtil.getPivotIntent(view.getContext(), pivotHandle,
																  StationAiringSummaryDM.this, pivotHandle.getViewContext(), false);
					if (intent != null)
					{
						view.getContext().startActivity(intent);
					}
				}
			}
		};
	}

	public ImageHandle getStationImageHandle()
	{
		return mStationImageHandle;
	}

	@Override
	public String getSubtitle()
	{
		if (mSubtitle != null)
		{
			return mSubtitle.getText();
		}
		return "";
	}

	public TextDM getSubtitleDM()
	{
		return mSubtitle;
	}

	@Override
	public String getTitle()
	{
		if (mTitle != null)
		{
			return mTitle.getText();
		}
		return "";
	}

	public TextDM getTitleDM()
	{
		return mTitle;
	}

	public TuneInfo getTuneInfo()
	{
		return mTuneInfo;
	}

	@Override
	public String getUrl()
	{
		return null;
	}

	@Override
	public int getViewType()
	{
		return getViewContext();
	}

	@Override
	public Boolean isCastable()
	{
		return false;
	}

	@Override
	public void setUrl(String url)
	{

	}
}

/*
 * Gson-mapped model for one entry of a selection list, shown in list UI through the SourcesItem
 * interface. Gson fills the fields from the JSON keys, and the getters derive display values from
 * them. The title is the first text in the titles list. The image URL and alt text come from the
 * image summary, falling back to an empty string or the title. Castability depends on the play
 * info carrying Chromecast data. Each callback-style overload calls its plain counterpart and
 * passes the result straight to the callback.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.SourcesItem;

import java.util.List;

public class SelectionListItemDM extends DataModelBase implements SourcesItem
{
	@SerializedName("Titles")
	@Expose
	protected List<TextDM> mTitles;
	@SerializedName("Details")
	@Expose
	protected DataModelBase mDetails;
	@SerializedName("Image")
	@Expose
	protected ImageSummaryDM mImage;
	@SerializedName("ProgramFormatPlayInfo")
	@Expose
	protected ProgramFormatPlayInfo mProgramFormatPlayInfo;
	@SerializedName("PivotButton")
	@Expose
	protected ButtonDM mPivotButton;

	/**
	 * Gson builds the object through this no-arg constructor, so parsed items get the
	 * SelectionListItem type id; subclasses pass their own id through the other constructor.
	 */
	public SelectionListItemDM()
	{
		super(TypeId.SelectionListItem);
	}

	public SelectionListItemDM(TypeId typeId)
	{
		super(typeId);
	}

	/**
	 * Requires mPivotButton and its image summary to be present; the URL is sized for this item's
	 * view context at the requested width and height.
	 */
	@Override
	public String getButtonIconUrl(int width, int height)
	{
		ImageSummaryDM imageSummaryDM= mPivotButton.getImageSummary();
		return imageSummaryDM.getImageUrl(getViewContext(), width, height);
	}

	@Override
	public View.OnClickListener getClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		};
	}

	@Override
	public void getClickListener(ResultCallback2<View.OnClickListener> clickListenerCallback, String moduleTitle)
	{
		clickListenerCallback.callback(getClickListener());
	}

	public DataModelBase getDetails()
	{
		return mDetails;
	}

	@Override
	public DevicesManagerConnectionHelper getDevicesManagerServiceConnectionHelper()
	{
		return new DevicesManagerConnectionHelper();
	}

	@Override
	public String getId()
	{
		return null;
	}

	/**
	 * Falls back to the title when there is no image or the image has no alt text, so the result
	 * is the first title's text or an empty string.
	 */
	@Override
	public String getImageAltText()
	{
		if (mImage == null || mImage.getImageAltText() == null)
		{
			return getTitle();
		}
		return mImage.getImageAltText();
	}

	public ImageSummaryDM getImageSummary()
	{
		return mImage;
	}

	/**
	 * Returns an empty string rather than null when no image summary was parsed, so callers can
	 * pass the result to image loading without a null check.
	 */
	@Override
	public String getImageUrl(int width, int height)
	{
		if (getImageSummary() == null)
		{
			return "";
		}
		return getImageSummary().getImageUrl(getViewContext(), width, height);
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

	public ButtonDM getPivotButton()
	{
		return mPivotButton;
	}

	public ProgramFormatPlayInfo getProgramFormatPlayInfo()
	{
		return mProgramFormatPlayInfo;
	}

	@Override
	public String getTitle()
	{
		// Only the first title is used; a null or empty titles list yields an empty string.
		if (mTitles == null || mTitles.isEmpty())
		{
			return "";
		}
		return mTitles.get(0).getText();
	}

	public List<TextDM> getTitles()
	{
		return mTitles;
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

	/**
	 * True only when play info exists and carries Chromecast info; missing play info gives false
	 * rather than throwing.
	 */
	@Override
	public Boolean isCastable()
	{
		return getProgramFormatPlayInfo() != null && getProgramFormatPlayInfo().getChromecastInfo() != null;
	}

	@Override
	public void setUrl(String url)
	{
	}
}

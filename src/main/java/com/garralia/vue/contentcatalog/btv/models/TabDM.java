/*
 * Gson-mapped tab holding a title and a list of data handles, which it serves to a list UI.
 * getAdapter builds a TabbedModuleListAdapter from the handles on first use and stores it on the
 * object, so later calls return the same adapter. getContents expands the handles asynchronously
 * and returns only those whose data is a SimpleSummary or OttSummary type. Many other interface
 * members return null or empty values, or do nothing.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.adapters.TabbedModuleListAdapter;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.AdapterProvider;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class TabDM extends DataModelBase implements AdapterProvider, ModuleItem
{
	@SerializedName( "Title")
	@Expose
	private TextDM mTitle;

	@SerializedName( "Items")
	@Expose
	private List<DataHandle> mItems;

	/**
	 * Carries no Gson annotations, unlike the JSON fields. getAdapter creates it lazily and reuses
	 * it for the life of this object.
	 */
	private TabbedModuleListAdapter<SubtitledItem> mAdapter;

	public TabDM()
	{
		super(TypeId.Tab);
	}

	/**
	 * The context and item count from the first call are fixed in the cached adapter, and later
	 * calls ignore their context argument. The callback runs synchronously in both branches.
	 */
	@Override
	public void getAdapter(Context context, ResultCallback2<ListAdapter> adapterCallback)
	{
		if( mAdapter != null )
		{
			adapterCallback.callback( mAdapter );
		}
		else
		{
			// Sized with the current item count, e.g. 3 handles gives 3, and a null item list
			// gives 0.
			mAdapter = new TabbedModuleListAdapter<>(context, R.layout.tabbed_module_list_row, getContentSize());
			mAdapter.setTabsEnabled( true );
			mAdapter.setItems( mItems, isFromCatalog() );
			adapterCallback.callback( mAdapter );
		}
	}

	@Override
	public String getAspect()
	{
		return null;
	}

	@Override
	public void getButtonClickListener(ResultCallback2<View.OnClickListener> clickListenerCallback) {

	}

	@Override
	public void getButtonTitle(ResultCallback2<String> strCallback) {

	}

	@Override
	public View.OnClickListener getClickListener() {
		return null;
	}

	@Override
	public void getClickListener(ResultCallback2<View.OnClickListener> clickListenerCallback, String moduleName) {

	}

	/**
	 * A null item list counts as 0 rather than throwing.
	 */
	@Override
	public int getContentSize()
	{
		if( mItems == null )
		{
			return 0;
		}
		return mItems.size();
	}

	/**
	 * The callback is not called when the item list is null or empty, nor when expansion fails; it
	 * is called only from the success path.
	 */
	@Override
	public <T> void getContents(final ResultCallback2<List<T>> contentsCallback)
	{
		Log.i( "TABS DM", "GET CONTENTS" );
		if( mItems == null || mItems.isEmpty() )
		{

		}
		else
		{
			DataHandle.expandIfNecessary( mItems, new Callback<List<DataHandle>>()
			{
				@Override
				public void failure()
				{

				}

				@Override
				public void success(List<DataHandle> dataHandles)
				{
					// keep only simple and OTT summaries
					List<SimpleSummary> simpleSummaries = new ArrayList<>();
					for( DataHandle handle : dataHandles )
					{
						// Handles whose frame or data did not load are dropped instead of failing
						// the whole list.
						if( handle.getDataFrame() != null && handle.getDataFrame().getData() != null )
						{
							// Example: expanded handles holding a SimpleSummary, some other type,
							// and an OttSummary give a two-element list in that order. Data of
							// both types is cast to SimpleSummary, so OttSummary data must be a
							// SimpleSummary or the cast throws.
							if( TypeId.fromLong( handle.getDataFrame().getData().getTypeId() ) == TypeId.SimpleSummary
									|| TypeId.fromLong( handle.getDataFrame().getData().getTypeId() ) == TypeId.OttSummary )
							{
								simpleSummaries.add( (SimpleSummary) handle.getDataFrame().getData() );
							}
						}
					}
					// Unchecked cast: the caller's T must accept SimpleSummary elements.
					contentsCallback.callback((List<T>) simpleSummaries);
				}
			} );
		}
	}

	@Override
	public String getId()
	{
		return null;
	}

	@Override
	public String getImageAltText()
	{
		return getTitle();
	}

	@Override
	public String getImageUrl(int width, int height) {
		return null;
	}

	@Override
	public void getImageUrl(ResultCallback2<String> imageBundleCallback, int requestWidth, int requestHeight) {

	}

	@Override
	public long getItemType()
	{
		return getTypeId();
	}

	public List<DataHandle> getItems()
	{
		return mItems;
	}

	@Override
	public View.OnClickListener getPivotClickListener()
	{
		return null;
	}

	@Override
	public String getPivotText()
	{
		return "";
	}

	@Override
	public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
		return null;
	}

	@Override
	public String getTitle()
	{
		if( mTitle != null )
		{
			return mTitle.getText();
		}
		return "";
	}

	public TextDM getTitleDM()
	{
		return mTitle;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public View getView(Context context) {
		return null;
	}

	@Override
	public PagerAdapter getViewPagerAdapter(Context context) {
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

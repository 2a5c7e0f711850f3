/*
 * Gson-mapped container of tabs under a title, shown as a paged view rather than as a list.
 * getViewPagerAdapter lazily builds one TabbedModulePagerAdapter over the tabs and keeps it.
 * getViewType reports the ordinal of the TABS module type. mPrimaryItem holds the selected tab
 * index; it starts at 0 and is read and written through its accessors. The list-oriented members
 * getAdapter and getContents do nothing, and getContentSize reports 0.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.adapters.TabbedModulePagerAdapter;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.AdapterProvider;
import com.garralia.vue.model.model.ui.ModuleItem;

import java.util.List;

public class TabbedListSummaryDM extends DataModelBase implements AdapterProvider, ModuleItem
{
	@SerializedName("Tabs")
	@Expose
	private List<TabDM> mTabs;

	@SerializedName("Title")
	@Expose
	private TextDM mTitle;


	/**
	 * Index of the selected tab. It is not bound to any JSON key and starts at 0, the first tab.
	 * setPrimaryItem stores whatever it is given, so callers keep it within the tabs list.
	 */
	private int mPrimaryItem = 0;

	public TabbedListSummaryDM()
	{
		super(TypeId.TabbedListSummary);
	}

	@Override
	public void getAdapter(Context context, ResultCallback2<ListAdapter> adapterCallback) {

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

	@Override
	public int getContentSize()
	{
		return 0;
	}

	@Override
	public <T> void getContents(ResultCallback2<List<T>> contentsCallback)
	{
		if( mTabs == null || mTabs.isEmpty() )
		{
		}
		else
		{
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

	@Override
	public View.OnClickListener getPivotClickListener()
	{
		return null;
	}

	@Override
	public String getPivotText()
	{
		return null;
	}

	public int getPrimaryItem()
	{
		return mPrimaryItem;
	}

	@Override
	public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
		return null;
	}

	public List<TabDM> getTabs()
	{
		return mTabs;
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

	/**
	 * Cached pager adapter, created on the first getViewPagerAdapter call that finds a tabs list.
	 */
	private TabbedModulePagerAdapter tabbedModulePagerAdapter = null;

	/**
	 * Returns null without caching while mTabs is null, so a later call can still build the
	 * adapter. Once the adapter is built, the same instance is returned and the context passed to
	 * later calls is ignored. The adapter receives this object along with the tabs.
	 */
	@Override
	public PagerAdapter getViewPagerAdapter(Context context)
	{
		if( tabbedModulePagerAdapter == null )
		{
			if( mTabs == null )
			{
				return null;
			}
			tabbedModulePagerAdapter = new TabbedModulePagerAdapter( this, context, mTabs );
		}
		return tabbedModulePagerAdapter;
	}

	@Override
	public int getViewType()
	{
		// Uses the ordinal of the TABS constant from the screen model's ModuleItem enum. The name
		// is fully qualified because the ModuleItem interface imported here has the same simple
		// name.
		return com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem.TYPE.TABS.ordinal();
	}

	@Override
	public Boolean isCastable()
	{
		return false;
	}

	public void setPrimaryItem(int item)
	{
		mPrimaryItem = item;
	}

	@Override
	public void setUrl(String url)
	{

	}
}

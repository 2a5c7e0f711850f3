/*
 * Base for Gson-mapped model objects carrying a view context, a pivot handle with its link id, an
 * image-pivot suppression flag and metadata. equals and hashCode build on Transformable's and add
 * these fields except metadata and the catalog flag. The copy constructor carries over the same
 * four compared fields. getLocalCacheKey joins them into one string.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;

import java.util.List;

public abstract class DataModelBase extends Transformable {

    public static final String IS_FROM_CATALOG = "IsFromCatalog";
    
    @SerializedName("Vid")
    @Expose
    protected int mViewContext;

    @Expose
    @SerializedName("PivotDataLinkId")
    protected int mPivotDataLinkId;

    @SerializedName("Pivot")
    @Expose
    protected DataHandle mPivotHandle;

    @Expose
    @SerializedName("Metadata")
    protected List<Metadata> metadata;

    @SerializedName("SuppressImagePivot")
    @Expose
    protected Boolean mSuppressImagePivot;
    
    protected boolean mIsFromCatalog = false;

    protected DataModelBase() {
    }

    public DataModelBase(TypeId typeId) {
        super(typeId);
    }

    protected DataModelBase(TypeId typeId, DataModelBase dataModelBase) {
        super(typeId);
        if (dataModelBase != null) {
            mPivotHandle = dataModelBase.getPivotHandle();
            mPivotDataLinkId = dataModelBase.getPivotDataLinkId();
            mViewContext = dataModelBase.getViewContext();
            mSuppressImagePivot = dataModelBase.getSuppressImagePivot();
        }
    }
    
    

	@Override
	public boolean equals(Object o) {
        if (!(o instanceof DataModelBase)) return false;
        DataModelBase dataModelBase = (DataModelBase) o;
		return super.equals(o) &&
				mViewContext == dataModelBase.mViewContext &&
				mPivotDataLinkId == dataModelBase.mPivotDataLinkId &&
				mSuppressImagePivot == dataModelBase.mSuppressImagePivot &&
                (mPivotHandle == null ? dataModelBase.mPivotHandle == null
                        : mPivotHandle.equals(dataModelBase.mPivotHandle));
	}
	
	@Override
	public int hashCode() {
        int hash = super.hashCode();
        // Same (hash * 33) ^ field step as DataHandle uses; a null flag or pivot contributes 0.
        hash = (hash << 5) + hash ^ mViewContext;
        hash = (hash << 5) + hash ^ mPivotDataLinkId;
        hash = (hash << 5) + hash ^ (mSuppressImagePivot == null ? 0 : mSuppressImagePivot.hashCode());
        hash = (hash << 5) + hash ^ (mPivotHandle == null ? 0 : mPivotHandle.hashCode());
		return hash;
	}
    
    @Override
    public String getCacheKey() {
        return "";
    }

	public DataHandle getPivotHandle() {
        return mPivotHandle;
    }

    public int getPivotDataLinkId() {
        return mPivotDataLinkId;
    }

    public int getViewContext() {
        return mViewContext;
    }

    public Boolean getSuppressImagePivot() {
        return mSuppressImagePivot;
    }

    /**
     * Plain concatenation with no separators. E.g. no pivot, link id 12, view context 3 and a null
     * flag give "123null".
     */
    public String getLocalCacheKey() {
        StringBuilder sb = new StringBuilder();

        if (mPivotHandle != null) {
            sb.append(mPivotHandle.getCacheKey());
        }

        sb.append(mPivotDataLinkId);
        sb.append(mViewContext);
        sb.append(mSuppressImagePivot);

        return sb.toString();
    }

    /*
     * Classes can override to validate that the passed in viewContext
     * is valid given the type of object
     */
    public boolean hasViewContext(ViewContext viewContext) {
        // A null argument never matches.
        return viewContext != null && mViewContext == viewContext.getValue();
    }

    public List<Metadata> getMetadata() {
        return metadata;
    }

    public Boolean isFromCatalog() {
        return mIsFromCatalog;
    }
    
    public void setIsFromCatalog(boolean isFromCatalog) {
        mIsFromCatalog = isFromCatalog;
    }
}

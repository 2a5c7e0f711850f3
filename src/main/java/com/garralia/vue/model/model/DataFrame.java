/*
 * Transformable that wraps one data model together with the dependency names and expiry value that
 * Gson reads from Data, Dependencies and Expires.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Represents a Data Frame: a data model together with its dependencies and expiration time.
 */
public class DataFrame extends Transformable
{
    @Expose
    @SerializedName("Data")
    protected DataModelBase mData;
    @Expose
    @SerializedName("Dependencies")
    protected List<String> mDependencies;
    @Expose
    @SerializedName("Expires")
    protected long mExpires;

    public DataFrame()
    {
        super(TypeId.DataFrame);
    }

    /**
     * Sets only the data; dependencies stay null and the expiry stays 0.
     */
    public DataFrame(DataModelBase data)
    {
        this();

        mData = data;
    }

    /**
     * Always empty, so a ComplexVibeHandle rooted at a DataFrame gets an empty root part, as in
     * (cvh--[...]).
     */
    @Override
    public String getCacheKey()
    {
        return "";
    }

    public DataModelBase getData()
    {
        return mData;
    }

    public List<String> getDependencies()
    {
        return mDependencies;
    }

    public long getExpirationTime()
    {
        return mExpires;
    }
}

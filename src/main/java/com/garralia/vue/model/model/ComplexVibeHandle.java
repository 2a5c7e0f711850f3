/*
 * Equality and hashing add the root and the transforms to the base handle's own checks, and the
 * cache key is built from the root's key followed by each transform's key in list order.
 */
package com.garralia.vue.model.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

/**
 * Represents a VibeHandle whose data is derived by applying a list of transforms to a root
 * Transformable.
 */
public class ComplexVibeHandle extends VibeHandle
{
    @Expose
    @SerializedName("Root")
    protected Transformable mRoot;
    @Expose
    @SerializedName("Transforms")
    protected List<TransformHandle> mTransforms;

    public ComplexVibeHandle()
    {
        super(TypeId.ComplexVibeHandle);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ComplexVibeHandle that = (ComplexVibeHandle) o;

        // Two null roots count as equal, while one null and one set root do not; transforms are
        // compared the same way, with list order included.
        if (mRoot != null || that.mRoot != null)
        {
            if (mRoot == null || !mRoot.equals(that.mRoot))
            {
                return false;
            }
        }
        if (mTransforms != null || that.mTransforms != null)
        {
            if (mTransforms == null || !mTransforms.equals(that.mTransforms))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The key has the form (cvh-ROOT-[T1T2...]), with transform keys joined without a separator; a
     * root key "r" and transform keys "a" and "b" give "(cvh-r-[ab])". A null root leaves the root
     * part empty, while a root whose key is null is formatted as "null".
     */
    @Override
    public String getCacheKey()
    {
        String transformDefs = "";
        if (mTransforms != null)
        {
            for (TransformHandle transform : mTransforms)
            {
                transformDefs = transformDefs + transform.getCacheKey();
            }
        }

        String rootCacheKey = "";
        if(mRoot != null){
            rootCacheKey = mRoot.getCacheKey();
        }

        if (rootCacheKey == null) {
            Log.d("ComplexVibeHandle", "Debug");
        }

        return String.format("(cvh-%s-[%s])", rootCacheKey, transformDefs);
    }

    public Transformable getRoot()
    {
        return mRoot;
    }

    public List<TransformHandle> getTransforms()
    {
        return mTransforms;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Each step computes result*33 XOR the part's hash, with null parts counting as 0, so
        // handles that are equal under equals also hash alike.
        result = ((result << 5) + result) ^ (mRoot == null ? 0 : mRoot.hashCode());
        result = ((result << 5) + result) ^ (mTransforms == null ? 0 : mTransforms.hashCode());
        return result;
    }

    public void setRoot(Transformable root)
    {
        mRoot = root;
    }

    public void setTransforms(List<TransformHandle> transforms)
    {
        mTransforms = transforms;
    }
}

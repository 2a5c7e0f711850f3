/*
 * Mutable Gson-bound record of one pin change: a parent index, a child index, a float sequence
 * number and a pinned flag, each with a getter and a setter.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PinModInfo {
    @SerializedName("ChildIndex")
    @Expose
    private int mChildIndex;

    @SerializedName("ParentIndex")
    @Expose
    private int mParentIndex;

    @SerializedName("SequenceNum")
    @Expose
    private float mSequenceNum;

    @SerializedName("IsPinned")
    @Expose
    private boolean mIsPinned;

    /**
     * Leaves both indexes and the sequence number at 0 and the flag false until they are set.
     */
    public PinModInfo() {
    }

    /**
     * Takes the parent index before the child index, the reverse of the order the fields are
     * declared in.
     */
    public PinModInfo(int parentIndex, int childIndex, float sequenceNum, boolean isPinned) {
        mParentIndex = parentIndex;
        mChildIndex = childIndex;
        mSequenceNum = sequenceNum;
        mIsPinned = isPinned;
    }

    public int getChildIndex() {
        return mChildIndex;
    }

    public int getParentIndex() {
        return mParentIndex;
    }

    public float getSequenceNum() {
        return mSequenceNum;
    }

    public boolean isPinned() {
        return mIsPinned;
    }

    public void setChildIndex(int childIndex) {
        mChildIndex = childIndex;
    }

    public void setParentIndex(int parentIndex) {
        mParentIndex = parentIndex;
    }

    public void setPinned(boolean pinned) {
        mIsPinned = pinned;
    }

    public void setSequenceNum(float sequenceNum) {
        mSequenceNum = sequenceNum;
    }
}

/*
 * Gson-mapped node that points to another node by target nid, with one child index, a set of child
 * indices, a prototype name and a flag for whether the reference is followed; the getters return
 * the fields unchanged.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.model.model.btvresid.TypeId;

public class NodeReferenceBom extends Node {

    @Expose @SerializedName("ChildIndices")
    private int[] mChildIndices;
    @Expose @SerializedName("FollowReference")
    private boolean mFollowReference;
    @Expose @SerializedName("PrototypeName")
    private String mPrototypeName;
    @Expose @SerializedName("TargetNid")
    private String mTargetNid;
    /**
     * A primitive, so it stays 0 when the key is absent, just as the follow flag stays false.
     */
    @Expose @SerializedName("ChildIndex")
    private int mChildIndex;

    public NodeReferenceBom() {
        super(TypeId.NodeReferenceBom);
    }

    public int getChildIndex() {
        return mChildIndex;
    }

    public int[] getChildIndices() {
        // The array itself is returned, so callers share it with this node.
        return mChildIndices;
    }

    public String getPrototypeName() {
        return mPrototypeName;
    }

    public String getTargetNid() {
        return mTargetNid;
    }

    public boolean isFollowReference() {
        return mFollowReference;
    }

}

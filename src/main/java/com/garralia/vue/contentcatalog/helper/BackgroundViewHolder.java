/*
 * Base RecyclerView holder that lets adapters set an item's background either from a drawable
 * resource or from a color resource.
 */
package com.garralia.vue.contentcatalog.helper;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BackgroundViewHolder extends RecyclerView.ViewHolder {

    public BackgroundViewHolder(View itemView) {
        super(itemView);
    }


    public void setItemBackgroundRes(int resId) {
        itemView.setBackgroundResource(resId);
    }

    /**
     * colorId must be a color resource id; it is resolved against the item's own context, so a raw
     * ARGB value here fails the resource lookup.
     */
    public void setItemBackgroundColor(int colorId) {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorId));
    }
}

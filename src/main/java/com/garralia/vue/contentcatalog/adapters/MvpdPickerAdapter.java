package com.garralia.vue.contentcatalog.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garralia.vue.contentcatalog.models.MvpdItem;

import java.util.ArrayList;

/**
 * The TV providers of the picker, one text row each, filtered by the start of a name or of any
 * word in it.
 */
public class MvpdPickerAdapter extends ArrayAdapter<MvpdItem> {

    public MvpdPickerAdapter(Context context, int layoutResId, ArrayList<MvpdItem> items) {
        super(context, layoutResId, items);
    }
}

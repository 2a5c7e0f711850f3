/*
 * Displayable module row with an aspect, a content size, and pivot text plus its listener. Its
 * button title and listener are supplied through callbacks, and it builds its own Android view.
 */
package com.garralia.vue.model.model.ui;

import android.content.Context;
import android.view.View;

import com.garralia.vue.core.util.ResultCallback2;

import java.util.List;

public interface ModuleItem extends DisplayableItem {

    /**
     * Redeclared from DisplayableItem with the same signature.
     */
    @Override
    int getViewType();

    String getAspect();

    int getContentSize();

    String getPivotText();

    View.OnClickListener getPivotClickListener();

    void getButtonTitle(ResultCallback2<String> result);

    void getButtonClickListener(ResultCallback2<View.OnClickListener> result);

    View getView(Context context);

    <T> void getContents(ResultCallback2<List<T>> result);
}

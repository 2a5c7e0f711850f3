/*
 * Starts an activity for a model. A non-empty URL opens as an ACTION_VIEW intent; otherwise the
 * model's pivot handle is turned into an intent by PivotHandlerUtil. With neither, nothing starts.
 */
package com.garralia.vue.model.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.AppContext;

/**
 * Navigation from a model: to its URL when it has one, else to the page its pivot handle opens.
 */
public class ViDApi
{
    public static void navigateToUrl(DataModelBase model, String url, boolean fromCatalog)
    {
        Context context = AppContext.getInstance().getContext();
        Intent intent = null;
        // The URL takes precedence whenever it is non-empty, and then the pivot handle is not
        // read.
        if (!TextUtils.isEmpty(url))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        else if (model.getPivotHandle() != null)
        {
            intent = PivotHandlerUtil.getPivotIntent(context, model.getPivotHandle(), model,
                    model.getPivotHandle().getViewContext(), fromCatalog);
        }
        if (intent != null)
        {
            // The context comes from AppContext rather than from an activity, and Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

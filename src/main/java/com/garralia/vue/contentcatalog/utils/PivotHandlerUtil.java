package com.garralia.vue.contentcatalog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ui.TitledItem;

/**
 * Builds the intents that open the screen a tapped model links to ("pivots" to).
 */
public final class PivotHandlerUtil {

    private PivotHandlerUtil() {
    }

    public static Intent getPivotIntent(Context context, DataHandle pivotHandle, DataModelBase source, int viewContext) {
        return getPivotIntent(context, pivotHandle, source, viewContext, false);
    }

    /**
     * The detail page for the pivot handle, shown in the given view context and titled with the
     * tapped model's title. Null without a handle. From a detail page the intent carries the in-app
     * action, so that Back there returns to the page the pivot started from.
     */
    public static Intent getPivotIntent(Context context, DataHandle pivotHandle, DataModelBase source, int viewContext,
                                        boolean fromCatalog) {
        if (pivotHandle == null) {
            return null;
        }
        DataHandle handle = new DataHandle(pivotHandle);
        handle.setViewContext(viewContext);
        String title = source instanceof TitledItem ? ((TitledItem) source).getTitle() : null;
        Intent intent = DetailedContentActivity.createIntent(context, handle.getBaseDataHandle(), title);
        intent.putExtra(DataModelBase.IS_FROM_CATALOG, fromCatalog);
        if (context instanceof DetailedContentActivity) {
            intent.setAction("is_from_detailed_activity");
        }
        return intent;
    }

    /**
     * Opens the page a button of a flow (such as a manual) leads to.
     */
    public static void booksFlowHandler(Context context, ButtonDM button, boolean fromCatalog) {
        DataHandle pivotHandle = button.getPivotHandle();
        if (pivotHandle != null) {
            Intent intent = getPivotIntent(context, pivotHandle, button, pivotHandle.getViewContext(), fromCatalog);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

/*
 * Image summary that builds its own network image view and handles clicks in one of two ways. With
 * a device manager helper and play info that is not live TV, a click adds the program to a queue
 * through AddToQueueUtil, and the view stays unclickable until the result returns. Otherwise the
 * click opens the intent built for the pivot handle. The helper comes only from
 * setDevicesManagerServiceConnectionHelper, so until that is called every click takes the pivot
 * path.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem;
import com.garralia.vue.contentcatalog.utils.AddToQueueUtil;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.widget.WidthNetworkImageView;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

public class ImageSummary extends ImageSummaryDM {
    protected DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper;

    public View getModuleView(Context context) {
        WidthNetworkImageView imageView = (WidthNetworkImageView) LayoutInflater.from(context).inflate(R.layout.image_network, null);
        // A freshly inflated view has not been laid out, so its width is usually 0; the size is
        // then derived from the screen: 20% of its width, and 30% of that for the height, so 1080
        // px gives 216 × 64.
        if (imageView.getWidth() == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int width = (int) (screenWidth * .2);
            int height = (int) (width * .3);
            imageView.setImageUrl(getImageUrl(width, height), AppContext.getInstance().getImageLoader());
        } else {
            // Once the view has a size, the image is requested at exactly that size.
            imageView.setImageUrl(getImageUrl(imageView.getWidth(), imageView.getHeight()), AppContext.getInstance().getImageLoader());
        }
        return imageView;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ProgramFormatPlayInfo playInfo = getProgramFormatPlayInfo();

                // Any one of the three conditions (no helper, no play info, live TV) sends the
                // click to the pivot path instead of the queue.
                final boolean skipAddToQueue = null == devicesManagerServiceConnectionHelper || null == playInfo || playInfo.getProgramFormatTypeId() == AbstractContentPartner.CONTENT_PARTNER_TMS_LIVE_TV;

                if (skipAddToQueue) {
                    // Without a pivot handle, the click only logs an error.
                    if (null == mPivotHandle) {
                        Log.e("Null value", "mPivotHandle or getPivotHandle() in ImageSummary.getClickListener");
                        return;
                    }

                    // isFromCatalog() is unboxed here, so setIsFromCatalog must have been called
                    // before the click, or the null Boolean throws.
                    final Intent intent = PivotHandlerUtil.getPivotIntent(v.getContext(), getPivotHandle(), ImageSummary.this, getPivotHandle().getViewContext(), isFromCatalog().booleanValue());

                    // When no intent can be built for the pivot, the click does nothing.
                    if (null != intent) {
                        v.getContext().startActivity(intent);
                    }

                    return;
                }

                // Blocks further taps while the queue request is pending, so one program is not
                // queued repeatedly.
                v.setClickable(false);

                AddToQueueUtil.addToQueue(v.getContext(), playInfo, devicesManagerServiceConnectionHelper, new ResultCallback2<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        if (!value) { }

                        // The view becomes clickable again whatever the outcome.
                        v.setClickable(true);
                    }
                });
            }
        };
    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> onClickListenerResultCallback, String playInfo) {
        // The string argument is ignored; the same listener as the no-argument getClickListener is
        // delivered at once.
        onClickListenerResultCallback.callback(getClickListener());
    }

    public void setDevicesManagerServiceConnectionHelper(DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper) {
        this.devicesManagerServiceConnectionHelper = devicesManagerServiceConnectionHelper;
    }

    @Override
    public int getViewType() {
        // Always rendered as the single-promo module type.
        return ModuleItem.TYPE.PROMO_SINGULAR.ordinal();
    }
}

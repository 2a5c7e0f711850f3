/*
 * Builds an Android popup menu from the deserialized "Options" list and reacts to taps on its
 * entries. getOverflowMenu adds a menu item for each option whose data is a Button, using the
 * option's list index as the item's order. The listener from getOnClickListener maps a tapped item
 * back to its option through that order. The button's pivot handle then picks the action: add to
 * queue, show an indicator toast after expanding a data request, or start a pivot intent. The menu
 * and the listener must come from the same object so that orders match indices in mOptions.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.firehose.DataNode;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.Action;
import com.garralia.vue.contentcatalog.utils.AddToQueueUtil;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.util.Callback;

import java.util.List;

public class OverflowMenuBom extends Node {

    /**
     * Filled by Gson from "Options". Entries that are not Buttons get no menu item but still keep
     * their index, so the orders of later items skip over them.
     */
    @Expose
    @SerializedName("Options")
    private List<DataNode> mOptions;

    public OverflowMenuBom(){
        super(TypeId.OverflowMenuBom);
    }

    /**
     * Same listener, but add-to-queue gets no dialog listener.
     */
    public PopupMenu.OnMenuItemClickListener getOnClickListener(final Context ctx){
        return getOnClickListener(ctx, null);
    }

    public PopupMenu.OnMenuItemClickListener getOnClickListener(final Context ctx, final ContextUtils.DialogListener dialogSurfacer ){
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // getOrder() is the list index set in getOverflowMenu. For options [Text, ButtonA,
                // ButtonB] the items have orders 1 and 2, so tapping ButtonB reads
                // mOptions.get(2).
                DataNode op = mOptions.get(item.getOrder());


                if(op.getData() != null && op.getData().isOfType(TypeId.Button) ){
                    ButtonDM buttonDM = (ButtonDM) op.getData();
                    DataHandle dataHandle = buttonDM.getPivotHandle();
                    if(dataHandle != null) {
                        // Both queue and action branches use only the first event action, and act
                        // only when it is a DataRequestActionBom.
                        if (ViewContext.fromInt(dataHandle.getViewContext()) == ViewContext.AddToQueue) {
                            Action action = (Action) op.getEventActions().get(0).getAction();
                            TypeId requestType = TypeId.fromLong(action.getTypeId());
                            if(requestType == TypeId.DataRequestActionBom) {
                                DataHandle handle = ((DataRequestActionBom) action).getDataHandle();
                                AddToQueueUtil.addToQueue(handle, ctx, null, dialogSurfacer);
                            }
                        } else if (ViewContext.fromInt(dataHandle.getViewContext()) == ViewContext.Action){
                            Action action = (Action) op.getEventActions().get(0).getAction();
                            TypeId requestType = TypeId.fromLong(action.getTypeId());
                            if(requestType == TypeId.DataRequestActionBom) {
                                DataHandle handle = ((DataRequestActionBom) action).getDataHandle();
                                // The handle is expanded before its data frame is read. On success
                                // the data is cast to IndicatorActionBom and its indicator to
                                // TextDM for the toast text; failure shows nothing.
                                DataHandle.expandIfNecessary(handle, new Callback<DataHandle>() {
                                    @Override
                                    public void success(DataHandle handle) {
                                        IndicatorActionBom indicatorActionBom = (IndicatorActionBom) handle.getDataFrame().getData();
                                        Toast.makeText(ctx,((TextDM)indicatorActionBom.getIndicator()).getText(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void failure() {

                                    }
                                });
                            }
                        } else {
                            // Any other view context becomes a pivot intent, and a null intent
                            // starts nothing.
                            Intent intent = PivotHandlerUtil.getPivotIntent(ctx, dataHandle, buttonDM, dataHandle.getViewContext());
                            if (intent != null) {
                                ctx.startActivity(intent);
                            }
                        }
                    }
                }
                // Every tap, even on a non-button option, counts as handled.
                return true;
            }
        };
    }

    public List<DataNode> getOptions(){
        return mOptions;
    }

    public PopupMenu getOverflowMenu(Context ctx, View anchor){
        PopupMenu popupMenu =  new PopupMenu(ctx, anchor);

        if(mOptions == null || mOptions.isEmpty())
            return popupMenu;

        Menu menu =  popupMenu.getMenu();
        // The index i becomes the item's order, which is the link the click listener depends on.
        for (int i =0; i < mOptions.size(); i++)
            if(mOptions.get(i).getData() != null && mOptions.get(i).getData().isOfType(TypeId.Button)){
                String text = "";
                ButtonDM buttonDM = (ButtonDM) mOptions.get(i).getData();
                if(buttonDM.getTextDM() == null){
                    text = "";
                }else {
                    text = buttonDM.getTextDM().getText();
                }
                // All items share one id, so only their order tells them apart. The text is ""
                // when the button has no TextDM.
                menu.add(Menu.NONE, R.id.menu_add_to_playlist, i, text);
            }

        return popupMenu;
    }
}

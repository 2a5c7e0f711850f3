package com.garralia.vue.model.model;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.contentcatalog.btv.models.EventData;
import com.garralia.vue.contentcatalog.btv.models.firehose.EventAction;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.ClientAction;
import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.MobileAppLauncher;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.contentcatalog.utils.AddToQueueUtil;
import com.garralia.vue.core.events.EndCastLoadingAnimationEvent;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VibeScope;

public class SimpleSummary extends SimpleSummaryDM {

    protected DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper;

    private int appDialogPageNumber = 0;

    public SimpleSummary() {
    }

    public SimpleSummary(TypeId typeId) {
        super(typeId);
    }


    /**
     * Builds the card click listener: event actions take precedence, otherwise the play info is cast
     * or the pivot is opened.
     */
    @Override
    public View.OnClickListener getClickListener() {
        View.OnClickListener onClickListener = null;

        // if there's a eventactions associated with this summary, then paya attention to it.
        if(eventActions != null && eventActions.size() > 0){
            // Event-action path: the last qualifying ShowManual handle and the last
            // LaunchMobileApp handle are kept, then acted on after the loop.
            onClickListener = view -> {
                SimpleVibeHandle mobileAppHandle = null;
                DataHandle manualHandle = null;
                // Blocks repeat taps while the actions run. The view is made clickable again after
                // the manual expansion completes or once the other paths have run.
                view.setClickable(false);
                for (EventAction eventAction : eventActions) {
                    ClientAction clientAction = (ClientAction) eventAction.getAction();
                    // if it has a clientAction, we should handle it over anything else.
                    if (clientAction != null) {
                        // If the action is ShowManual and the max occurrences for that action haven't been reached, keep the manual handle.
                        if (clientAction.getEventActionId() == ClientAction.ClientEventAction.ShowManual.getValue() &&
                                clientAction.isOfType(TypeId.ClientActionBom)) {

                            EventData showManualData = eventAction.getData();
                            if( showManualData != null ) {
                                // Counts how often this manual was shown, stored in preferences
                                // under the event data key and starting at 0. With max occurrences
                                // 2, the first two clicks keep the handle and the third does not.
                                int showManualOccurances = AppContext.getInstance().getPreferences().getInt(showManualData.getKey(), 0);
                                if (showManualOccurances < showManualData.getMaxOccurrences()) {
                                    manualHandle = (DataHandle) clientAction.getData();
                                    AppContext.getInstance().getPreferences().putInt(showManualData.getKey(), showManualOccurances + 1);
                                }
                            }
                        }
                        // if the clientAction event type is "LaunchMobileApp", and is of type SimpleVibeHandle, keep a reference to it
                        if (clientAction.getEventActionId() == ClientAction.ClientEventAction.LaunchMobileApp.getValue() &&
                                clientAction.getData().isOfType(TypeId.SimpleVibeHandle)) {
                            mobileAppHandle = (SimpleVibeHandle) clientAction.getData();
                        }
                    }

                }
                // If manualHandle was found, then expand it and show it. otherwise do whatever.
                if (manualHandle != null) {
                    // Copied to a final local so the expansion callback can use it.
                    final SimpleVibeHandle launchHandle = mobileAppHandle;
                    DataHandle.expandIfNecessary(manualHandle, (resultDataModel, wasExpanded) -> {
                        if (resultDataModel != null) {
                            if (resultDataModel instanceof ButtonDM) {
                                PivotHandlerUtil.booksFlowHandler(view.getContext(), ((ButtonDM) resultDataModel), true);
                            }
                        }
                        if(launchHandle != null){
                            // if both a MobileAppHandle and ShowManual ClientActions were found, launch the mobile app.
                            if(launchHandle.isOfScope(VibeScope.MobileApp)){
                                MobileAppLauncher.launch(launchHandle.getItemId(), view);
                            }
                        }
                        view.setClickable(true);
                    });
                } else {
                    if(mobileAppHandle != null){
                        if(mobileAppHandle.isOfScope(VibeScope.MobileApp)){
                            MobileAppLauncher.launch(mobileAppHandle.getItemId(), view);
                        }
                        view.setClickable(true);
                    }else {
                        view.setClickable(true);
                    }
                }
            };
        }else{
            // Casts when a device helper and play info exist. Otherwise it opens the pivot.
            onClickListener = view -> {
                ProgramFormatPlayInfo pgmPlay = getProgramFormatPlayInfo();
                // program format type 52 is opened through the pivot instead of being cast
                if (devicesManagerServiceConnectionHelper != null && pgmPlay != null && pgmPlay.getProgramFormatTypeId() != AbstractContentPartner.CONTENT_PARTNER_TMS_LIVE_TV) {
                    // Blocks repeat taps until the add-to-queue callback runs.
                    view.setClickable(false);

                    AddToQueueUtil.addToQueue(view.getContext(),
                            pgmPlay,
                            devicesManagerServiceConnectionHelper,
                            success -> {
                                    Logger.getInstance().withTag("RemoteAnimation").message("SimpleSummary.EndCastLoadingAnimationEvent").log();
                                    // Ends the cast loading animation and re-enables the view
                                    // whatever the success flag is.
                                    AppContext.getInstance().getEventBus().post(new EndCastLoadingAnimationEvent());
                                    view.setClickable(true);
                                });
                } else {
                    // Without a pivot handle there is nothing to open, so the click only logs.
                    if(this.mPivotHandle == null){
                        Log.e("Null value", "mPivotHandle or getPivotHandle() in SimpleSummary.getClickListener");
                        return;
                    }

                    Intent intent = PivotHandlerUtil.getPivotIntent(view.getContext(),mPivotHandle, this, mPivotHandle.getViewContext(), isFromCatalog());
                    // A null intent is skipped without an error.
                    if(intent != null){
                        view.getContext().startActivity(intent);
                    }
                }
            };
        }

        return onClickListener;
    }

    /**
     * wraps getClickListener and calls the callback right away for subclass overrides of SimpleSummary
     */
    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback, String itemLocationTag) {
        callback.callback(getClickListener());
    }

    /**
     * Default Pivot ClickListener is the regular cardclick listener
     */
    @Override
    public View.OnClickListener getPivotClickListener() {
        return getClickListener();
    }

    /**
     * Without a helper, a summary with no event actions never casts and always opens the pivot.
     */
    public void setDevicesManagerServiceConnectionHelper(DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper) {
        this.devicesManagerServiceConnectionHelper = devicesManagerServiceConnectionHelper;
    }
}

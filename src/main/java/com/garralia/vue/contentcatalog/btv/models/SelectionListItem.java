/*
 * Concrete selection list item tagged SelectionListItem. It holds a device manager connection
 * helper that callers set, and getPlayInfo passes through the inherited play info. Its click
 * listener does nothing.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.view.View;

import com.garralia.vue.devicecontrol.DevicesManagerConnectionHelper;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.btvresid.TypeId;

public class SelectionListItem extends SelectionListItemDM {

    /**
     * Stays null until setDevicesManagerServiceConnectionHelper is called, and the overriding
     * getter returns it as is.
     */
    private DevicesManagerConnectionHelper devicesManagerServiceConnectionHelper;

    public SelectionListItem(){
        super(TypeId.SelectionListItem);
    }

    @Override
    public View.OnClickListener getClickListener() {
        // A new listener each call, and a tap has no effect.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public DevicesManagerConnectionHelper getDevicesManagerServiceConnectionHelper() {
        return devicesManagerServiceConnectionHelper;
    }

    public ProgramFormatPlayInfo getPlayInfo() {
        return getProgramFormatPlayInfo();
    }

    public void setDevicesManagerServiceConnectionHelper(DevicesManagerConnectionHelper helper) {
        devicesManagerServiceConnectionHelper = helper;
    }

}

package com.garralia.vue.devicecontrol.models.settingmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A device settings reply: STATUS and the ITEMS it answers with. Every dynamic GET and PUT comes
 * back as one (a speaker's battery reply among them, hence the name).
 */
public class BatteryState {

    @Expose
    @SerializedName("STATUS")
    private StatusInfo status;

    @Expose
    @SerializedName("ITEMS")
    private BaseSetting[] items;

    private boolean markedEmpty;

    public StatusInfo getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status != null && status.isSuccess();
    }

    public boolean hasItems() {
        return items != null && items.length > 0;
    }

    public BaseSetting[] getItems() {
        return items;
    }

    /**
     * @return the item whose CNAME is the given name (ignoring case), or null
     */
    public BaseSetting getItem(String cname) {
        if (items != null && cname != null) {
            for (BaseSetting item : items) {
                if (item != null && cname.equalsIgnoreCase(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Marks a reply that stands for "nothing there" rather than a device answer. */
    public void markEmpty() {
        markedEmpty = true;
    }

    /** True when marked empty, or when the reply carried neither STATUS nor ITEMS. */
    public boolean isEmpty() {
        return markedEmpty || (status == null && items == null);
    }

    /** The items of a full (static, then dynamic) read. */
    public BaseSetting[] getFullDataForSettings() {
        return items;
    }

    /**
     * @return the value of the first item (a number for a level, a text for a state), or null
     */
    public Serializable getStepValue() {
        if (!hasItems()) {
            return null;
        }
        BaseSetting first = items[0];
        if (first instanceof ValueSetting && ((ValueSetting) first).getValue() != null) {
            return ((ValueSetting) first).getValue();
        } else if (first instanceof StringSetting) {
            return ((StringSetting) first).getValue();
        } else if (first instanceof ListSetting) {
            return ((ListSetting) first).getValue();
        }
        return null;
    }
}

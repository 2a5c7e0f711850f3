/*
 * Credit role summary that Gson fills, pairing a role text with the list of people credited in it.
 * The constructor tags instances with the credit-role-summary type id. Both getters return the
 * parsed objects as stored, or null when their keys were absent.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.List;

public class CreditRoleSummaryDM extends DataModelBase {

    @SerializedName("People")
    @Expose
    private List<TextDM> mPeople;

    @SerializedName("Role")
    @Expose
    private TextDM mRole;

    public CreditRoleSummaryDM() {
        super(TypeId.CreditRoleSummary);

    }

    public List<TextDM> getPeople() {
        return mPeople;
    }

    public TextDM getRole() {
        return mRole;
    }
}

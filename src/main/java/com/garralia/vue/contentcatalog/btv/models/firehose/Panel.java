/*
 * A Node that acts as a labelled section of a form. Its view comes from PanelViewFactory, which
 * picks the layout from the view context.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.model.model.btvresid.TypeId;

@SuppressWarnings("unused")
public class Panel extends Node implements FormElement {

    @Expose
    @SerializedName("Label")
    private ButtonDM mLabel;

    public Panel() {
        super(TypeId.PanelBom);
    }

    /**
     * Lets subtypes such as a submit panel keep their own type id.
     */
    public Panel(TypeId typeId) {
        super(typeId);
    }

    @Override
    public ButtonDM getLabel() {
        return mLabel;
    }

    @Override
    public View getView(Context context) {
        // This can return null for view contexts other than DropDownList and Default.
        return PanelViewFactory.createViewFromPanel(context, this);
    }
}

package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.view.View;

import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.model.model.DataModelBase;

import java.util.List;

/**
 * The contract for form parts that expose child models, an optional label and an Android view for
 * a context. PanelView builds its layout through this interface.
 */
public interface FormElement {

    List<DataModelBase> getChildNodes();

    ButtonDM getLabel();

    View getView(Context context);

}

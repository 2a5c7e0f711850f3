/*
 * Chooses the view class for a Panel from its view context.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.view.ViewGroup;

import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.ViewContext;

public class PanelViewFactory {

    /**
     * Returns a ViewGroup or null; Panel.getView passes the result straight through.
     */
    static ViewGroup createViewFromPanel(Context context, Panel panel) {
        if (ViewContext.fromInt(panel.getViewContext()) == ViewContext.DropDownList) {
            return new SpinnerPanelView(context, null, panel);
        } else if (ViewContext.fromInt(panel.getViewContext()) == ViewContext.Default) {
            // Reads the first child, if any, to choose between a radio group and a plain panel.
            if (panel.getChildNodes() == null || panel.getChildNodes().isEmpty()) {
                return new PanelView(context, null, panel);
            }
            // Only the first child decides the layout. For example, children [RadioButton,
            // CheckBox] give a RadioPanelView, while [CheckBox, RadioButton] give a PanelView.
            DataModelBase dataModel = panel.getChildNodes().get(0);
            switch (TypeId.fromLong(dataModel.getTypeId())) {
                case RadioButtonBom:
                    return new RadioPanelView(context, null, panel);
            }
            return new PanelView(context, null, panel);
        } else {
            // Every other view context returns null, which PanelView handles by building a plain
            // PanelView.
            return null;
        }
    }
}

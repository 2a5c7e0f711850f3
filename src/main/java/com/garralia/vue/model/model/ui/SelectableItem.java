/*
 * Row with a view type, a title and a boxed Boolean selected state.
 */
package com.garralia.vue.model.model.ui;

public interface SelectableItem {

    public int getViewType();
    String getTitle();
    public Boolean isSelected();

}

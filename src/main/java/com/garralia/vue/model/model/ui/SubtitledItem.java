/*
 * Displayable item that adds a subtitle string.
 */
package com.garralia.vue.model.model.ui;

public interface SubtitledItem extends DisplayableItem {

    String getSubtitle();

}

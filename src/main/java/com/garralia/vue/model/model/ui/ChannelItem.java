/*
 * Channel entry that is comparable to T and gives its number as a string.
 */
package com.garralia.vue.model.model.ui;

public interface ChannelItem<T> extends Comparable<T> {

    String getNumber();
}

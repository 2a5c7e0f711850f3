package com.garralia.vue.model.model.ui;

/**
 * A base interface for any item to include a url property. Any item with a url should implement this
 * interface.
 */
public interface BaseItem {

    String getId();

    String getUrl();

    /**
     * The url can be replaced after construction, so a value read from getUrl may go stale.
     */
    void setUrl(String url);
}

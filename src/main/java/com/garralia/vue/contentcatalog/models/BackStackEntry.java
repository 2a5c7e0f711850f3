/*
 * Holds what is needed to reopen a detail page: its data handle, its title, the catalog flag and
 * the intent action. All four are fixed at construction and read back through getters.
 */
package com.garralia.vue.contentcatalog.models;

/**
 * One shown detail page: the intent extras and action needed to show it again.
 */
public class BackStackEntry {

    private final String dataHandle;
    private final String title;
    private final boolean isFromCatalog;
    private final String action;

    public BackStackEntry(String dataHandle, String title, boolean isFromCatalog, String action) {
        this.dataHandle = dataHandle;
        this.title = title;
        this.isFromCatalog = isFromCatalog;
        this.action = action;
    }

    public String getDataHandle() {
        return dataHandle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFromCatalog() {
        return isFromCatalog;
    }

    public String getAction() {
        return action;
    }
}

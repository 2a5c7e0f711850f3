package com.garralia.vue.contentcatalog.screen.model.gson;

/**
 * The kinds of module a screen lays out; a module's view type is the ordinal of its kind.
 */
public class ModuleItem {

    public enum TYPE {
        BLANK_STATE,
        BLANK_STATE_OVERLAY,
        LIST,
        PROMO_SINGULAR,
        TABS,
        TITLED_TWO_COLUMN_LIST,
        TWO_PANE
    }
}

package com.garralia.vue.core.item;

/**
 * An item that may have been opened from the catalog, which changes where its pivot leads.
 */
public interface CatalogItem extends Item {
    Boolean isFromCatalog();

    void setIsFromCatalog(boolean isFromCatalog);
}

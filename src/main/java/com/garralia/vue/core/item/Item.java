package com.garralia.vue.core.item;

import com.garralia.vue.core.image.ImageProvider;

/**
 * An item the app shows: every item can give its image at a size.
 */
public interface Item extends ImageProvider {
}

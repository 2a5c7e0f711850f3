package com.garralia.vue.core.content;

import com.garralia.vue.core.image.ImageProvider;

/**
 * A piece of content with an image.
 */
public interface ContentItem extends ImageProvider {
}

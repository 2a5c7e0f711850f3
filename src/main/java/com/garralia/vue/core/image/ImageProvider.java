package com.garralia.vue.core.image;

/**
 * Supplies the URL of its image at a given size.
 */
public interface ImageProvider {
    String getImageUrl(int maxHeight, int maxWidth);
}

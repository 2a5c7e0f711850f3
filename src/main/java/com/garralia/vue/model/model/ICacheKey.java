/*
 * Contract for objects that supply a string cache key.
 */
package com.garralia.vue.model.model;

public interface ICacheKey{

    String getCacheKey();

}

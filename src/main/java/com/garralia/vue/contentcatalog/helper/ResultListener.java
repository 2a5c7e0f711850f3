/*
 * Callback receiving either a Boolean or a String result; both are reference types, so null can
 * arrive.
 */
package com.garralia.vue.contentcatalog.helper;

public interface ResultListener
{
    void onBooleanResult(Boolean result);

    void onStringResult(String result);
}

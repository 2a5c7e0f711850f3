/*
 * Declares an empty class with no fields or methods.
 */
package com.garralia.vue.contentcatalog.btv.models;

public class TemplateDataHandle
{
}

package com.garralia.vue.contentcatalog.btv.models.firehose;

/**
 * A subtype of FormElement that adds no members; CheckBox implements it.
 */
public interface FormInputElement extends FormElement {
}

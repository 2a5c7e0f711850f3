/*
 * Base class for models tagged with a numeric type id, read from the JSON key _tid, with an
 * optional raw JSON string kept alongside. Equality and hashing use only the type id. Subclasses
 * that add fields, such as SimpleVibeHandle, call super.equals and super.hashCode and then combine
 * in their own fields.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Transformable implements ICacheKey {
  @Expose @SerializedName("_tid") protected long mTypeId;
  protected String mJsonString;
  
  public Transformable() {}
  
  public Transformable(TypeId typeId) {
    mTypeId = typeId.getValue();
  }
  
  public static void recursivelyGetExposedFields(List<Field> exposedFields, Class<? extends Transformable> t) {
    for (Field f : t.getDeclaredFields()) {
      if (f.getAnnotation(Expose.class) != null)
        exposedFields.add(f);
    }
    if ((t.getSuperclass() != null) && Transformable.class.isAssignableFrom(t.getSuperclass())) {
      // The isAssignableFrom check above guarantees that this cast holds.
      Class<? extends Transformable> nextClass = (Class<? extends Transformable>)t.getSuperclass();
      recursivelyGetExposedFields(exposedFields, nextClass);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (o instanceof Transformable) {
      Transformable t = (Transformable)o;
      return mTypeId == t.mTypeId;
    }
    return false;
  }

  public String getJsonString() {
    return mJsonString;
  }

  public long getTypeId() {
    return mTypeId;
  }

  @Override
  public int hashCode() {
    // XOR with 0 leaves the value unchanged; the long is then truncated to int.
    return (int)(0 ^ mTypeId);
  }

  public boolean isOfType(TypeId typeId) {
    // A null type id never matches.
    return (typeId != null && (mTypeId == typeId.getValue()));
  }

  public void setJsonString(String str) {
    mJsonString = str;
  }

  public void setTypeId(long typeId) {
    mTypeId = typeId;
  }
}

/*
 * Identifies a transform by an instance id, a transform id and a parameter string, any of which
 * may be null, and uses its text form as its cache key. equals and hashCode treat a null field as
 * matching only null, so equal handles hash alike.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransformHandle implements ICacheKey {
  @Expose @SerializedName("InstanceId") protected Integer mInstanceId;
  @Expose @SerializedName("Id") protected Integer mTransformId;
  @Expose @SerializedName("Params") protected String mParams;

  @Override
  public boolean equals(Object rhs) {
    if (rhs != null && rhs instanceof TransformHandle) {
      TransformHandle trs = (TransformHandle)rhs;
      return ((mInstanceId == null) ? (trs.mInstanceId == null) : mInstanceId.equals(trs.mInstanceId)) &&
          ((mTransformId == null) ? (trs.mTransformId == null) : mTransformId.equals(trs.mTransformId)) &&
          ((mParams == null) ? (trs.mParams == null) : mParams.equals(trs.mParams));
    }
    return false;
  }

  @Override public String getCacheKey() {
    return toString();
  }

  public Integer getInstanceId() {
    return mInstanceId;
  }

  public String getParams() {
    return mParams;
  }

  public Integer getTransformId() {
    return mTransformId;
  }

  @Override
  public int hashCode() {
    // XOR with 0 leaves the value unchanged, and each later step multiplies by 33 before mixing in
    // the next field. For example, ids 1 and 2 with null params give 33, then 33^2 = 35, then
    // 35*33 = 1155.
    int result = ((mInstanceId == null) ? 0 : mInstanceId.hashCode()) ^ 0;
    result += (result << 5);
    result ^= ((mTransformId == null) ? 0 : mTransformId.hashCode());
    result += (result << 5);
    result ^= ((mParams == null) ? 0 : mParams.hashCode());
    return result;
  }

  /**
   * Changing the params changes equals, hashCode and the cache key, so do not change them while
   * the handle is a map key.
   */
  public void setParams(String params) {
    mParams = params;
  }

  @Override
  public String toString() {
    // Null fields print as the text null, for example "(th-1:2:null)".
    return "(th-" + mInstanceId + ":" + mTransformId + ":" + mParams + ")";
  }
}

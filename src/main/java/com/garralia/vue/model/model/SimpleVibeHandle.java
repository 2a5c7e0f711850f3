/*
 * A vibe handle that names an item by a scope id and an item id, read from the JSON keys Sid and
 * Iid. Equality, the hash and the cache key all come from these two ids plus the base class, so
 * handles for the same scope and item compare equal and share one cache entry.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VibeScope;

public class SimpleVibeHandle extends VibeHandle {
  @Expose @SerializedName("Sid") protected long mScopeId;
  @Expose @SerializedName("Iid") protected long mItemId;

  public SimpleVibeHandle() {
    super(TypeId.SimpleVibeHandle);
  }

  /**
   * Both arguments are unboxed into long fields, so passing null throws NullPointerException.
   */
  public SimpleVibeHandle(Long scopeId, Long itemId) {
    this();
    mScopeId = scopeId;
    mItemId = itemId;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    if (!super.equals(other)) return false;

    SimpleVibeHandle otherSVH = (SimpleVibeHandle) other;

    if (mItemId != otherSVH.mItemId) return false;
    if (mScopeId != otherSVH.mScopeId) return false;

    return true;
  }

  @Override
  public String getCacheKey() {
    // For example, scope 3 and item 42 give "(svh-3:42)".
    return String.format("(svh-%d:%d)",
        mScopeId,
        mItemId
    );
  }

  public long getItemId() {
    return mItemId;
  }

  public long getScopeId() {
    return mScopeId;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each step multiplies the running hash by 33, XORs in one id as a long, adds the prior hash,
    // then truncates to int. Equal ids therefore give equal hashes, as equals requires.
    result = (int) (((result + (result << 5)) ^ mScopeId) + result);
    result = (int) (((result + (result << 5)) ^ mItemId) + result);
    return result;
  }

  public boolean isOfScope(VibeScope scopeToCheckAgainst) {
    // A null scope never matches.
    return ((scopeToCheckAgainst != null) && (mScopeId == scopeToCheckAgainst.getValue()));
  }

  public void setItemId(Long itemId) {
    mItemId = itemId;
  }
}

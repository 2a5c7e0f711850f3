package com.garralia.vue.model.model;

import com.garralia.vue.model.model.btvresid.TypeId;

/**
 * Base for simple and complex vibe handles. For a complex handle, the scope is taken from its
 * root.
 */
public abstract class VibeHandle extends Transformable implements ICacheKey {

    /**
     * Default ctor
     */
    public VibeHandle() {
    } // end ctor

    /**
     * @param typeId The TypeId for this handle.
     */
    public VibeHandle(TypeId typeId) {
        super(typeId);
    } // end ctor

    /**
     * @param transformable a vibe handle or complex vibe handle
     * @return a vibe scope id or -1 if not found
     */
    public static long getVibeScope(final Transformable transformable) {
        // Null, or any type other than the two vibe handle types, yields -1. Complex handles
        // recurse through getRoot, so nested complex roots are followed down to a simple handle.
        if (transformable != null) {
            if (transformable.isOfType(TypeId.ComplexVibeHandle)) {
                return getVibeScope(ComplexVibeHandle.class.cast(transformable).getRoot());
            } else if (transformable.isOfType(TypeId.SimpleVibeHandle)) {
                return SimpleVibeHandle.class.cast(transformable).getScopeId();
            }
        }
        return -1;
    }

    /**
     * Get either this object, as a SimpleVibeHandle, or a SimpleVibeHandle based on the ComplexVibeHandle root.
     *
     * @return Either this object, as a SimpleVibeHandle, or a SimpleVibeHandle based on the ComplexVibeHandle root, or null if it's not a SimpleVibeHandle.
     */
    public SimpleVibeHandle getSimpleVibeHandleFromVibeHandle() {

        // Check if this is actually a ComplexVibeHandle
        ComplexVibeHandle complexVibeHandle = null;
        // Only one level of root is unwrapped here, unlike getVibeScope. A complex handle whose
        // root is missing or not simple falls through to the check below.
        if (this instanceof ComplexVibeHandle) {

            // Cast to complex vibe handle
            complexVibeHandle = (ComplexVibeHandle) this;

            // Check if the root is a SimpleVibeHandle
            if (complexVibeHandle.getRoot() != null && complexVibeHandle.getRoot() instanceof SimpleVibeHandle) {

                // Get the root object
                return (SimpleVibeHandle) complexVibeHandle.getRoot();
            }
        }

        // Check to see if this is just a SimpleVibeHandle
        SimpleVibeHandle simpleVibeHandle = null;
        if (this instanceof SimpleVibeHandle) {

            // Cast to simple vibe handle.
            simpleVibeHandle = (SimpleVibeHandle) this;
        }

        return simpleVibeHandle;
    } // end getSimpleVibeHandleFromVibeHandle
} // end class VibeHandle

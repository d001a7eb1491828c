package com.melnevan.beam.utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A WeakReference that defines value equality through the underlying reference.
 *
 * @param <T> Type.
 */
public final class EquatableWeakRef<T> extends WeakReference<T> {

    /**
     * Construct an equatable weak reference to an object.
     *
     * @param referent Object to store as a weak reference.
     */
    public EquatableWeakRef(T referent) {
        super(referent);
    }

    /**
     * Indicates whether another object is equal to this one.
     *
     * @param o Object to compare against.
     * @return True if the object is equal, false if the object is not.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        // Any Reference subclass is accepted, and only the referents are compared.
        if (!(o instanceof Reference)) {
            return false;
        }

        final Reference that = (Reference) o;
        return JavaUtil.objectsEqual(get(), that.get());
    }

    /**
     * Generates a hash code for this object, consistent with `equals()`.
     *
     * @return Hash code.
     */
    @Override
    public int hashCode() {
        // The hash follows the current referent, so it changes to 0 once the referent is
        // collected. A cleared reference may then not be found in a hash-based collection it was
        // added under.
        return HashCoder.hashCode(get());
    }

    /**
     * Generate a string representation for this object.
     *
     * @return String title.
     */
    @Override
    public String toString() {
        return EquatableWeakRef.class.getSimpleName() + ": hashCode: " + hashCode() + ", referent: " + get();
    }
}

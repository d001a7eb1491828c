package com.melnevan.beam.utils;

/**
 * Hash code generator for consistent behavior across types. Useful for making classes that override
 * {@link Object#equals(Object)} that wishes to provide consistent {@link Object#hashCode()} behavior.
 */
public final class HashCoder {

    /**
     * Initial value for generation of hash code.
     */
    public static final int INITIAL_VALUE = 17;
    /**
     * Prime number factor, helps when generating consistent hash code for objects.
     */
    public static final int PRIME_FACTOR = 31;

    /**
     * Generate a hash code for a byte.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final byte value) {
        // Sign-extended, so (byte) -1 hashes to -1. The same holds for short.
        return value;
    }

    /**
     * Generate a hash code for a char.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final char value) {
        // A char is zero-extended, so values are never negative.
        return value;
    }

    /**
     * Generate a hash code for a int.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final int value) {
        return value;
    }

    /**
     * Generate a hash code for a long.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final long value) {
        // Folds the high 32 bits onto the low 32 bits. For example, 1L << 32 gives 1, and -1L
        // gives 0.
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Generate a hash code for a short.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final short value) {
        return value;
    }

    /**
     * Generate a hash code for a float.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final float value) {
        // Bit pattern, so 0.0f and -0.0f hash differently, while all NaN values hash the same.
        return Float.floatToIntBits(value);
    }

    /**
     * Generate a hash code for a double.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final double value) {
        // For example, 1.0 has bits 0x3FF0000000000000, which fold to 0x3FF00000.
        return hashCode(Double.doubleToLongBits(value));
    }

    /**
     * Generate a hash code for a boolean.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final boolean value) {
        // This uses 1 and 0, not the 1231 and 1237 that Boolean.hashCode() returns.
        return value ? 1 : 0;
    }

    /**
     * Generate a hash code for an Object.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCode(final Object value) {
        return (value == null) ? 0 : value.hashCode();
    }

    /**
     * Generate a hash code for a lowercase String.
     *
     * @param value Value to generate hash code for.
     * @return Hash code for `value`.
     */
    public static int hashCodeLowercase(final String value) {
        // toLowerCase() uses the default locale, so the result can vary with device locale. Pair
        // this with a case-insensitive equals.
        return (value == null) ? 0 : value.toLowerCase().hashCode();
    }
}

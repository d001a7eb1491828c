/*
 * Argument checks that throw an unchecked PreconditionException when a rule fails. The exception's
 * stack trace is trimmed so its first frame is the code that called the check rather than this
 * class. Range bounds are inclusive, and the one-sided forms pass an infinite or extreme limit to
 * the two-sided check.
 */
package com.melnevan.beam.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Preconditions is used to check conditions and throw an exception
 * whose stack trace starts at the caller of the check.
 */
public final class Preconditions {

    private Preconditions() {
        // Blocks instantiation, even through reflection.
        throw new AssertionError("This class shouldn't be instantiated");
    }

    //region Number Ranges

    public static void floatRangeFrom(double from, double value) {
        floatRange(from, Double.POSITIVE_INFINITY, value);

    }
    public static void floatRangeTo(double to, double value) {
        floatRange(Double.NEGATIVE_INFINITY, to, value);
    }

    /** FOR FLOATING POINT VARIABLES */
    public static void floatRange(double from, double to, double value) {
        if (value < from || value > to ) {
            throwCallerPreconditionException("floatRange - from:" + from + " to:" + to + " value:" + value);
        }
    }

    public static void intRangeFrom(long from, long value) {
        intRange(from, Long.MAX_VALUE, value);

    }
    public static void intRangeTo(long to, long value) {
        intRange(Long.MIN_VALUE, to, value);
    }

    /** FOR INTEGRAL VARIABLES */
    public static void intRange(long from, long to, long value) {
        // Bounds are inclusive: intRange(0, 10, 10) passes and 11 throws.
        if (value < from || value > to ) {
            throwCallerPreconditionException("intRange - from:" + from + " to:" + to + " value:" + value);
        }
    }

    //endregion

    public static void nonNull(Object reference) {
        if (reference == null) {
            throwCallerPreconditionException("nonNull");
        }
    }

    public static void nonEmpty(Collection<?> collection) {
        if (collection == null || collection.isEmpty()) {
            throwCallerPreconditionException("nonEmpty");
        }
    }

    public static void nonEmpty(CharSequence string) {
        // TextUtils.isEmpty treats null and "" as empty; whitespace-only text passes.
        if (TextUtils.isEmpty(string)) {
            throwCallerPreconditionException("nonEmpty");
        }
    }

    public static void isTrue(boolean expression) {
        if (!expression) {
            throwCallerPreconditionException("isTrue");
        }
    }

    private static void throwCallerPreconditionException(String message) throws PreconditionException {
        PreconditionException exception = new PreconditionException(message);

        // Set the exception's stack trace to be the caller of the precondition's stack.
        List<StackTraceElement> callerStackTrace = getClassCallerStackTrace();
        exception.setStackTrace(callerStackTrace.toArray(new StackTraceElement[callerStackTrace.size()]));
        throw exception;
    }

    private static List<StackTraceElement> getClassCallerStackTrace() {
        Thread currentThread = Thread.currentThread();
        List<StackTraceElement> allStackTrace = Arrays.asList(currentThread.getStackTrace());

        int startIndex = 0;
        boolean foundPreconditions = false;
        // Walks down from the top of the stack. Frames before the first Preconditions frame, such
        // as the thread and VM frames, are skipped; the Preconditions frames are passed over; the
        // index stops at the first frame after them. For nonNull called from onCreate, the trace
        // then starts at onCreate and its callers.
        for (; startIndex < allStackTrace.size(); startIndex++) {
            StackTraceElement traceElement = allStackTrace.get(startIndex);
            boolean stackTraceIsPreconditions = traceElement.getClassName().equals(Preconditions.class.getName());

            if (!foundPreconditions && stackTraceIsPreconditions) {
                foundPreconditions = true;
                continue;
            }

            // moved past the preconditions class
            if (foundPreconditions && !stackTraceIsPreconditions) {
                break;
            }
        }

        // If no frame follows a Preconditions frame, the whole untrimmed trace is kept.
        return (startIndex < allStackTrace.size()) ? allStackTrace.subList(startIndex, allStackTrace.size()) : allStackTrace;
    }

    /**
     * Private, so callers can only catch it as a RuntimeException.
     */
    private static class PreconditionException extends RuntimeException {

        private PreconditionException(String message) {
            super(message);
        }
    }
}

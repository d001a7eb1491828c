package com.melnevan.beam.utils.asynctask;

/**
 * The outcome of an asynchronous operation: its result, the object that produced it, and the
 * error it failed with, if any.
 */
public class AsyncResult<T> {
    private final T result;
    private final Object source;
    private final Exception error;

    public AsyncResult(T result, Object source, Exception error) {
        this.result = result;
        this.source = source;
        this.error = error;
    }

    public T getResult() {
        return this.result;
    }
}

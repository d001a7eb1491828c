/*
 * Callback that receives an AsyncResult carrying a value of type T.
 */
package com.melnevan.beam.utils;

import com.melnevan.beam.utils.asynctask.AsyncResult;

public interface IObserver<T> {
    public void update(AsyncResult<T> result);
}

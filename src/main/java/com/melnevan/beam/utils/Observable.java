/*
 * Keeps a set of observers through weak references and pushes an AsyncResult to each live one;
 * subclasses decide when to notify, clear or list them. Every method synchronizes on the instance.
 * Each pass over the set walks a copy, so references whose observer has been collected can be
 * removed from the live set during the loop. Notification order follows the HashSet and is
 * unspecified.
 */
package com.melnevan.beam.utils;

import android.util.Log;

import com.melnevan.beam.utils.asynctask.AsyncResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the Observable part of an Observer pattern.
 * Observers are held through weak references; collected ones are dropped when encountered.
 *
 * @param <T> The type of type we will be watching.
 */

public abstract class Observable<T> {

    private final static String TAG = Observable.class.getSimpleName();
    private final Set<EquatableWeakRef<IObserver<T>>> data = new HashSet<>();

    public synchronized boolean addObserver(IObserver<T> observer) {
        Log.i(TAG, "add, There are " + data.size() + " observers " + observer.getClass().getSimpleName() + " " + this.getClass().getSimpleName());
        // Next we create a weak ref.
        EquatableWeakRef<IObserver<T>> ref = new EquatableWeakRef<>(observer);
        // A duplicate add returns false, and removal finds an entry only if EquatableWeakRef's
        // equals matches a fresh wrapper of the same observer.
        return data.add(ref);
    }

    public synchronized boolean removeObserver(IObserver<T> observer) {
        Log.i(TAG, "remove, There are " + data.size() + " observers " + observer.getClass().getSimpleName() + " " + this.getClass().getSimpleName());
        EquatableWeakRef<IObserver<T>> ref = new EquatableWeakRef<>(observer);
        return data.remove(ref);
    }

    public synchronized void notifyObservers(AsyncResult<T> result) {
        List<EquatableWeakRef<IObserver<T>>> dataCopy = new ArrayList<>(data);
        for (EquatableWeakRef<IObserver<T>> ref : dataCopy) {
            IObserver<T> observer = ref.get();

            if (observer != null) {
                // update runs while this lock is held, so an observer that blocks stalls adding,
                // removing and other notifications.
                observer.update(result);
            } else {
                data.remove(ref);
            }
        }
    }

    protected synchronized void clearObservers() {
        Log.i(TAG, "clear, There are " + data.size() + " observers.");
        data.clear();
    }

    protected synchronized List<IObserver<T>> getObservers() {
        List<IObserver<T>> retList = new ArrayList<>(data.size());
        List<EquatableWeakRef<IObserver<T>>> dataCopy = new ArrayList<>(data);
        for (EquatableWeakRef<IObserver<T>> ref : dataCopy) {
            IObserver<T> observer = ref.get();
            if (observer != null) {
                retList.add(observer);
            } else {
                data.remove(ref);
            }
        }
        return retList;
    }
}

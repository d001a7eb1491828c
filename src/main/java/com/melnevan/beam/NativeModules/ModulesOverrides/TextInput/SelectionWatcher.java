/*
 * Callback contract that reports a text selection's new start and end offsets.
 */
package com.melnevan.beam.NativeModules.ModulesOverrides.TextInput;

interface SelectionWatcher {
    public void onSelectionChanged(int start, int end);
}

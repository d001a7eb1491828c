/*
 * Callback that Badge calls after storing a newly drawn bitmap and size.
 */
package com.melnevan.beam.chat.ui.channelprogression;

public interface IBadgeBitmapObserver {
    void update();
}

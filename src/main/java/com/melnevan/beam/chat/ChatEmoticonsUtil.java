/*
 * Cuts an emoticon out of a larger bitmap using its x, y, width and height, then scales the
 * cut-out by a whole-number factor.
 */
package com.melnevan.beam.chat;

import android.graphics.Bitmap;

import com.melnevan.beam.chat.datatypes.RNChatElement;

public class ChatEmoticonsUtil {
    public static final int STRETCH_FACTOR = 1;

    public static Bitmap cropEmote(Bitmap bitmap, RNChatElement.Emoticon emoticon, float stretchFactor) {
        Bitmap returnBitmap = Bitmap.createBitmap(bitmap, emoticon.x, emoticon.y, emoticon.width, emoticon.height);
        // The cast to int applies to stretchFactor before the multiply. A factor of 1.5 becomes 1,
        // so a 24 by 24 emote stays 24 by 24, while 2.0 gives 48 by 48.
        returnBitmap = Bitmap.createScaledBitmap(returnBitmap, (int)stretchFactor * emoticon.width, (int)stretchFactor * emoticon.height, false);
        return returnBitmap;
    }
}

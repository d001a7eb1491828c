/*
 * Returns the whole seconds left of a duration that started at a millisecond timestamp, never less
 * than zero.
 */
package com.melnevan.beam.chat;

public class ChatMessageUtil {

    public static int getMessageDurationLeft(long startTime, int duration) {

        // For example, a start 2500 ms ago gives 2 seconds elapsed, so a duration of 10 returns 8.
        // An elapsed time of 10 or more returns 0.
        int timeDiffSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);

        if (timeDiffSeconds >= duration) {
            return 0;
        } else {
            return duration - timeDiffSeconds;
        }
    }
}

/*
 * Pairs each of the two chat events with the type string that getType returns.
 */
package com.melnevan.beam.chat.datatypes;

public enum ChatEvent {
    MESSAGE("chat_message"),
    CHAT_HISTORY("chat_message_history");

    private final String type;
    ChatEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}

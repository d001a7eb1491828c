/*
 * Connects a badge bitmap notification to a list position. update forwards the stored position to
 * the consumer, and equality compares only that position.
 */
package com.melnevan.beam.chat.ui.channelprogression;

public class ChatBoxBadgeBitmapObserver implements IBadgeBitmapObserver {
    private int position;
    private IUpdateConsumer updateConsumer;

    public ChatBoxBadgeBitmapObserver(int _position, IUpdateConsumer _updateConsumer) {
        position = _position;
        updateConsumer = _updateConsumer;
    }

    @Override
    public void update() {
        updateConsumer.acceptUpdate(position);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ChatBoxBadgeBitmapObserver)) {
            return false;
        }

        ChatBoxBadgeBitmapObserver that = (ChatBoxBadgeBitmapObserver) o;
        // The consumer is not compared, so two observers for position 3 with different consumers
        // are equal.
        return position == that.position;
    }

    public interface IUpdateConsumer {
        void acceptUpdate(int position);
    }
}

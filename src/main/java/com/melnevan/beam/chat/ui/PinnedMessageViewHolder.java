/*
 * Shows pinned messages as avatar icons ringed by a progress bar that counts down the time each
 * message has left. The base class's createViewHolder always builds the icon holder. Each bind
 * sets the avatar, stops any countdown left from the previous bind, starts a new ObjectAnimator
 * from the remaining percentage down to zero, and applies tier styling. When a countdown finishes
 * on its own, the ICountDownAnimationListener passed in at construction is told which message
 * expired. Focusing an item shows a focus ring and performs a click.
 */
package com.melnevan.beam.chat.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melnevan.beam.MainApplication;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ChatMessageUtil;
import com.melnevan.beam.chat.ChatUtil;
import com.melnevan.beam.chat.datatypes.MessageStylingTier;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;

public class PinnedMessageViewHolder {

    /**
     * Called once for each countdown that runs to the end, with the message that was bound when it
     * started.
     */
    interface ICountDownAnimationListener {
        void onAnimationEnd(IMessage message);
    }

    /**
     * Base view holder
     */
    public abstract static class PinnedMessageViewHolderBase extends RecyclerView.ViewHolder {

        View itemFocusedView;
        View pinnedMessageRoot;
        ImageView avatar;
        ProgressBar countDownBorder;
        ICountDownAnimationListener listener;

        public PinnedMessageViewHolderBase(View view, ICountDownAnimationListener listener) {
            super(view);
            itemFocusedView = view.findViewById(R.id.pinned_message_focus_ring);
            pinnedMessageRoot = view.findViewById(R.id.pinned_message_root);
            avatar = view.findViewById(R.id.pinned_message_avatar);
            countDownBorder = view.findViewById(R.id.pinned_count_down_border);
            // Rotated once at construction, so every bind draws the countdown from the same
            // starting angle on the ring.
            countDownBorder.setRotation(270);

            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            // Gaining focus, as with keyboard or D-pad navigation, shows the focus ring and
            // performs a click, so focusing an item acts like tapping it; losing focus hides the
            // ring.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        itemFocusedView.setVisibility(View.VISIBLE);
                        view.performClick();
                    }
                    else {
                        itemFocusedView.setVisibility(View.GONE);
                    }
                }
            });
            this.listener = listener;
        }

        public static PinnedMessageViewHolderBase createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                                   ICountDownAnimationListener listener) {
            // Every pinned message uses the icon layout; no view type is read.
            View view = inflater.inflate(PinnedMessageIconViewHolder.LAYOUT_ID, parent, false);
            return new PinnedMessageIconViewHolder(view, listener);
        }

        abstract void setupView(IMessage message);
    }

    public static class PinnedMessageIconViewHolder extends PinnedMessageViewHolderBase {

        static final int LAYOUT_ID = R.layout.pinned_message_icon_layout;
        /**
         * Kept across binds so that a rebind can stop the countdown started for the previous
         * message.
         */
        private ObjectAnimator animator;

        public PinnedMessageIconViewHolder(View view, ICountDownAnimationListener listener) {
            super(view, listener);
        }

        @Override
        void setupView(IMessage message) {
            ChatUtil.setAvatarView(message, avatar);
            // A rebound holder stops the previous message's countdown without reporting it ended.
            if (animator != null) {
                // Listeners are removed first because cancel also ends the animation, which would
                // otherwise fire onAnimationEnd for the old message.
                animator.removeAllListeners();
                animator.cancel();
            }
            // The skill cost serves as the pin's total duration in seconds.
            int timeLimitInSeconds = message.getSkillCost();
            int timeRemainingInSeconds = ChatMessageUtil.getMessageDurationLeft(message.getTimestamp(), timeLimitInSeconds);

            // Only a message with time left starts a countdown; an expired one gets no animation
            // and never reports an end.
            if (timeRemainingInSeconds > 0) {
                // Multiplying before dividing keeps integer precision; 45 seconds left of 60 gives
                // 75, so the ring starts three quarters full and drains to 0.
                int initialPercentageRemaining = ((timeRemainingInSeconds * 100) / timeLimitInSeconds);
                animator = ObjectAnimator.ofInt(countDownBorder, "progress", initialPercentageRemaining,0);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            // Notify the listener that the countdown has ended
                            listener.onAnimationEnd(message);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Set the duration of the animation to the time remaining for the message (in MS)
                animator.setDuration(timeRemainingInSeconds * 1000);
                // The duration equals the remaining time, so the ring reaches zero when the pin
                // expires.
                animator.start();
            }

            // Tier drawables are applied only to styled tiers; NONE leaves the current background
            // and progress drawable as they are.
            MessageStylingTier stylingTier = message.getStylingTier();
            if (stylingTier != MessageStylingTier.NONE) {
                pinnedMessageRoot.setBackground(MainApplication.Resources.getDrawable(stylingTier.getPinnedStyleResId()));
                countDownBorder.setProgressDrawable(MainApplication.Resources.getDrawable(stylingTier.getPinnedProgressBarResId()));
            }
        }



    }
}

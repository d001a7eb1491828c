/*
 * Renders a level badge off-screen into a bitmap and notifies registered observers once that
 * bitmap exists. generateBadgeBitmap sets the level text and the rounded background colour, then
 * posts a Glide load of the badge image. When the image arrives, the shared target measures the
 * whole view with no size limit, lays it out at that size, and draws it into a new ARGB_8888
 * bitmap. It then stores the bitmap and size and calls update on each observer. Until the first
 * load finishes, getBadgeBitmap and getBadgeSize return null, so callers should check
 * isBitmapReady or wait for an update.
 */
package com.melnevan.beam.chat.ui.channelprogression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.utils.asynctask.ThreadManager;
import com.melnevan.beam.utils.ui.CustomTypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class Badge extends LinearLayout {

    /**
     * Every occurrence of this token in the asset URL is replaced, so a URL ending in /{variant}
     * ends in /cutout.png instead.
     */
    private static final String placeholder = "{variant}";
    private static final String cutoutBadge = "cutout.png";
    private ImageView badgeImage;
    private LinearLayout background;
    private CustomTypefaceTextView levelView;
    private Bitmap badgeBitmap = null;
    private Size badgeSize = null;
    private SimpleTarget<Bitmap> bitmapSimpleTarget;
    /**
     * Observers are called in registration order; adding the same observer twice makes it be
     * called twice.
     */
    private List<IBadgeBitmapObserver> badgeBitmapObservers = new ArrayList<>();

    public Badge(Context context) {
        this(context, null);
    }

    public Badge(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Badge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, defStyleAttr);
        initView();

        // A single target is created here and reused by every generateBadgeBitmap call.
        bitmapSimpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                badgeImage.setImageBitmap(resource);

                // calculate total desired width/height of bitmap
                int widthSpec =  MeasureSpec.makeMeasureSpec(0 /* any */,
                        MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(0 /* any */,
                        MeasureSpec.UNSPECIFIED);
                // UNSPECIFIED in both dimensions lets the badge take its natural content size even
                // when it is not attached to a window.
                Badge.this.measure(widthSpec, heightSpec);
                int measuredWidth = Badge.this.getMeasuredWidth();
                int measuredHeight = Badge.this.getMeasuredHeight();

                // create bitmap
                Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // Layout must follow measure so children have positions before drawing; otherwise
                // draw would use stale or zero bounds.
                Badge.this.layout(0, 0, measuredWidth, measuredHeight);
                Badge.this.draw(c);
                // The bitmap and size are stored before notifying, so an observer reading
                // getBadgeBitmap inside update sees the new bitmap.
                setBadgeBitmapAndSize(b, new Size(measuredWidth, measuredHeight));
                notifyObservers();
            }
        };
    }

    /**
     * Inflates the badge layout XML file and looks up its child views.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, nothing is inflated and the three child view fields stay
        // null.
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.channel_progression_badge_layout, this);
            background = findViewById(R.id.badge_layout);
            badgeImage = findViewById(R.id.badge_image);
            levelView = findViewById(R.id.badge_level);
        }
    }

    public void generateBadgeBitmap(final Level item) {
        levelView.setText(String.valueOf(item.level));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, in both
        // branches.
        if (item.gradient) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    Color.parseColor(item.color),
                    Color.parseColor(item.complement)});
            drawable.setCornerRadius(5f);
            background.setBackground(drawable);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(5f);
            drawable.setColor(Color.parseColor(item.color));
            background.setBackground(drawable);
        }

        String url = item.assetsUrl.replace(placeholder, cutoutBadge);

        // The load is posted, so this method returns before the bitmap exists; the result arrives
        // through bitmapSimpleTarget.
        ThreadManager.UIThreadPost(() -> {
            Glide.with(badgeImage.getContext())
                    .asBitmap()
                    .load(url)
                    .into(bitmapSimpleTarget);
        });
    }

    public void setBadgeBitmapAndSize(Bitmap b, Size s) {
        badgeBitmap = b;
        badgeSize = s;
    }

    public Bitmap getBadgeBitmap() {
        return badgeBitmap;
    }

    public Size getBadgeSize() {
        return badgeSize;
    }

    public boolean isBitmapReady() {
        return badgeBitmap != null && badgeSize != null;
    }

    public void registerObserver(final IBadgeBitmapObserver observer) {
        badgeBitmapObservers.add(observer);
    }

    /**
     * ArrayList.remove uses equals, so for ChatBoxBadgeBitmapObserver any instance with the same
     * position removes the first matching entry.
     */
    public void unregisterObserver(final IBadgeBitmapObserver observer) {
        badgeBitmapObservers.remove(observer);
    }

    public void notifyObservers() {
        // update must not register or unregister observers, since the ArrayList iterator would
        // throw ConcurrentModificationException.
        for (IBadgeBitmapObserver observer : badgeBitmapObservers) {
            observer.update();
        }
    }
}

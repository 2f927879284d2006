/*
 * Draws the view's bitmap drawable as a circle sized to the view's shorter side, over a radial
 * gradient halo, with an optional stroked ring. Each onDraw recomputes w and center from the
 * current size, fills a gradient disk, then draws the circular bitmap built by toRoundBitmap.
 * toRoundBitmap reads w, center, shadow and circle, so it depends on onDraw having set w and
 * center first.
 */
package com.welronia.hkf.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    private int shadowColor = 0;//影阴颜色
    /**
     * Fraction of the radius given to the halo: with center 100 and 0.1, the gradient radius is 95
     * and the image is inset by 10 px.
     */
    private float shadow = 0.1f;//影阴宽度比例
    /**
     * Ring width in pixels; it also widens the image inset in toRoundBitmap and the ring radius in
     * onDraw.
     */
    private float circle = 0;//环宽度
    private Paint paint = null;
    private int w = 0;
    private int center = 0;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The color is added into each of the three gradient stop values on the next draw.
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable mDrawable = getDrawable();
        if (mDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
            if (bitmap != null) {
                // w is the shorter side, e.g. 300x200 gives w 200 and center 100; drawing starts
                // at the top-left, so in a wide view the circle sits at the left.
                w = getWidth() > getHeight() ? getHeight() : getWidth();
                center = w / 2;
                paint = new Paint();
                paint.setAntiAlias(true);
                // Stops at 0, 1-shadow and 1 run from opaque through partial to zero alpha. With
                // center 100 and shadow 0.1 the radius is 95, so the fade ends 5 px outside the 90
                // px image edge.
                paint.setShader(new RadialGradient(center, center, center * (1 - shadow / 2), new int[]{-0x1000000 + shadowColor, 0x60000000 + shadowColor,
                        0 + shadowColor}, new float[]{0, (1 - shadow), 1}, Shader.TileMode.CLAMP));
                // CLAMP repeats the last stop's color from radius 95 out to the disk's full radius
                // of center.
                canvas.drawCircle(center, center, center, paint);
                // The bitmap is drawn at the origin because toRoundBitmap returns a w-by-w image
                // aligned with the disk.
                canvas.drawBitmap(toRoundBitmap(bitmap), 0, 0, paint);
                if (circle > 0) {
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(circle);
                    paint.setStyle(Paint.Style.STROKE);
                    // Ring radius is center*(1-shadow)+circle, e.g. 90+4 = 94 for center 100 and
                    // circle 4.
                    canvas.drawCircle(center, center, center * (1 - shadow) + circle, paint);
                }
            }
        }
    }

    /**
     * Returns a new w-by-w ARGB bitmap with the source's top-left square scaled in and cut to a
     * circle.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Inset from each edge: 100*0.1+0 = 10, giving a 180 px box from 10 to 190.
        float distance = center * shadow + circle;
        RectF rectF = new RectF(0 + distance, 0 + distance, w - distance, w - distance);
        // The corner radius (center) is at least half the box side, so the rounded rect draws as a
        // full circle that serves as the mask.
        canvas.drawRoundRect(rectF, center, center, paint);
        // SRC_IN keeps source pixels only where the mask has alpha, so this must come after the
        // mask is drawn; outside the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The square is taken from the top-left corner, not the middle: a 400x300 bitmap gives a
        // 300x300 region, scaled to w.
        int size = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
        canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, w, w), paint);
        return output;
    }
}

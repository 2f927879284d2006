package com.welronia.codebase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps one view and draws a Material ripple over (or under) it when it is touched: a circle of
 * the ripple colour spreading from the touch point. Made with on(view)...create(), which puts the
 * layout in the view's place in its parent, with the view's layout parameters, and the view
 * inside it.
 */
public class MaterialRippleLayout extends FrameLayout {

    /**
     * Length of one ripple in ms; with a delayed click it is also how long the click waits.
     */
    private static final int RIPPLE_DURATION = 350;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rippleOverlay;
    private boolean rippleDelayClick;
    private boolean rippleHover;
    private int rippleColor;
    private float rippleAlpha;

    private View child;
    private float touchX, touchY;
    private float radius;
    private boolean pressed;
    private ValueAnimator rippleAnimator;

    public MaterialRippleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // with a delayed click the layout takes the touch, and clicks the view once the ripple ends
        return rippleDelayClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                pressed = true;
                // Each press starts a ripple at once, with nothing to run when it ends.
                startRipple(null);
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                // Only an up inside the layout's own bounds counts as a click; an up after
                // dragging out of it just ends the press.
                if (rippleDelayClick && event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < getWidth() && event.getY() < getHeight()) {
                    // This second ripple replaces the one from the down, and the click waits until
                    // it ends, RIPPLE_DURATION ms later.
                    startRipple(new Runnable() {
                        @Override
                        public void run() {
                            child.performClick();
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        // With a delayed click the touch counts as handled even when no child took it, so move and
        // up still reach this layout.
        boolean handled = super.dispatchTouchEvent(event) || rippleDelayClick;
        if (!handled) {
            // nothing takes the touch, so no up will come to end the press
            pressed = false;
            invalidate();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims the touch after intercepting, so the rest of the gesture keeps coming here.
        return rippleDelayClick || super.onTouchEvent(event);
    }

    /**
     * Spreads a new ripple from the last touch point; afterEnd (may be null) runs when it is done.
     */
    private void startRipple(final Runnable afterEnd) {
        // Cancelling a ripple that is still running ends it: ValueAnimator.cancel calls
        // onAnimationEnd, so its radius resets and a delayed click waiting on it runs at once.
        if (rippleAnimator != null) rippleAnimator.cancel();
        // The radius that reaches the farthest corner, so the circle ends up covering the whole
        // layout. A 100x50 layout touched at (20, 10) gives hypot(80, 40), about 89.4.
        float maxRadius = (float) Math.hypot(Math.max(touchX, getWidth() - touchX), Math.max(touchY, getHeight() - touchY));
        rippleAnimator = ValueAnimator.ofFloat(0, maxRadius);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                invalidate();
                if (afterEnd != null) afterEnd.run();
            }
        });
        rippleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, the ripple sits under the view; drawn after them, over it.
        if (!rippleOverlay) drawRipple(canvas);
        super.dispatchDraw(canvas);
        if (rippleOverlay) drawRipple(canvas);
    }

    private void drawRipple(Canvas canvas) {
        // setAlpha below replaces the colour's own alpha, so only rippleAlpha sets the opacity.
        paint.setColor(rippleColor);
        if (rippleHover && pressed) {
            // The press tint uses half the ripple opacity: with alpha 0.2 the circle draws at 51
            // of 255 and the tint at 25.
            paint.setAlpha((int) (255 * rippleAlpha / 2));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (radius > 0) {
            paint.setAlpha((int) (255 * rippleAlpha));
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    public static class RippleBuilder {
        private final View child;
        private boolean rippleOverlay = false;
        private boolean rippleDelayClick = true;
        private boolean rippleHover = true;
        private int rippleColor = 0xFF000000;
        private float rippleAlpha = 0.2f;

        private RippleBuilder(View child) {
            this.child = child;
        }

        /** draw the ripple over the view instead of under it */
        public RippleBuilder rippleOverlay(boolean overlay) {
            this.rippleOverlay = overlay;
            return this;
        }

        public RippleBuilder rippleColor(int color) {
            this.rippleColor = color;
            return this;
        }

        /** click the view only when the ripple has finished */
        public RippleBuilder rippleDelayClick(boolean delayClick) {
            this.rippleDelayClick = delayClick;
            return this;
        }

        /** 0 to 1, the opacity of the ripple */
        public RippleBuilder rippleAlpha(float alpha) {
            this.rippleAlpha = alpha;
            return this;
        }

        /** tint the whole view while it is pressed */
        public RippleBuilder rippleHover(boolean hover) {
            this.rippleHover = hover;
            return this;
        }

        public MaterialRippleLayout create() {
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            layout.rippleOverlay = rippleOverlay;
            layout.rippleDelayClick = rippleDelayClick;
            layout.rippleHover = rippleHover;
            layout.rippleColor = rippleColor;
            layout.rippleAlpha = rippleAlpha;
            layout.child = child;

            // Parameters and index are read before the view is removed; the layout takes both, so
            // it fills the view's old place in the parent.
            ViewGroup.LayoutParams params = child.getLayoutParams();
            ViewGroup parent = (ViewGroup) child.getParent();
            int index = 0;
            if (parent != null) {
                index = parent.indexOfChild(child);
                parent.removeView(child);
            }
            // Inside the layout the view fills it under MATCH_PARENT instead of its old
            // parameters.
            layout.addView(child, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (parent != null) {
                parent.addView(layout, index, params);
            }
            return layout;
        }
    }
}

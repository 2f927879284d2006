package com.welronia.codebase.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Pull-to-refresh and pull-up-to-load-more engine. The layout's child from XML is the pullable
 * content; a BaseRefreshHeader is added above it as head and another below it as foot (the foot
 * always shows the "load" texts, the head does too in reverse mode). Pulling down past the head's
 * height and letting go starts a refresh, pulling up past the foot's height a load; the
 * subclass says through canPullDown/canPullUp when the content is at its top or bottom.
 */
public abstract class AbsRefreshLayout extends RelativeLayout {

    public interface OnAbsRefreshListener {
        void onRefresh(AbsRefreshLayout pullToRefreshLayout);

        void onLoadMore(AbsRefreshLayout pullToRefreshLayout);
    }

    /** refreshFinish / loadmoreFinish result code for success; any other code is a failure */
    private static final int SUCCEED = 0;

    /**
     * The states run INIT, RELEASE_TO_REFRESH, REFRESHING, DONE and back to INIT for a pull down,
     * and the same way through RELEASE_TO_LOAD and LOADING for a pull up.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** how long the result of a refresh or load stays on show before the head or foot closes */
    private static final int RESULT_SHOW_TIME = 1000;
    private static final int FRAME_TIME = 16;

    /** The pullable content: the first child from XML. */
    protected View pullableView;

    private BaseRefreshHeader headView;
    private BaseRefreshHeader footView;
    private OnAbsRefreshListener listener;

    private int state = INIT;
    /** how far the content is pulled down (>= 0) or up (<= 0), in pixels */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private float lastY;
    /** the next move is measured from a new pointer, so it moves nothing */
    private boolean skipMove;
    private boolean isTouch = false;
    private boolean allowPullDown = true;
    private boolean allowPullUp = true;
    /** a move smaller than this does not take the touch from the content */
    private final int touchSlop;

    /** Moves the head and foot a step toward where the state wants them, until they are there. */
    private final Runnable springBack = new Runnable() {
        @Override
        public void run() {
            // While refreshing or loading, the head or foot stays open at its own height;
            // otherwise both close.
            float downTarget = state == REFRESHING ? headView.getMeasuredHeight() : 0;
            float upTarget = state == LOADING ? -footView.getMeasuredHeight() : 0;
            float down = step(pullDownY, downTarget);
            float up = step(pullUpY, upTarget);
            if (down != pullDownY || up != pullUpY) {
                pullDownY = down;
                pullUpY = up;
                requestLayout();
            }
            if (pullDownY != downTarget || pullUpY != upTarget) {
                postDelayed(this, FRAME_TIME);
            } else if (state == DONE) {
                changeState(INIT);
            }
        }
    };

    /** Closes the head or foot after a refresh or load has shown its result. */
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            // changeState does nothing more for DONE, so the result text stays while the head or
            // foot closes.
            changeState(DONE);
            startSpringBack();
        }
    };

    public AbsRefreshLayout(Context context) {
        this(context, null);
    }

    public AbsRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = (int) (8 * context.getResources().getDisplayMetrics().density);
        headView = new BaseRefreshHeader(context);
        footView = new BaseRefreshHeader(context);
        footView.setReverse(true);
        footView.initState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the head and foot are added, while the XML child is still the only child, at
        // index 0.
        pullableView = getChildAt(0);
        addView(headView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * True when the content shows its top, so pulling down may start.
     */
    public abstract boolean canPullDown();

    /**
     * True when the content shows its bottom, so pulling up may start.
     */
    public abstract boolean canPullUp();

    public void setOnAbsRefreshListener(OnAbsRefreshListener listener) {
        this.listener = listener;
    }

    public void setAllowPullDown(boolean allowPullDown) {
        this.allowPullDown = allowPullDown;
    }

    public void setAllowPullUp(boolean allowPullUp) {
        this.allowPullUp = allowPullUp;
    }

    /**
     * Reverse mode: pulling down loads (e.g. older messages above), so the head shows the "load"
     * texts.
     */
    public void setReverse(boolean isReverse) {
        headView.setReverse(isReverse);
        if (state == INIT) headView.initState();
    }

    /**
     * Opens the head and starts a refresh at once, as if the user had pulled; onRefresh is called
     * before this returns.
     */
    public void autoRefresh() {
        // Drops a close still pending from an earlier refreshFinish, which would otherwise end
        // this refresh.
        removeCallbacks(finish);
        changeState(REFRESHING);
        startSpringBack();
        if (listener != null) listener.onRefresh(this);
    }

    /**
     * Ends a refresh: the head shows the result for a moment, then closes.
     *
     * @param refreshResult 0 for success, 1 for failure
     */
    public void refreshFinish(int refreshResult) {
        if (refreshResult == SUCCEED) {
            headView.doneSucceedState();
        } else {
            headView.doneFaildState();
        }
        // The result text is set in any state, but only a running refresh is closed.
        if (state != REFRESHING) return;
        // An open head shows the result for RESULT_SHOW_TIME ms first; a closed one goes to DONE
        // at once.
        if (pullDownY > 0) {
            postDelayed(finish, RESULT_SHOW_TIME);
        } else {
            finish.run();
        }
    }

    /**
     * Ends a load: the foot shows the result for a moment, then closes.
     *
     * @param loadResult 0 for success, 1 for failure
     */
    public void loadmoreFinish(int loadResult) {
        if (loadResult == SUCCEED) {
            footView.doneSucceedState();
        } else {
            footView.doneFaildState();
        }
        if (state != LOADING) return;
        if (pullUpY < 0) {
            postDelayed(finish, RESULT_SHOW_TIME);
        } else {
            finish.run();
        }
    }

    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                headView.initState();
                footView.initState();
                break;
            case RELEASE_TO_REFRESH:
                headView.releaseState();
                break;
            case REFRESHING:
                headView.refreshingState();
                break;
            case RELEASE_TO_LOAD:
                footView.releaseState();
                break;
            case LOADING:
                footView.refreshingState();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                skipMove = false;
                isTouch = true;
                // A new touch stops the spring back, so the head or foot stays where the finger
                // caught it.
                removeCallbacks(springBack);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // getY reads pointer index 0, which can be another finger after a pointer goes
                // down or up, so the next move is not measured.
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = skipMove ? 0 : ev.getY() - lastY;
                skipMove = false;
                lastY = ev.getY();
                onPull(dy);
                if (pullDownY - pullUpY > touchSlop) {
                    // the pull owns this gesture: the content stops scrolling and clicking
                    requestLayout();
                    // The content gets a cancel instead of this move, for every move while the
                    // pull is past touchSlop.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                } else if (pullDownY != 0 || pullUpY != 0) {
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null) listener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    headView.endState();
                    footView.endState();
                }
                startSpringBack();
                break;
        }
        super.dispatchTouchEvent(ev);
        // Always true, so this layout receives the whole gesture even when no child takes the
        // down.
        return true;
    }

    /**
     * Moves the head or foot by a finger move of dy; the further out, the harder it pulls.
     */
    private void onPull(float dy) {
        // At least 1 keeps the ratio finite before the first measure.
        int height = Math.max(getMeasuredHeight(), 1);
        // The pull slows as it grows: in a 1000 px layout pulled 200 px the ratio is 2.6, so a 26
        // px finger move pulls 10 px.
        float ratio = 2 + 3 * (pullDownY - pullUpY) / height;
        // A pull already under way continues whatever canPullDown says; a new one needs the foot
        // closed, pulling down allowed and no load running.
        if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && allowPullDown && state != LOADING && canPullDown())) {
            if (pullDownY == 0 && state == INIT) headView.startState();
            pullDownY = Math.max(0, Math.min(height, pullDownY + dy / ratio));
            int refreshDist = headView.getMeasuredHeight();
            if (state == INIT && pullDownY >= refreshDist) {
                changeState(RELEASE_TO_REFRESH);
            } else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
                // Set directly, not through changeState, so the head gets resetStartState instead
                // of initState.
                state = INIT;
                headView.resetStartState();
            }
        } else if (pullUpY < 0 || (dy < 0 && allowPullUp && state != REFRESHING && canPullUp())) {
            if (pullUpY == 0 && state == INIT) footView.startState();
            pullUpY = Math.min(0, Math.max(-height, pullUpY + dy / ratio));
            int loadmoreDist = footView.getMeasuredHeight();
            if (state == INIT && -pullUpY >= loadmoreDist) {
                changeState(RELEASE_TO_LOAD);
            } else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
                state = INIT;
                footView.resetStartState();
            }
        }
    }

    private void startSpringBack() {
        removeCallbacks(springBack);
        springBack.run();
    }

    private static float step(float from, float to) {
        // Each step covers 30% of the distance left and snaps to the target within 1 px: 100 px
        // closes in 13 steps, about 200 ms.
        float next = from + (to - from) * 0.3f;
        return Math.abs(to - next) < 1 ? to : next;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // pullDownY is never negative and pullUpY never positive, so their sum is the content's
        // shift.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        int contentBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView || child == footView) continue;
            child.layout(child.getLeft(), child.getTop() + offset, child.getRight(), child.getBottom() + offset);
            contentBottom = Math.max(contentBottom, child.getBottom());
        }
        // The head sits just above the shifted content, hidden above the top when nothing is
        // pulled.
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        footView.layout(0, contentBottom, width, contentBottom + footView.getMeasuredHeight());
        // a refresh started before the first layout opens the head once its height is known
        if (!isTouch && ((state == REFRESHING && pullDownY == 0 && headView.getMeasuredHeight() > 0)
                || (state == LOADING && pullUpY == 0 && footView.getMeasuredHeight() > 0))) {
            removeCallbacks(springBack);
            post(springBack);
        }
    }
}

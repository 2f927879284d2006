/*
 * A RelativeLayout whose first child is a header and second child is the content, which is pushed
 * below the header by its top margin. Vertical drags move that margin between 0, with the content
 * covering the header, and the header height. On release, a MarginAnimation thread slides the
 * margin to one end, posting each step through handler. Layout work hooks a listener on the header
 * that resizes the content whenever the header height changes. Once the content reaches the top,
 * drags stay off until setIsCanIntercept(true).
 */
package com.welronia.hkf.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 内容盖在HeadView上
 *
 */
public class CoverHeadView extends RelativeLayout {
    /**
     * True while this view is consuming the gesture: set on a recognised vertical move, cleared on
     * DOWN and on release.
     */
    private boolean isIntercept = false;//是否拦截下
    private boolean isCanIntercept = true;//是否可以拦截事件
    private float x;
    private float y;
    /**
     * Y of the last move event that changed position; sign holds the difference between the last
     * two distinct Y values, positive when moving down.
     */
    private float yMo;//移动的Y
    private float sign;//移动的方向
    private View headView;
    private View contentView;
    private int isVerticalHorizontal = 0;// 1:竖向移动；2：横向移动
    private int headViewHeight = 0;// 头部的高度
    private int judgeDistance = 30;// 判断是否可以移动的最小距离
    /**
     * Counts layouts since the last size change so only the first two rehook the header listener.
     */
    private int count = 0;// 确保每次都可以刷新布局的数据
    private MarginAnimation marginAnimation;
    /**
     * Content margin captured when a drag is recognised as vertical; each later move adds its
     * offset to it.
     */
    private int topMargin = 0;

    public CoverHeadView(Context context) {
        super(context);
        init();
    }

    public CoverHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CoverHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // A clickable view consumes ACTION_DOWN in onTouchEvent, so the gesture keeps reaching
        // this layout even when no child takes it.
        this.setClickable(true);
    }

    /**
     * 设置 是否可以拦截事件
     */
    public void setIsCanIntercept(boolean isCanIntercept) {
        if (this.isCanIntercept != isCanIntercept) {
            this.isCanIntercept = isCanIntercept;
            // Zeroing y makes the next ACTION_MOVE reset the gesture state and anchor it again.
            this.y = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        count = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        count++;
        if (count <= 2) {
            initViewChanged();
        }
    }

    /**
     * 当布局发生改变时的调用
     */
    public void initViewChanged() {
        if (getChildCount() >= 2) {
            headView = getChildAt(0);
            contentView = getChildAt(1);
            // Removing before adding keeps one registration when this runs on several layouts.
            headView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            headView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Only a change in header height is handled; a height of 0 is recorded but leaves
            // padding and margins alone.
            if (headView != null && headViewHeight != headView.getHeight()) {
                headViewHeight = headView.getHeight();
                if (headViewHeight > 0) {
                    //设置缩入
                    CoverHeadView.this.setPadding(0, 0, 0, headViewHeight * (-1));
                    RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    params.setMargins(0, headViewHeight, 0, 0);
                    params.height = getHeight();
                    contentView.setLayoutParams(params);
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isIntercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sign = 0;//移动方向
                isIntercept = false;//不拦截事件
                isVerticalHorizontal = 0;//未移动
                x = ev.getX();
                y = ev.getY();
                // A new touch stops any running slide so the finger takes over at the current
                // margin.
                if (marginAnimation != null) {
                    marginAnimation.isStop = true;
                    marginAnimation = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture this view consumed starts a slide; taps and horizontal drags
                // leave the margin where it is.
                if (isIntercept) {
                    isIntercept = false;
                    if (isVerticalHorizontal == 1) {
                        //移动动画
                        if (sign <= 0) {//向上移动
                            marginAnimation = new MarginAnimation(-1, ((android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin);
                            isCanIntercept = false;
                        } else {
                            marginAnimation = new MarginAnimation(1, ((android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin);
                        }
                        marginAnimation.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With y at 0, h equals the raw Y. Unless the finger is within judgeDistance of
                // the top, the check below therefore re-enters the vertical branch and re-anchors
                // x, y and topMargin at the current point.
                if (y == 0) {
                    sign = 0;
                    isIntercept = false;
                    isVerticalHorizontal = 0;
                }
                float xM = ev.getX();
                float yM = ev.getY();
                float h = yM - y;
                if (isVerticalHorizontal == 0) {
                    // Vertical is tested first, so it wins when both axes pass 30 px. The
                    // recognising move only anchors and does not move the content.
                    if (Math.abs(h) > judgeDistance) {// 竖向移动
                        isVerticalHorizontal = 1;
                        x = ev.getX();
                        y = ev.getY();
                        topMargin = ((android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin;
                        break;
                    } else if (Math.abs(xM - x) > judgeDistance) {// 横向移动
                        isVerticalHorizontal = 2;
                    }
                }
                // A horizontal drag (2) never sets isIntercept, so children keep receiving those
                // events.
                if (isVerticalHorizontal == 1 && headViewHeight > 0 && isCanIntercept) {//移动
                    isIntercept = true;
                    // h is the offset from the anchor: topMargin 300 and a finger 100 px higher
                    // give a margin of 200.
                    setHeadMove((int) h, topMargin);
                }
                if (yMo != yM) {
                    sign = (yM - yMo);
                    yMo = yM;
                }
                break;
        }
        // An exception from a child's dispatch is swallowed and the event is reported as
        // unhandled.
        try {
            if (isIntercept) {
                return true;
            } else if (super.dispatchTouchEvent(ev)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clamps the margin to the range from 0 to headViewHeight. Hitting either end zeroes y so the
     * next move re-anchors, and hitting 0 also turns dragging off.
     */
    private void setHeadMove(int h, int top) {
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (h != 0) {
            int i = h + top;
            if (i <= 0) {
                i = 0;
                this.y = 0;
                isCanIntercept = false;
            }
            if (i >= headViewHeight) {
                i = headViewHeight;
                this.y = 0;
            }
            params.setMargins(0, i, 0, 0);
            requestLayout();
        }
    }

    /**
     * Handler() binds to the constructing thread's looper, so margins sent from the slide thread
     * are applied there; msg.what carries the margin in pixels.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.setMargins(0, msg.what, 0, 0);
            requestLayout();
        }
    };

    /**
     * 回滚动画
     */
    class MarginAnimation extends Thread {
        private int timeGap = 3;//时间间隔
        private int gapMargin = 2;//每次网位置移动的距离
        private int sign;//移动方向 负:向上;正:向下
        private int topMargin;

        private boolean isStop = false;

        public MarginAnimation(int sign, int topMargin) {
            // Zero and any positive value mean a downward slide.
            if (sign >= 0) {
                this.sign = 1;
            } else {
                this.sign = -1;
            }
            this.topMargin = topMargin;
        }

        @Override
        public void run() {
            // Distance to the target, halved: sliding down from margin 200 with a 600 px header
            // gives 400/2 = 200.
            int lenth = sign > 0 ? (CoverHeadView.this.headViewHeight - topMargin) : topMargin;
            lenth = lenth / gapMargin;//取出移动的像素
            // The step grows with distance: 2, 4, 8, 16, 16 or 32 px for halved distances under
            // 50, 100, 200, 400, 800 or above. The example's 200 gives 16 px, about 25 steps 3 ms
            // apart.
            gapMargin = lenth < 50 ? gapMargin : lenth < 100 ? gapMargin * 2 : lenth < 200 ? gapMargin * 4 : lenth < 400 ? gapMargin * 8 : lenth < 800 ? gapMargin * 8 : gapMargin * 16;
            // Ends when the clamped margin reaches its target or a new touch sets isStop.
            while (!isStop) {
                topMargin += gapMargin * sign;
                if (sign == 1) {
                    topMargin = topMargin >= CoverHeadView.this.headViewHeight ? CoverHeadView.this.headViewHeight : topMargin;
                    if (topMargin == CoverHeadView.this.headViewHeight) {//滚动到底部
                        break;
                    }
                }
                if (sign == -1) {
                    topMargin = topMargin <= 0 ? 0 : topMargin;
                    if (topMargin == 0) {
                        break;
                    }
                }
                CoverHeadView.this.handler.sendEmptyMessage(topMargin);
                try {
                    Thread.sleep(timeGap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Final message pins the margin exactly at the end, since the loop breaks before
            // sending it; a slide stopped by a touch leaves the margin to the user's drag.
            if (isStop) {
                return;
            }
            if (sign == -1) {
                CoverHeadView.this.handler.sendEmptyMessage(0);
            } else {
                CoverHeadView.this.handler.sendEmptyMessage(CoverHeadView.this.headViewHeight);
            }
        }
    }
}

/*
 * Base activity that puts a title bar with left, title and right text views above whatever layout
 * the subclass sets. setContentView(int) builds a BaseTitleBarHelper around that layout. The
 * setTitle methods then fill the bar, hide and disable a side that has neither text nor icon, and
 * route side clicks to this activity's onClick.
 */
package com.welronia.codebase.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;

public abstract class BaseTitleBarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until setContentView(int) runs; every title method uses it, so they must be called
     * after that.
     */
    protected BaseTitleBarHelper mTitleBarHelper;
    public RelativeLayout titlebar;


    /**
     * Guard so the ripple and click listener are attached only the first time each side becomes
     * visible, not on every title change.
     */
    private boolean leftFirst = true;
    private boolean rightFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives clicks from every view passed to setOnRippleClickListener, the title bar sides
     * included; subclasses override it to tell them apart.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView(int resId) {
        mTitleBarHelper = new BaseTitleBarHelper(this, resId);
        titlebar = mTitleBarHelper.getmTitleBar();
        // Calls the View overload, not this one, so there is no recursion; the activity's content
        // becomes the helper's wrapper with the bar on top.
        setContentView(mTitleBarHelper.getContentView());
    }

    public BaseTitleBarHelper getTitleBarHelper() {
        return mTitleBarHelper;
    }

    /**
     * 设置TitleBar左、中、右上控件
     *
     * @param left
     * @param center
     * @param right
     * @param leftDrawable
     * @param rightDrawable
     */
    public void setTitleBar(String left, String center, String right, Drawable leftDrawable, Drawable rightDrawable) {
        setTitleLeft(left, leftDrawable);
        setTitleText(center);
        setTitleRight(right, rightDrawable);
    }

    /**
     * 设置左上控件的前景图和文字
     *
     * @param str
     * @param drawableLeft
     */
    public void setTitleLeft(String str, Drawable drawableLeft) {
        mTitleBarHelper.getTvLeft().setText(str);
        setDrawableForTextView(mTitleBarHelper.getTvLeft(), drawableLeft, 0);
        // INVISIBLE keeps the view's space in the layout, and disabling it stops clicks on the
        // hidden view.
        if (StringUtil.isBlank(str) && drawableLeft == null) {
            mTitleBarHelper.getTvLeft().setVisibility(View.INVISIBLE);
            mTitleBarHelper.getTvLeft().setEnabled(false);
        } else {
            mTitleBarHelper.getTvLeft().setVisibility(View.VISIBLE);
            if (leftFirst) {
                leftFirst = false;
                /** 涟漪**/
                setOnRippleClickListener(mTitleBarHelper.getTvLeft(), getResources().getColor(android.R.color.white));
            }
            mTitleBarHelper.getTvLeft().setEnabled(true);
        }
    }

    public void setTitleText(String str) {
        mTitleBarHelper.getTvTitle().setText(str);
    }

    /**
     * 设置右上控件的前景图和文字
     *
     * @param str
     * @param drawableRight
     */
    public void setTitleRight(String str, Drawable drawableRight) {
        mTitleBarHelper.getTvRight().setText(str);
        // The right side puts its icon at index 2, to the right of the text, while the left side
        // uses index 0.
        setDrawableForTextView(mTitleBarHelper.getTvRight(), drawableRight, 2);
        if (StringUtil.isBlank(str) && drawableRight == null) {
            mTitleBarHelper.getTvRight().setVisibility(View.INVISIBLE);
            mTitleBarHelper.getTvRight().setEnabled(false);
        } else {
            mTitleBarHelper.getTvRight().setVisibility(View.VISIBLE);
            if (rightFirst) {
                rightFirst = false;
                /** 涟漪**/
                setOnRippleClickListener(mTitleBarHelper.getTvRight(), getResources().getColor(android.R.color.white));

            }
            mTitleBarHelper.getTvRight().setEnabled(true);
        }
    }

    /**
     * 在TextView四周设置相应的drawable
     *
     * @param tv
     */
    public void setDrawableForTextView(TextView tv, Drawable drawable) {
        setDrawableForTextView(tv, drawable, 0);
    }


    /**
     * 在TextView四周设置相应的drawable
     *
     * @param tv
     * @param left_top_right_bottom 0 左, 1 上, 2 右, 3 下
     */
    public void setDrawableForTextView(TextView tv, Drawable drawable, int left_top_right_bottom) {
        // Positions out of range fall back to 0; for example, 5 puts the drawable on the left.
        if (left_top_right_bottom < 0 || left_top_right_bottom > 3) {
            left_top_right_bottom = 0;
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // first set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(
                    left_top_right_bottom == 0 ? drawable : null,
                    left_top_right_bottom == 1 ? drawable : null,
                    left_top_right_bottom == 2 ? drawable : null,
                    left_top_right_bottom == 3 ? drawable : null);
        } else {
            // A null drawable clears all four sides, not just the chosen one.
            tv.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 自动添加默认色的涟漪效果
     *
     * @param view
     */
    public void setOnRippleClickListener(View view) {
        // The default ripple color comes from R.color.bar_bg_color.
        setOnRippleClickListener(view, getResources().getColor(R.color.bar_bg_color));
    }

    /**
     * 指定颜色的涟漪效果
     *
     * @param view
     * @param color
     */
    public void setOnRippleClickListener(View view, int color) {
        ClickRippleUtil.applyRipple(view, color);
        // Replaces any click listener on the view with this activity, so the click lands in
        // onClick.
        view.setOnClickListener(this);
    }



}

/*
 * Builds the view tree for a title-bar screen: a vertical LinearLayout with the shared title bar
 * layout on top and the caller's layout below, filling the rest. The constructor runs its three
 * init steps in that order, because the title bar and the user view are both added to the wrapper
 * and the order of adding sets which comes first. Getters expose the wrapper, to be set as
 * content, and the bar's views.
 */
package com.welronia.codebase.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welronia.codebase.R;

public class BaseTitleBarHelper {

	private Context mContext;
	private LayoutInflater mInflater;

	private LinearLayout mContentView;
	private RelativeLayout mTitleBar;
	private TextView tvLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private View mUserView;

	public BaseTitleBarHelper(Context context, int resId) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		initContentView();
		initTitleBar();
		initUserView(resId);
	}

	@SuppressLint("NewApi") private void initContentView() {
		mContentView = new LinearLayout(mContext);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// On KitKat and later the wrapper pads itself for the system bars so its content is
			// not drawn under them.
			mContentView.setFitsSystemWindows(true);//沉浸
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		mContentView.setLayoutParams(params);
	}

	private void initTitleBar() {
		// With mContentView as root, the inflated bar is attached and the root is returned, so the
		// lookups below search the whole wrapper.
		View layout_titlebar_base = mInflater.inflate(R.layout.layout_titlebar_base, mContentView);
		mTitleBar = layout_titlebar_base.findViewById(R.id.layout_titlebar_base_2_wrapper);
		tvLeft = layout_titlebar_base.findViewById(R.id.layout_titlebar_base_2_left);

		tvTitle = layout_titlebar_base.findViewById(R.id.layout_titlebar_base_2_title);
		tvRight = layout_titlebar_base.findViewById(R.id.layout_titlebar_base_2_right);
	}

	private void initUserView(int resId) {
		// Inflated with no parent, so the root's own layout params are dropped; the MATCH_PARENT
		// params below replace them.
		mUserView = mInflater.inflate(resId, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContentView.addView(mUserView, params);
	}

	public LinearLayout getContentView() {
		return mContentView;
	}

	public RelativeLayout getmTitleBar() {
		return mTitleBar;
	}

	public TextView getTvLeft() {
		return tvLeft;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getTvRight() {
		return tvRight;
	}
}

/*
 * Turns a pull-to-refresh header into a small state machine of visibility, text and animation
 * changes on one inflated layout. Construction inflates the layout, finds the pull arrow, state
 * text, spinner and result image, loads three rotate animations and then shows the initial state.
 * Callers drive it by calling one state method per phase, such as pull, release, refreshing, then
 * succeed or fail. Each of those methods sets every view it touches itself, so they can be called
 * in any order. The shared isReverse flag only swaps which set of strings is shown.
 */
package com.welronia.codebase.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welronia.codebase.R;

public class BaseRefreshHeader extends FrameLayout {

	/**
	 * Arrow shown while pulling; it is rotated by the release and reset animations and hidden
	 * while refreshing or showing a result.
	 */
	private View baseRefreshPullView;
	private TextView baseRefreshRefreshStateTextView;
	/**
	 * Spinner shown only by refreshingState, which also starts the continuous rotation on it.
	 */
	private View baseRefreshRefreshingView;
	/**
	 * Result image; its background is swapped between the success and failure drawables.
	 */
	private View baseRefreshRefreshStateImageView;
	private RotateAnimation baseRefreshRotateAnimation;
	private RotateAnimation baseRefreshRotateAnimationBack;
	private RotateAnimation baseRefreshRefreshingAnimation;
	/**
	 * When true, every state picks the "load" strings instead of the "refresh" strings; the views
	 * themselves behave the same either way.
	 */
	private boolean isReverse = false;

	public BaseRefreshHeader(Context context) {
		super(context);
		initView();
	}

	public BaseRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public BaseRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public void initView() {
		// Passing null as parent inflates the layout detached and addView then attaches it, so the
		// findViewById calls below search this header's new child tree.
		addView(View.inflate(getContext(), R.layout.pulltorefresh_refresh_head, null));
		baseRefreshPullView = findViewById(R.id.pulltorefresh_pull_icon);
		baseRefreshRefreshStateTextView = findViewById(R.id.pulltorefresh_state_tv);
		baseRefreshRefreshingView = findViewById(R.id.pulltorefresh_refreshing_icon);
		baseRefreshRefreshStateImageView = findViewById(R.id.pulltorefresh_state_iv);

		// The casts require each of these animation resources to have a rotate element as its
		// root, otherwise construction throws ClassCastException.
		baseRefreshRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.pulltorefresh_reverse_anim);
		baseRefreshRotateAnimationBack = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.pulltorefresh_reverse_anim_back);
		baseRefreshRefreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.pulltorefresh_rotating);

		// One linear interpolator is shared by the release rotation and the spinner; the reset
		// animation keeps whatever interpolator its resource defines.
		LinearInterpolator interpolator = new LinearInterpolator();
		baseRefreshRotateAnimation.setInterpolator(interpolator);
		baseRefreshRefreshingAnimation.setInterpolator(interpolator);

		// Runs during construction, before setReverse can be called, so the first text shown is
		// always the non-reverse pull text.
		initState();
	}

	/**
	 * Only stores the flag; the visible text changes on the next state method call.
	 */
	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public void initState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.VISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_pull_to_load_reverse
				: R.string.pulltorefresh_pull_to_refresh);

		// Stops any arrow rotation left over from releaseState or resetStartState, so the arrow
		// snaps back to its unrotated pose.
		baseRefreshPullView.clearAnimation();
	}

	/**
	 * Sets exactly the same views, text and animation as initState.
	 */
	public void startState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.VISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_pull_to_load_reverse
				: R.string.pulltorefresh_pull_to_refresh);

		baseRefreshPullView.clearAnimation();
	}

	public void releaseState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.VISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_release_to_load
				: R.string.pulltorefresh_release_to_refresh);

		baseRefreshPullView.clearAnimation();
		// Clearing first restarts the rotation from its beginning even if a previous one is still
		// running.
		baseRefreshPullView.startAnimation(baseRefreshRotateAnimation);
	}

	public void resetStartState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.VISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_pull_to_load_reverse
				: R.string.pulltorefresh_pull_to_refresh);
		// start animation
		baseRefreshPullView.clearAnimation();
		// Plays the back rotation, so the arrow returns to its pull-pose orientation after a
		// release is undone.
		baseRefreshPullView.startAnimation(baseRefreshRotateAnimationBack);
	}

	/**
	 * INVISIBLE is used for the arrow instead of GONE, so it keeps its layout space while the
	 * spinner is shown.
	 */
	public void refreshingState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.VISIBLE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.INVISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_loading
				: R.string.pulltorefresh_refreshing);

		baseRefreshPullView.clearAnimation();
		// The spinner's rotation keeps running until doneSucceedState or doneFaildState clears it;
		// endState does not stop it.
		baseRefreshRefreshingView.startAnimation(baseRefreshRefreshingAnimation);
	}

	public void doneSucceedState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.INVISIBLE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.VISIBLE);
		// The drawable is applied as a background, not as image content, so the state image view
		// can be any View.
		baseRefreshRefreshStateImageView.setBackgroundResource(R.drawable.pulltorefresh_succeed);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_load_succeed
				: R.string.pulltorefresh_refresh_succeed);

		baseRefreshRefreshingView.clearAnimation();
	}

	/**
	 * Same layout as doneSucceedState, with the failure text and drawable.
	 */
	public void doneFaildState() {
		// refresh View
		baseRefreshRefreshingView.setVisibility(View.GONE);
		// state arrow
		baseRefreshPullView.setVisibility(View.INVISIBLE);
		// state image
		baseRefreshRefreshStateImageView.setVisibility(View.VISIBLE);
		// state text
		baseRefreshRefreshStateTextView.setText(isReverse ? R.string.pulltorefresh_load_fail
				: R.string.pulltorefresh_refresh_fail);
		// state image resource
		baseRefreshRefreshStateImageView.setBackgroundResource(R.drawable.pulltorefresh_failed);
		// end animation
		baseRefreshRefreshingView.clearAnimation();
	}

	/**
	 * Clears only the arrow's animation and leaves visibility and text unchanged.
	 */
	public void endState() {
		// end animation
		baseRefreshPullView.clearAnimation();
	}
}

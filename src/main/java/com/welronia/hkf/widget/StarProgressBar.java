package com.welronia.hkf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 单个星进度条: a five-pointed star filled from the left by the progress (0..1).
 */
public class StarProgressBar extends View {
	private float progress;//0..1

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	// 底色
	private int starColor = Color.parseColor("#E8E8E8");
	// 进度颜色
	private int starProgressColor = Color.parseColor("#FFAF23");

	public StarProgressBar(Context context) {
		super(context);
	}

	public StarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置 进度, clamped to 0..1.
	 */
	public void setProgress(float progress) {
		// Out-of-range values are held at the ends, so 1.5 draws a full star.
		this.progress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The star fills the smaller side, centred; points every 36 degrees, starting at the top.
		float cx = w / 2f;
		float cy = h / 2f;
		float outer = Math.min(w, h) / 2f;
		// The inner radius is 0.382 of the outer one.
		float inner = outer * 0.382f;
		mStar.reset();
		for (int i = 0; i < 10; i++) {
			// i = 0 gives -90 degrees, the top, because y grows downwards. Even i are the outer
			// points and odd i the inner ones between them.
			double angle = Math.PI * (i / 5.0 - 0.5);
			float r = i % 2 == 0 ? outer : inner;
			float x = cx + (float) (r * Math.cos(angle));
			float y = cy + (float) (r * Math.sin(angle));
			if (i == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The base colour is drawn first and the progress overlays it.
		mPaint.setColor(starColor);
		canvas.drawPath(mStar, mPaint);
		if (progress > 0) {
			// Only the left part of the star, as wide as the progress, is drawn in the progress
			// colour.
			// The side points lie at outer * cos(18°) from the centre.
			float halfW = Math.min(getWidth(), getHeight()) / 2f * 0.951f;
			// This is the leftmost point of the star, so progress 0 starts at its edge rather than
			// at the view's edge.
			float left = getWidth() / 2f - halfW;
			// Saving and restoring keeps the clip from affecting later drawing.
			canvas.save();
			// For example, a 100x100 view gives halfW 47.55 and left 2.45. Progress 0.5 clips at
			// 50, the centre.
			canvas.clipRect(0, 0, left + 2 * halfW * progress, getHeight());
			mPaint.setColor(starProgressColor);
			canvas.drawPath(mStar, mPaint);
			canvas.restore();
		}
	}
}

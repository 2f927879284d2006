/*
 * A horizontal row of count StarProgressBar children, each with weight 1, separated by ImageView
 * spacers. A progress between 0 and maxProgress is split so stars before the current one are full,
 * the current one partial and the rest empty. Spacer widths are a fraction of a star's width, so
 * they are set in runnables posted to the first star and run after it has a size.
 */
package com.welronia.hkf.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 5个星进度条
 */
public class FiveStarProgressBar extends LinearLayout {
	private int count = 5;//星星的个数
	private float gap = 0.2f;//空格占用1个星星的空间比例
	private List<ImageView> gapViews = new ArrayList<ImageView>();//间隔图片
	private List<StarProgressBar> stars = new ArrayList<StarProgressBar>();//进度
	//进度条
	private int maxProgress = 10;//最大值
	private float progress = 8.6f;//当前值
	/**
	 * Integer division in the initializer; refreshProgress recomputes this with float division
	 * before it is used.
	 */
	private float starProgress = maxProgress/count;//每个星代表的进度
	
	public FiveStarProgressBar(Context context) {
		super(context);
		init();
	}

	public FiveStarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FiveStarProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FiveStarProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		setOrientation(HORIZONTAL);
		for(int i=0; i<count; i++){
			StarProgressBar star = new StarProgressBar(getContext());
			star.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			stars.add(star);
			addView(star);
			if(i < count -1){
				ImageView gapV = new ImageView(getContext());
				// A placeholder 10 px width, replaced by gap times the star width once stars are
				// measured.
				gapV.setLayoutParams(new LayoutParams(10, LayoutParams.MATCH_PARENT));
				gapViews.add(gapV);
				addView(gapV);
			}
		}
		//初始化进度条
		this.setMaxProgress(maxProgress);
		this.setProgress(progress);
		//gap
		if(stars.size() > 0){
			stars.get(0).post(new Runnable() {
				@Override
				public void run() {
					for(ImageView gv : gapViews){
						ViewGroup.LayoutParams layoutParams = gv.getLayoutParams ();
						// A 100 px star with gap 0.2 gives 20 px spacers; the weighted stars then
						// share the width that is left.
						layoutParams.width = (int)(stars.get(0).getWidth() * gap);
						gv.setLayoutParams(layoutParams);
					}
					refreshProgress();
				}
			});
		}
	}
	
	/**
	 * 设置星星之间的间距
	 */
	public void setGap(float gap){
		float oldGap = this.gap;
		// A negative gap is clamped to 0, and spacers are resized only when the value changes.
		this.gap = gap < 0 ? 0 : gap;
		if(oldGap != this.gap && stars.size() > 0){
			stars.get(0).post(new Runnable() {
				@Override
				public void run() {
					for(ImageView gv : gapViews){
						ViewGroup.LayoutParams layoutParams = gv.getLayoutParams ();
						layoutParams.width = (int)(stars.get(0).getWidth() * FiveStarProgressBar.this.gap);
						gv.setLayoutParams(layoutParams);
					}
				}
			});
		}
	}
	
	/**
	 * 设置 进度
	 */
	public void setProgress(float progress){
		// Out-of-range values are clamped, e.g. 12 with max 10 becomes 10, and an unchanged value
		// skips the refresh.
		if(progress > maxProgress){
			progress = maxProgress;
		}else if(progress < 0){
			progress = 0;
		}
		if(this.progress != progress){
			this.progress = progress;
			refreshProgress();
		}
	}
	
	/**
	 * 设置 最大进度
	 */
	public void setMaxProgress(int maxProgress){
		if(this.maxProgress != maxProgress){
			this.maxProgress = maxProgress;
			refreshProgress();
		}
	}
	
	/**
	 * 刷新 进度条
	 */
	private void refreshProgress(){
		starProgress = maxProgress/(float)count;
		// Progress 8.6 with max 10 gives 2 per star and full 4: stars 0 to 3 get 1 and star 4 gets
		// (8.6-8)/2 = 0.3. At progress 10, full is 5, so no star matches i == full and all five
		// are full.
		int full = (int)(progress / starProgress);
		for(int i=0; i<count; i++){
			if( i < full){
				stars.get(i).setProgress(1);
			}else if(i == full){
				stars.get(i).setProgress((progress - (full * starProgress)) / starProgress);
			}else{
				stars.get(i).setProgress(0);
			}
		}
	}
}

/*
 * Builds one row of tag TextViews from a list of strings and adds only as many as fit in the
 * view's width; the rest are dropped. setData and onSizeChanged both rebuild the row through
 * refreshData. Until data and a width exist, an invisible empty tag keeps the row at one tag's
 * height.
 */
package com.welronia.hkf.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronia.hkf.R;

import java.util.List;

/**
 * 列出 所有的 特点
 *
 */
public class HouseSpecialityView extends LinearLayout {
	private int width = 0;// 宽度
	private int padd = 0;// 间隔
	private List<String> datas;
	private View stationView;
	/**
	 * Resource ids read by getItem; the setters below do not rebuild, so a change shows only on
	 * the next setData or size change.
	 */
	private int textSize = R.dimen.sp10;
	private int textColor = R.color._FFAF23;
	private int textBg = R.drawable.shape_rightangle_orange_edges_bg;

	public HouseSpecialityView(Context context) {
		super(context);
		initView();
	}

	public HouseSpecialityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HouseSpecialityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HouseSpecialityView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		padd = getResources().getDimensionPixelSize(R.dimen.dp4);
		setGravity(Gravity.CENTER_VERTICAL);
		// An empty-text tag with the same style reserves the row height while invisible.
		stationView = getItem("");
		addView(stationView);
		stationView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		refreshData(this.datas, this.width);
	}

	public void setTextSizeResource(int id){
		textSize = id;
	}

	public void setTextColorResource(int id){
		textColor = id;
	}

	public void setTextBgResource(int id){
		textBg = id;
	}

	/**
	 * 设置 数据
	 */
	public void setData(List<String> datas) {
		this.datas = datas;
		refreshData(this.datas, this.width);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(List<String> datas, int w) {
		removeAllViews();
		// Null data or zero width leaves only the placeholder. An empty list leaves the row with
		// no children, because the placeholder was removed above.
		if (this.datas == null || w <= 0) {
			addView(stationView);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int itemW = 0;
		for (String data : this.datas) {
			TextView item = getItem(data);
			// Raw sizes used as MeasureSpecs carry mode bits 0 (UNSPECIFIED), so each tag measures
			// to its natural text size.
			item.measure(width, height);
			// iw includes the right margin of padd*2 set in getItem.
			int iw = item.getMeasuredWidth() + padd *2;
			int ih = item.getMeasuredHeight();

			// Filling stops at the first tag that does not fit, even if a later shorter one would.
			// With width 300 and iw 116, 136, 106, the totals 116 and 252 fit, 358 does not, so
			// two tags show.
			if (itemW + iw < width) {
				itemW += iw;
				addView(item);
				if (height < ih) {
					height = ih;
				}
			} else {
				break;
			}
		}
		// The height grows to the tallest added tag but is never reduced here.
		if (getHeight() < height && getLayoutParams() != null) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = height;
			setLayoutParams(params);
		}
	}

	/**
	 * 创建一个特点的显示标签
	 */
	private TextView getItem(String text) {
		TextView tvText = new TextView(getContext());
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = padd *2;
		tvText.setPadding(padd,padd/2,padd,padd/2);
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(textSize));
		tvText.setLayoutParams(params);
		tvText.setSingleLine(true);
		tvText.setTextColor(getContext().getResources().getColor(textColor));
		tvText.setBackgroundResource(textBg);
		tvText.setText(text);
		return tvText;
	}

}

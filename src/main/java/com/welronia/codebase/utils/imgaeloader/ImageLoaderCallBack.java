package com.welronia.codebase.utils.imgaeloader;

import android.graphics.Bitmap;

/**
 * 图片加载回调
 * 
 */
public interface ImageLoaderCallBack {
	/** 非正常流程 */
	public static final int STEP_ERROR = 0;
	/** 开始 */
	public static final int STEP_START = 1;
	/** 使用cache内存中的图片 */
	public static final int STEP_CACHE = 2;
	/** 使用文件硬盘中的图片 */
	public static final int STEP_FILE = 3;
	/** 使用网络上下载下来的图片 */
	public static final int STEP_NET = 4;
	/** 没有缓存 */
	public static final int STEP_NO_CACHE = 5;

	/**
	 * 回调
	 * 
	 * @param bitmap
	 *            获得的图片
	 * @param step
	 *            大于零正常流程，等于零非正常流程
	 */
	public void callBackBitmap(Bitmap bitmap, int step);
}

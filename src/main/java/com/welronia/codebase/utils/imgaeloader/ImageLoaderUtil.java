package com.welronia.codebase.utils.imgaeloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片异步加载工具:1.从cahe中找，2从文件中找，网络上下载，并缓存
 * 
 */
public class ImageLoaderUtil {
	/** 图片缓存目录 */
	public static final String IMG_FILE_DIRECTORY = "ImageLoader";
	/**
	 * 没有尺寸。
	 * 
	 * @see #loadBitmapAsync(Context, String, int, int, boolean,
	 *      ImageLoaderCallBack)
	 */
	public static final int IMAGE_SIZE_NONE = 0;

	/**
	 * 尺寸分级：最大。
	 * 
	 * @see #loadBitmapAsync(Context, String, int, int, boolean,
	 *      ImageLoaderCallBack)
	 */
	public static final int IMAGE_SIZE_MAX = 1;

	/**
	 * 尺寸分级：中等。
	 * 
	 * @see #loadBitmapAsync(Context, String, int, int, boolean,
	 *      ImageLoaderCallBack)
	 */
	public static final int IMAGE_SIZE_MID = 2;

	/**
	 * 尺寸分级：最小。
	 * 
	 * @see #loadBitmapAsync(Context, String, int, int, boolean,
	 *      ImageLoaderCallBack)
	 */
	public static final int IMAGE_SIZE_MIN = 3;

	/**
	 * 指定尺寸
	 * 
	 * @see #loadBitmapAsync(Context, String, int, int, boolean,
	 *      ImageLoaderCallBack)
	 */
	public static final int IMAGE_SIZE_APPOINT = 4;

	/**
	 * Lazily created without synchronization; two threads calling getInstance together can each
	 * build an instance.
	 */
	private static ImageLoaderUtil imageLoader = null;

	/** 内存缓存照片 */
	private LruCache<String, Bitmap> mMemoryCache;
	/** 正在被下载的url地址 */
	private Set<String> downUrls;

	private ImageLoaderUtil() {
		// 创建文件夹
		ImageLoaderStatic.getFile(null).mkdirs();

		// 创建正在下载列表
		downUrls = new HashSet<String>();

		// 初始化缓存内存
		int memMax = (int) Runtime.getRuntime().maxMemory();
		// A fifth of the VM heap limit, measured in bytes because sizeOf returns bytes. Example: a
		// 256 MB heap gives about 51 MB.
		final int cacheSize = memMax / 5;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the pixel buffer size; this must match the byte unit
				// of cacheSize or eviction happens at the wrong size.
				return value.getRowBytes() * value.getHeight();
			}
		};
		OutLoggerUtil.d(this, "ImageLoader 缓存内存占用：" + (cacheSize / 1024 / 1024) + "  M ");
	}

	public static ImageLoaderUtil getInstance() {
		if (imageLoader == null) {
			imageLoader = new ImageLoaderUtil();
		}
		return imageLoader;
	}

	/**
	 * 清除以前保存的cache
	 * 
	 */
	public static void clearCache() {
		ImageLoaderStatic.deleteCacheFile();
	}

	/**
	 * 根据路径加载图片，原图+本地+net
	 * 
	 * @param context
	 * @param urlAndPath
	 *            当为"http://"或者"https://"时，为网路加载后存储本地
	 * @param callBack
	 */
	public void loadBitmap(Context context, String urlAndPath,
			ImageLoaderCallBack callBack) {
		loadBitmap(context, urlAndPath, IMAGE_SIZE_NONE, callBack);
	}

	/**
	 * 根据路径加载图片
	 * 
	 * @param context
	 * @param urlAndPath
	 *            当为"http://"或者"https://"时，为网路加载后存储本地
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            </ul>
	 * @param callBack
	 */
	public void loadBitmap(Context context, String urlAndPath, int image_size,
			ImageLoaderCallBack callBack) {
		loadBitmap(context, urlAndPath, image_size, 0, true, callBack);
	}

	/**
	 * 获取图片到ImageView，不读取缓存
	 * 
	 * @param urlAndPath
	 * @param imageView
	 */
	public void loadBitmapToImageViewNotCache(String urlAndPath,
			ImageView imageView) {
		// isCache false deletes the cached file and refetches; position -1 leaves the view's tag
		// untouched.
		loadBitmapToImageViewAndDefault(urlAndPath, imageView, IMAGE_SIZE_NONE, 0, false, -1,
				0, 0);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 */
	public void loadBitmapToImageView(String urlAndPath, ImageView imageView) {
		loadBitmapToImageView(urlAndPath, imageView, 0);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 * @param position
	 *            该ImageView在ListView或者GridView中的位置，这个位置from同步给你
	 */
	public void loadBitmapToImageView(String urlAndPath, ImageView imageView,
			int position) {
		loadBitmapToImageViewAndDefault(urlAndPath, imageView, IMAGE_SIZE_NONE, position, 0,
				0);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT：指定最终的宽度
	 *            </ul>
	 * @param position
	 *            该ImageView在ListView或者GridView中的位置，这个位置from同步给你
	 */
	public void loadBitmapToImageView(String urlAndPath, ImageView imageView,
			int image_size, int position) {
		loadBitmapToImageViewAndDefault(urlAndPath, imageView, image_size,
				position, 0, 0);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT：指定最终的宽度
	 *            </ul>
	 * @param position
	 *            该ImageView在ListView或者GridView中的位置，这个位置from同步给你
	 * @param loadAnimation
	 *            图片加载时使用什么动画加载 图片＝0
	 * @param defaultId
	 *            默认显示图片id
	 */
	public void loadBitmapToImageViewAndDefault(String urlAndPath,
			ImageView imageView, int image_size, int position,
			int loadAnimation, int defaultId) {
		loadBitmapToImageViewAndDefault(urlAndPath, imageView, image_size, 0,
				position, loadAnimation, defaultId);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT： 需要指定最终的宽度
	 *            </ul>
	 * @param position
	 *            该ImageView在ListView或者GridView中的位置，这个位置from同步给你
	 * @param loadAnimation
	 *            图片加载时使用什么动画加载 图片＝0
	 * @param defaultId
	 *            默认显示图片id，资源id
	 */
	public void loadBitmapToImageViewAndDefault(String urlAndPath,
			ImageView imageView, int image_size, int imgWidth, int position,
			int loadAnimation, int defaultId) {
		loadBitmapToImageViewAndDefault(urlAndPath, imageView, image_size,
				imgWidth, true, position, loadAnimation, defaultId);
	}

	/**
	 * 获取并缓存图片到ImageView
	 * 
	 * @param urlAndPath
	 * @param imageView
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT： 需要指定最终的宽度
	 *            </ul>
	 * @param imgWidth
	 *            指定最终的尺寸，根据imgWidth参数判断。
	 * @param isCache
	 *            是否读取缓存，如果不使用缓存，直接删除以前的缓存文件，
	 *            重新下载文件，并重新读取文件到缓存
	 * @param position
	 *            该ImageView在ListView或者GridView中的位置，这个位置from同步给你
	 * @param loadAnimation
	 *            图片加载时使用什么动画加载 图片＝0
	 * @param defaultId
	 *            默认显示图片id，资源id
	 */
	public void loadBitmapToImageViewAndDefault(String urlAndPath,
			ImageView imageView, int image_size, int imgWidth,
			boolean isCache, int position, int loadAnimation, int defaultId) {
		// The position is stored as the view's tag so a recycled list cell can drop results that
		// belong to an earlier position.
		if (position >= 0) {
			// 赋值位置
			imageView.setTag(position);
		}
		loadBitmap(imageView.getContext(), urlAndPath, image_size, imgWidth,
				isCache, new ImageLoaderCallBack() {
					@Override
					public void callBackBitmap(Bitmap bitmap, int step) {
						if (position >= 0) {
							// 从同步
							if (imageView.getTag() instanceof Integer) {
								Integer positionOut = (Integer) imageView
										.getTag();
								// A stale result is dropped whole, including error and animation
								// handling. If another tag type was set, the check is skipped.
								if (positionOut.intValue() != position) {
									return;
								}
							}
						}
						if (step == ImageLoaderCallBack.STEP_NO_CACHE) {
							imageView.setImageBitmap(null);
							if (loadAnimation != 0) {
								// load动画加载
								imageView.setBackgroundResource(loadAnimation);
								// The cast assumes loadAnimation names an AnimationDrawable
								// resource; any other drawable type throws here.
								AnimationDrawable animationDrawable = (AnimationDrawable) imageView
										.getBackground();
								animationDrawable.start();
							}
						}
						if (step == ImageLoaderCallBack.STEP_ERROR) {
							imageView.setImageBitmap(null);
							if (loadAnimation != 0) {
								// 停止load动画
								Drawable d = imageView.getBackground();
								if (d != null
										&& d instanceof AnimationDrawable) {
									((AnimationDrawable) d).stop();
								}
							}
							if (defaultId != 0) {
								imageView.setBackgroundResource(defaultId);
							}
						}
						// 获得图片
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							if (loadAnimation != 0) {
								// 停止load动画
								Drawable d = imageView.getBackground();
								if (d != null
										&& d instanceof AnimationDrawable) {
									((AnimationDrawable) d).stop();
								}
							}
						}
					}
				});
	}

	/**
	 * 根据路径加载图片
	 * 
	 * @param context
	 * @param urlAndPath
	 *            当为"http://"或者"https://"时，为网路加载后存储本地
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            </ul>
	 * @param imgWidth
	 *            指定最终的尺寸，根据imgWidth参数判断。
	 * @param isCache
	 *            是否读取缓存，如果不使用缓存，直接删除以前的缓存文件，
	 *            重新下载文件，并重新读取文件到缓存
	 * @param callBack
	 */
	public void loadBitmap(Context context, String urlAndPath, int image_size,
			int imgWidth, boolean isCache, ImageLoaderCallBack callBack) {
		if (callBack != null) {
			// START and NO_CACHE are delivered on the calling thread, before the background task
			// is queued.
			callBack.callBackBitmap(null, ImageLoaderCallBack.STEP_START);
			// 没有缓存时先通知
			if (isCache && isHaveCache(urlAndPath)) {

			} else {
				callBack.callBackBitmap(null,
						ImageLoaderCallBack.STEP_NO_CACHE);
			}
			// 开始线程流程执行
			ThreadPoolUtil.executorMethod(new ThreadPoolUtil.ThreadPoolMethodCallBack() {
				@Override
				public void callBack(String methodName, Object object) {
					// Anything other than a CallBack, including null, is reported as STEP_ERROR.
					if (object != null && object instanceof CallBack) {
						CallBack back = (CallBack) object;
						callBack.callBackBitmap(back.bitmap, back.step);
					} else {
						callBack.callBackBitmap(null,
								ImageLoaderCallBack.STEP_ERROR);
					}
				}
			}, this, "loadBitmapAsync", context, urlAndPath, image_size,
					imgWidth, isCache, callBack);
		}
	}

	/**
	 * 是否有缓存
	 * 
	 * @param urlAndPath
	 * @return
	 */
	protected boolean isHaveCache(String urlAndPath) {
		boolean isCache = false;
		if (urlAndPath != null) {
			Bitmap memoryBitmap = mMemoryCache.get(urlAndPath);
			if (memoryBitmap != null && !memoryBitmap.isRecycled()) {
				// 内存中有缓存
				isCache = true;
			} else {
				String fileName = urlAndPath;
				// Any string containing "http" counts as a network URL, even when it appears in
				// the middle of a local path.
				if (urlAndPath.indexOf("http") == -1) {
					// 本地路径
				} else {
					// 网络图片
					fileName = ImageLoaderStatic.getPathForImageUrl(urlAndPath,
							false);
					if (fileName == null)
						return isCache;
				}
				File file = new File(fileName);
				isCache = file.exists();
			}
		}
		return isCache;
	}

	/**
	 * 根据路径加载图片,返回加载的步骤和获取的图片
	 * 
	 * @param context
	 * @param urlAndPath
	 *            当为"http://"或者"https://"时，为网路加载后存储本地
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            </ul>
	 * @param imgWidth
	 *            指定最终的尺寸，根据imgWidth参数判断
	 * @param isCache
	 *            是否读取缓存，如果不使用缓存，直接删除以前的缓存文件，
	 *            重新下载文件，并重新读取文件到缓存
	 * @param callBack
	 */
	private CallBack loadBitmapAsync(Context context, String urlAndPath,
			int image_size, int imgWidth, boolean isCache,
			ImageLoaderCallBack callBack) {
		boolean isWaitted = false;
		CallBack back = new CallBack();
		if (urlAndPath == null || "".equals(urlAndPath.trim())) {
			back.step = ImageLoaderCallBack.STEP_ERROR;
			back.bitmap = null;
			return back;
		}
		// The loop runs a second time only after waiting for another download of the same URL, so
		// the cache is checked again for that download's result before fetching.
		do {
			if (isCache) {
				// 处理缓存中的流程
				back.bitmap = mMemoryCache.get(urlAndPath);
				if (back.bitmap != null && !back.bitmap.isRecycled()) {
					// 内存中有缓存
					back.step = ImageLoaderCallBack.STEP_CACHE;
					if (isWaitted) removeDownUrl(urlAndPath);
					return back;
				}
			}
			if (isCache) {
				// 缓存中没有，现在看硬盘中的
				String fileName = urlAndPath;
				if (urlAndPath.indexOf("http") == -1) {
					// 说明是本地路径，
				} else {
					// 网络图片
					fileName = ImageLoaderStatic.getPathForImageUrl(urlAndPath,
							false);
				}
				if (fileName != null) {
					back.bitmap = ImageLoaderStatic.getBitmapForFile(context,
							fileName, image_size, imgWidth);
				}
				if (back.bitmap != null && !back.bitmap.isRecycled()) {
					// 硬盘中有缓存
					back.step = ImageLoaderCallBack.STEP_FILE;
					mMemoryCache.put(urlAndPath, back.bitmap);
					if (isWaitted) removeDownUrl(urlAndPath);
					return back;
				}
				// This compares references, not content: it is true only for local paths, where
				// fileName was never reassigned, so a failed local file never reaches the network.
				if (urlAndPath == fileName) {
					// 说明本地文件读取失败了
					back.step = ImageLoaderCallBack.STEP_ERROR;
					back.bitmap = null;
					return back;
				}
			} else {
				// 不使用cache，直接删除了
				ImageLoaderStatic.deleteFile(urlAndPath);
			}
			// 是否有其他任务正在下载该文件
			if (!isWaitted) {
				// The URL stays in downUrls until this thread has the bitmap. A wait ends with
				// this thread registered, so the second pass releases it when it finds the other
				// download's result. If getBitmapForNet threw, it would never be removed and later
				// loads of that URL would wait forever.
				while (!addDownUrl(urlAndPath)) {
					isWaitted = true;
					ThreadPoolUtil.sleep(500);
				}
			} else {
				// The second pass resets the flag so the loop ends. Reaching this point means the
				// other download produced no usable file, and this thread, registered when its
				// wait ended, downloads it.
				isWaitted = false;
			}
		} while (isWaitted);
		back.bitmap = ImageLoaderStatic.getBitmapForNet(context, urlAndPath,
				image_size, imgWidth);
		removeDownUrl(urlAndPath);
		if (back.bitmap != null && !back.bitmap.isRecycled()) {
			back.step = ImageLoaderCallBack.STEP_NET;
			mMemoryCache.put(urlAndPath, back.bitmap);
		} else {
			back.step = ImageLoaderCallBack.STEP_ERROR;
			back.bitmap = null;
		}
		return back;
	}

	/**
	 * 移除下载地址，与 addDownUrl 同一把锁
	 */
	private synchronized void removeDownUrl(String url) {
		downUrls.remove(url);
	}

	/**
	 * 添加下载地址，true为添加成功，false为添加失败
	 * 
	 * @param url
	 * @return
	 */
	private synchronized boolean addDownUrl(String url) {
		boolean added = false;
		if (downUrls.contains(url)) {
			// 处理稍后流程
		} else {
			added = true;
			downUrls.add(url);
		}
		return added;
	}
}

/*
 * Maps image URLs to cache files, downloads them over HTTP and decodes them into bitmaps sized
 * relative to the screen width. getFile puts every cache file in one ImageLoader directory, on
 * external storage when the application flag allows it and the medium is mounted, otherwise in
 * internal files. getBitmapForNet chains the steps: getFileForNet writes the response body to that
 * file, then getBitmapForFile decodes it. The class keeps no fields; it reads only files on disk
 * and the CodeBaseApplication settings.
 */
package com.welronia.codebase.utils.imgaeloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.welronia.codebase.application.CodeBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 静态的一些action类
 * 
 */
public class ImageLoaderStatic {
	/**
	 * 根据路径得到真实的文件。
	 * 
	 * @param url
	 *            为null则返回 文件目录而不是文件
	 * @return
	 */
	public static File getFile(String url) {
		File filePath;
		// External storage is used only when the flag is set and the medium reports mounted;
		// otherwise the internal path is required and a null one throws.
		if (CodeBaseApplication.EXTERNAL_STORAGE && isCanUseExternalStorage()) {
			if (CodeBaseApplication.EXTERNAL_FILE_PATH == null) {
				throw new NullPointerException(
						"AppConstants.EXTERNAL_FILE_PATH "
								+ "can not null, when AppConstants.EXTERNAL_STORAGE is false");
			}
			filePath = new File(new File(Environment
					.getExternalStorageDirectory(),
					CodeBaseApplication.EXTERNAL_FILE_PATH),
					ImageLoaderUtil.IMG_FILE_DIRECTORY);
		} else {
			if (CodeBaseApplication.INTERNAL_FILES_PATH == null) {
				throw new NullPointerException(
						"AppConstants.INTERNAL_FILES_PATH "
								+ " can not null, when AppConstants.EXTERNAL_STORAGE is true");
			}
			filePath = new File(CodeBaseApplication.INTERNAL_FILES_PATH,
					ImageLoaderUtil.IMG_FILE_DIRECTORY);
		}
		File file = filePath;
		// A null url yields the cache directory itself, which deleteCacheFile and the
		// ImageLoaderUtil constructor rely on.
		if (url != null) {
			file = new File(filePath, getFileNameForUrl(url));
		}
		return file;
	}

	/**
	 * 在url中,是以/连接,得到最后的一个/后面的数据。一般这个时候为文件名称。前面加上去掉协议和主机后的地址的哈希值，
	 * 不同地址的同名文件不会共用一个缓存文件。
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String getFileNameForUrl(String urlPath) {
		// The host is left out of the hash, so one path served under two host names shares its
		// file; a URL ending in "/" uses the segment before it.
		String[] segments = urlPath.split("/");
		String path = urlPath.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		return Integer.toHexString(path.hashCode()) + "_" + segments[segments.length - 1];
	}

	/**
	 * 是否能获取到外部存储
	 * 
	 * @return
	 */
	public static boolean isCanUseExternalStorage() {
		boolean isCanUse = false;
		try {
			// Any exception from the storage query counts as unmounted, so getFile falls back to
			// internal storage.
			isCanUse = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCanUse;
	}

	/**
	 * 根据imgUrl得到该图片的绝对路径
	 * 
	 * @param url
	 * @param isForce
	 *            强制返回值
	 * @return
	 */
	public static String getPathForImageUrl(String url, boolean isForce) {
		File file = getFile(url);
		String path = null;
		// With isForce false, null means no cached file, which isHaveCache checks; getBitmapForNet
		// forces it because it needs the path even when nothing was written.
		if (file.exists() || isForce) {
			path = file.getPath();
		}
		return path;
	}

	/**
	 * 删除目录中的文件
	 * 
	 * @param url
	 * @return
	 */
	public static void deleteFile(String url) {
		File file = getFile(url);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除所有的文件目录
	 * 
	 * @return
	 */
	public static void deleteCacheFile() {
		// The recursive delete removes the directory too; getFileForNet recreates missing parent
		// directories before writing.
		File file = getFile(null);
		deleteFile(file);
	}

	/**
	 * 删除指定的文件夹和文件,已不在使用的文件都删除
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles returns null on an I/O error; either way the directory delete is then
				// tried, and it succeeds only once it is empty.
				if (files != null && files.length != 0) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
					file.delete();
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * 拿到文件路径和宽度，得到指定尺寸的图片
	 * 
	 * @param context
	 * @param path
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT：指定最终的宽度
	 *            </ul>
	 * @param bmpWidth
	 * @return
	 */
	public static Bitmap getBitmapForFile(Context context, String path,
			int image_size, int bmpWidth) {
		File file = new File(path);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = getBitmapForFile(context, file, image_size, bmpWidth);
			// A file that exists but does not decode is deleted, so later lookups miss and the
			// image is downloaded again.
			if (bitmap == null) {
				file.delete();
			}
		}
		return bitmap;
	}

	/**
	 * 从网络上获取到文件
	 * 
	 * @param context
	 * @param url
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT：指定最终的宽度
	 *            </ul>
	 * @param bmpWidth
	 * @return
	 */
	public static Bitmap getBitmapForNet(Context context, String url,
			int image_size, int bmpWidth) {
		// Download failures are not reported; after a non-200 reply or I/O error the decode below
		// finds no file, or a partial one that is deleted if it fails to decode.
		getFileForNet(url);
		String filePath = getPathForImageUrl(url, true);
		return getBitmapForFile(context, filePath, image_size,
				bmpWidth);
	}

	/**
	 * 从网络上下载文件到本地
	 * 
	 * @param url
	 */
	public static void getFileForNet(String url) {
		int readLen;
		byte[] buf = new byte[512];
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();

			// Any other status writes nothing and throws nothing; callers see it only as a missing
			// file.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				File file = getFile(url);
				// 目录不存在
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				fos = new FileOutputStream(file);
				// 循环下载图片
				while ((readLen = is.read(buf)) > 0) {
					fos.write(buf, 0, readLen);
				}
				fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 拿到文件和宽度，得到指定尺寸的图片
	 * 
	 * @param context
	 * @param file
	 * @param image_size
	 *            <ul>
	 *            <li>IMAGE_SIZE_NONE，不压缩
	 *            <li>IMAGE_SIZE_MAX：最高，小于一屏的宽度
	 *            <li>IMAGE_SIZE_MID：中间，小于一屏的宽度 的 1/2
	 *            <li>IMAGE_SIZE_MIN：最低，小于一屏的宽度 的 1/4
	 *            <li>IMAGE_SIZE_APPOINT：指定最终的宽度
	 *            </ul>
	 * @param bmpWidth
	 *            如果指定最终的宽度，不为零，
	 *            则自动大在屏幕尺寸不超出范围，并且和image_size不冲突的情况下，返回指定的宽度
	 * @return
	 */
	public static Bitmap getBitmapForFile(Context context, File file,
			int image_size, int bmpWidth) {
		int inScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int outWidth;
		int outHeight;
		int scal = 1;
		// Until a bounds decode runs these hold the Options defaults; only IMAGE_SIZE_APPOINT
		// reads them later, and it always takes the bounds branch.
		outWidth = options.outWidth;
		outHeight = options.outHeight;
		if (image_size != ImageLoaderUtil.IMAGE_SIZE_NONE) {
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight.
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			outWidth = options.outWidth;
			outHeight = options.outHeight;
			if (image_size == ImageLoaderUtil.IMAGE_SIZE_MAX
					&& outWidth > inScreenWidth) {
				// On a 1080-pixel screen: MAX with 3000 wide gives 3000 / 540 = 5; MID with 1000
				// wide gives 1000 / 270 = 3; MIN with 400 wide gives 400 / 135 = 2.
				scal = outWidth / (inScreenWidth / 2);
			}
			if (image_size == ImageLoaderUtil.IMAGE_SIZE_MID
					&& outWidth > inScreenWidth / 2.0f) {
				scal = outWidth / (inScreenWidth / 4);
			}
			if (image_size == ImageLoaderUtil.IMAGE_SIZE_MIN
					&& outWidth > inScreenWidth / 4.0f) {
				scal = outWidth / (inScreenWidth / 8);
			}
			if (scal <= 0)
				scal = 1;
			// IMAGE_SIZE_APPOINT matches none of the three checks, so it decodes with sample size
			// 1 before the exact scaling below.
			options.inSampleSize = scal; // 设置图片缩放比例
		}
		options.inJustDecodeBounds = false;
		// RGB_565 stores two bytes per pixel and no alpha; the result is null when the file does
		// not decode.
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		// outWidth and outHeight are the file's full size here, so the height keeps the aspect
		// ratio: 800x600 scaled to 400 wide becomes 400x300; zero, above-screen or unchanged
		// widths skip this.
		if (bmp != null && image_size == ImageLoaderUtil.IMAGE_SIZE_APPOINT && bmpWidth > 0
				&& bmpWidth <= inScreenWidth && bmpWidth != outWidth) {
			// 按指定宽度等比缩放
			Bitmap scaled = Bitmap.createBitmap(bmpWidth,
					(int) (1.0f * bmpWidth * outHeight / outWidth),
					bmp.getConfig());
			new Canvas(scaled).drawBitmap(bmp, null,
					new Rect(0, 0, scaled.getWidth(), scaled.getHeight()), null);
			// The unscaled decode is recycled after drawing, since only the scaled copy is
			// returned.
			bmp.recycle();
			bmp = scaled;
		}
		return bmp;
	}
}

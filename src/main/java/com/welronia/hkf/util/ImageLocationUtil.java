package com.welronia.hkf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welronia.codebase.utils.imgaeloader.ImageLoaderStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local image files: where they go, compressing and saving them.
 */
public class ImageLocationUtil {

    /**
     * Longest side of a compressed image; larger images are sampled down by powers of two.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * The file fileName in directoryName beside the image loader's cache (external storage or
     * the app's files path, as CodeBaseApplication configures); the directory is created.
     */
    public static File getImageFileCreatePath(String directoryName, String fileName) {
        // Creating the directory here means callers get a path they can write to straight away.
        // mkdirs returns false when the directory already exists, so its result is left unread.
        File dir = new File(ImageLoaderStatic.getFile(null).getParentFile(), directoryName);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * The file name of a local image path.
     */
    public static String getLocationImageFileName(String imagePath) {
        return new File(imagePath).getName();
    }

    /**
     * Decodes src, sampled down to at most MAX_SIZE on its longest side, and writes it to dest as
     * JPEG at quality (0-100). Failures are only logged; dest is then missing or incomplete.
     */
    public static void compressImage(File src, File dest, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels. For an
        // unreadable file both stay at -1, so the loop below exits with sampleSize 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), options);
        int sampleSize = 1;
        // Integer division. For example, 4000x3000 gives 4000, then 2000, then 1000, so sampleSize
        // is 4 and the decode is 1000x750. A side of 2600 gives 1300 at /2, so it also ends at 4
        // (650).
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        // This must be reset before the real decode. Otherwise decodeFile returns null again and
        // nothing is written.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return;
        }
        writeJpeg(dest, bitmap, quality);
        // The pixels are freed only after writeJpeg has finished with them. The bitmap must not be
        // drawn after this.
        bitmap.recycle();
    }

    /**
     * Writes bitmap to file as JPEG at full quality.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        writeJpeg(file, bitmap, 100);
    }

    private static void writeJpeg(File file, Bitmap bitmap, int quality) {
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks ImageLoaderUtil's loading path. A first load fetches a picture over the network into an
 * ImageView and leaves it both in memory and as a file. Later loads report through callback steps
 * which source served them. steps() runs loadBitmap and collects steps until one other than start
 * or no-cache arrives. The second test uses a local server that answers after 300 ms so that two
 * loads of one URL overlap, then checks that a later load still completes.
 */
package com.welronia.codebase.utils.imgaeloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.welronia.codebase.application.CodeBaseApplication;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilTest extends AppTestSupport {

    /** Caches on the device's external storage (the host app's EXTERNAL_STORAGE setting). */
    public static void useExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CodeBaseApplication.EXTERNAL_STORAGE = true;
    }

    private static List<Integer> steps(String url) {
        final List<Integer> steps = new ArrayList<>();
        // The callback fires once per step, so the steps build up in the order they were reported.
        ImageLoaderUtil.getInstance().loadBitmap(RuntimeEnvironment.getApplication(), url, (bitmap, step) -> steps.add(step));
        // STEP_START and STEP_NO_CACHE are intermediate steps; any other step names the source
        // that served the picture, so the wait ends there.
        waitFor(() -> steps.stream().anyMatch(s -> s != ImageLoaderCallBack.STEP_START && s != ImageLoaderCallBack.STEP_NO_CACHE));
        return steps;
    }

    @Test
    public void loadsIntoAnImageViewCachingInMemoryAndOnDisk() {
        useExternalStorage();
        Context app = RuntimeEnvironment.getApplication();
        String url = SERVER.url() + "/img/c/00ff00.png";
        final ImageView view = new ImageView(app);
        ImageLoaderUtil.getInstance().loadBitmapToImageView(url, view);
        // Waits until the ImageView holds a decoded bitmap, not just any drawable.
        waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        // the stand-in's placeholder is 320 x 240
        assertEquals(240, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
        // getFile derives the cache file from the URL alone, so the test can find the file without
        // going through the loader.
        File file = ImageLoaderStatic.getFile(url);
        assertTrue(file.exists());

        // A second load of the same URL is served from memory, so only the start and cache steps
        // appear.
        assertEquals(Arrays.asList(ImageLoaderCallBack.STEP_START, ImageLoaderCallBack.STEP_CACHE), steps(url));
        // the same picture by another host name: not in memory, but its file is on disk
        String sameFile = url.replace("127.0.0.1", "localhost");
        assertEquals(Arrays.asList(ImageLoaderCallBack.STEP_START, ImageLoaderCallBack.STEP_FILE), steps(sameFile));
        // another path ending in the same name (nothing there) is not that picture
        assertFalse(steps(SERVER.url() + "/img/u/00ff00.png").contains(ImageLoaderCallBack.STEP_FILE));

        ImageLoaderStatic.deleteFile(url);
        assertFalse(file.exists());
        final ImageView again = new ImageView(app);
        // Deleting the file leaves the memory copy in place, so this call skips memory. The file
        // reappearing shows the picture was downloaded and stored again.
        ImageLoaderUtil.getInstance().loadBitmapToImageViewNotCache(url, again);
        waitFor(() -> again.getDrawable() != null && ((BitmapDrawable) again.getDrawable()).getBitmap() != null);
        assertTrue(file.exists());

        ImageLoaderUtil.clearCache();
        // clearCache removes the whole cache directory, not only the files in it.
        assertFalse(file.getParentFile().exists());
    }

    /** Two loads of one picture at once: one downloads, the other waits and takes its result; later loads go ahead. */
    @Test
    public void aLoadThatWaitedForAnotherLeavesThePictureFree() throws Exception {
        useExternalStorage();
        Context app = RuntimeEnvironment.getApplication();
        byte[] png;
        // Fetches the bytes of a real image from SERVER; the slow server replays them so the
        // loader has something it can decode.
        try (InputStream in = new URL(SERVER.url() + "/img/c/ff0000.png").openStream()) {
            png = in.readAllBytes();
        }
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // The 300 ms delay keeps the first download in flight while the second load
                // starts.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // Interrupted while sleeping: the exchange is dropped without any response.
                return;
            }
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        // With the default executor, HttpServer handles exchanges one at a time on its own thread;
        // a pool lets overlapping requests run together.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png";
            List<Integer> steps = new CopyOnWriteArrayList<>();
            // Two loads of the same URL back to back: one should report STEP_NET, and the other,
            // having waited, cache or file.
            ImageLoaderUtil.getInstance().loadBitmap(app, url, (bitmap, step) -> steps.add(step));
            ImageLoaderUtil.getInstance().loadBitmap(app, url, (bitmap, step) -> steps.add(step));
            waitFor(() -> steps.contains(ImageLoaderCallBack.STEP_NET)
                    && (steps.contains(ImageLoaderCallBack.STEP_CACHE) || steps.contains(ImageLoaderCallBack.STEP_FILE)));

            final ImageView fresh = new ImageView(app);
            // This load skips memory; it completing shows that the overlap left the URL free for
            // another download.
            ImageLoaderUtil.getInstance().loadBitmapToImageViewNotCache(url, fresh);
            waitFor(() -> fresh.getDrawable() != null && ((BitmapDrawable) fresh.getDrawable()).getBitmap() != null);
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            slow.stop(0);
        }
    }
}

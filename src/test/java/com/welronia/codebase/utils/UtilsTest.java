/*
 * Checks helpers of the utils package under Robolectric. These are ViewOpeUtil's countdown on an
 * SMS button, its reading of a verification code from incoming SMS, its dial intent and its
 * rewriting of image URLs in HTML to cached files. It also checks that KeyStoreUtil's typed values
 * survive in a fresh instance. For the SMS part, an in-memory ContentProvider is registered under
 * the sms authority, so inserts made through receiveSms reach whatever observer smsCodeListener
 * installs. The image part reuses the external-storage setup from ImageLoaderUtilTest.
 */
package com.welronia.codebase.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import com.welronia.codebase.utils.imgaeloader.ImageLoaderStatic;
import com.welronia.codebase.utils.imgaeloader.ImageLoaderUtilTest;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTestSupport {

    /** The device's SMS store: messages with body and date; an insert notifies its observers. */
    public static class SmsStore extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives a database held only in memory, so each provider
         * starts empty.
         */
        private SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only body and date columns exist, so a query asking for any other column fails in
            // SQLite.
            db.execSQL("create table sms (body text, date integer)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every path under the authority reads the same single table.
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        public Uri insert(Uri uri, ContentValues values) {
            db.insert("sms", null, values);
            // This notification is what wakes a ContentObserver registered on the sms URI; without
            // it the code listener would never see the insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void receiveSms(String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("body", body);
        sms.put("date", date);
        // This URI resolves to SmsStore only once setupContentProvider has registered it under the
        // sms authority.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    @Test
    public void smsButtonCountsDownAndTheCodeIsReadFromTheNewestSms() {
        final TextView button = new TextView(app);
        final List<String> shown = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        button.setClickable(true);
        // The last argument 1 gives a one-step countdown. The expected texts are the sent label
        // with 1, then with (1) and (0), and finally the reset label.
        ViewOpeUtil.sendSmsWaitting(app, button, "重新获取", "已发送", null, null, null, null, 1);
        // Two text changes mean the countdown is running, so the button must already be locked.
        waitFor(() -> shown.size() == 2);
        assertFalse(button.isClickable());
        // The reset label marks the end of the countdown, after which the button is clickable
        // again.
        waitFor(() -> shown.contains("重新获取"));
        assertEquals(Arrays.asList("已发送1", "已发送(1)", "已发送(0)", "重新获取"), shown);
        assertTrue(button.isClickable());

        Robolectric.setupContentProvider(SmsStore.class, "sms");
        List<String> codes = new ArrayList<>();
        ViewOpeUtil.smsCodeListener(app, codes::add);
        // Each insert notifies, and every time the code is taken from the newest message (date
        // 2000). So all three callbacks report 246810, even for the insert of a message that holds
        // no code at all.
        receiveSms("【房客通】验证码(246810)，5分钟内有效", 2000);
        receiveSms("旧短信(135790)", 1000);
        receiveSms("没有验证码", 500);
        waitFor(() -> codes.size() == 3);
        assertEquals(Arrays.asList("246810", "246810", "246810"), codes);
    }

    @Test
    public void dialsTheNumber() {
        // ACTION_DIAL with a tel: URI opens the dialer without placing the call.
        ViewOpeUtil.toDialCallPhone(app, "4008001234");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void webContentGetsCachedImageFiles() {
        // Sets up the storage the image cache uses before getFile is asked for a path.
        ImageLoaderUtilTest.useExternalStorage();
        String cached = SERVER.url() + "/img/c/0000ff.png", missing = SERVER.url() + "/img/u/none.png";
        // One tag is double-quoted and one single-quoted. Only the URL that has a cached picture
        // gets replaced.
        String html = "<p><img src=\"" + cached + "\"><img src='" + missing + "'></p>";
        WebView web = new WebView(app);
        ViewOpeUtil.setCacheWebViewImage(web, html);
        // The WebView is loaded only after the images are fetched, so the test waits for its last
        // loadDataWithBaseURL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String file = Uri.fromFile(ImageLoaderStatic.getFile(cached)).toString();
        // The expected HTML is the input with the cached URL swapped for a file URI of its cache
        // file; the missing URL and both quote styles are left as they were.
        assertEquals(html.replace(cached, file), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(new File(Uri.parse(file).getPath()).exists());
    }

    @Test
    public void keyStoreValuesKeepTheirTypesInANewInstance() throws Exception {
        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        KeyStoreUtil first = KeyStoreUtil.getInstance(app, "keystore-test");
        // One put per value type, including a string set; put returns the store, which allows the
        // chaining.
        first.put("s", "v").put("b", true).put("f", 1.5f).put("i", 7).put("l", 8L).put("set", set);
        // a new process: the cached instances are gone
        Field cache = KeyStoreUtil.class.getDeclaredField("mapKeyStores");
        // Reflection sets the private static map to null, so getInstance has to build a new object
        // whose values can come only from persistent storage.
        cache.setAccessible(true);
        cache.set(null, null);
        KeyStoreUtil store = KeyStoreUtil.getInstance(app, "keystore-test");
        assertNotSame(first, store);
        // Each default has the stored type, so get must return a Boolean, Float, Integer, Long and
        // Set equal to what was put.
        assertEquals(Arrays.asList("v", true, 1.5f, 7, 8L, set), Arrays.asList(store.get("s", ""),
                store.get("b", false), store.get("f", 0f), store.get("i", 0), store.get("l", 0L), store.get("set", new HashSet<String>())));
    }
}

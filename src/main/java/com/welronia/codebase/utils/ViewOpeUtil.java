/*
 * Groups view helpers: loading HTML into a WebView after caching its http images locally, opening
 * the dialer, watching the SMS store for a numeric code in parentheses, and a one-second countdown
 * that drives a button. The countdown loop runs on a pool thread and posts each event to a
 * Handler, so callbacks run on the thread that created it. Emptying the list it returns ends the
 * countdown early.
 */
package com.welronia.codebase.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.welronia.codebase.utils.imgaeloader.ImageLoaderCallBack;
import com.welronia.codebase.utils.imgaeloader.ImageLoaderStatic;
import com.welronia.codebase.utils.imgaeloader.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewOpeUtil {
    public static void setCacheWebViewImage(final WebView webView, final String webContent) {
        if (webContent != null) {
            if (ImageLoaderStatic.isCanUseExternalStorage()) {
                //filter image url
                int now = 0;
                final List<String> urls = new ArrayList<String>();
                while (true) {
                    int start = webContent.indexOf("http://", now);
                    if (start == -1) break;
                    // The character just before the URL, normally the opening quote, is taken as
                    // the closing delimiter. A URL at index 0 has none, so it is passed over.
                    if (start == 0) {
                        now = 1;
                        continue;
                    }
                    int end = webContent.indexOf(webContent.substring(start - 1, start), start);
                    // The next search resumes at the closing delimiter, past this URL.
                    now = end;
                    if (end == -1) break;
                    urls.add(webContent.substring(start, end));
                }
                // With nothing to wait for, the page loads at once, because the handler's count
                // would never be reached.
                if (urls.size() == 0) {
                    webView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
                    return;
                }

                // Created on the calling thread, so image results are counted on that thread's
                // looper; count and successUrl are used only inside this handler.
                final Handler handler = new Handler() {

                    private int count = 0;

                    private List<String> successUrl = new ArrayList<String>();

                    private String content = webContent;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Each message, success or error, counts toward urls.size(), and the page
                        // is loaded when the two match.
                        count++;
                        if (msg.what == 1) {
                            successUrl.add(msg.obj.toString());
                        }
                        if (count == urls.size()) {

                            for (String url : successUrl) {
                                // A null cached path leaves the original URL in the page.
                                String path = ImageLoaderStatic.getPathForImageUrl(url, true);
                                if (path != null) {
                                    // String.replace swaps every occurrence, so a URL repeated in
                                    // the page is rewritten everywhere at once.
                                    content = content.replace(url, Uri.fromFile(new File(path)).toString());

                                }
                            }
                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }
                    }
                };

                for (String url : urls) {
                    ImageLoaderUtil.getInstance().loadBitmap(webView.getContext(), url, new ImageLoaderCallBack() {

                        @Override
                        public void callBackBitmap(Bitmap bitmap, int step) {
                            // Step 0 reports without a URL; a non-null bitmap reports success for
                            // url.
                            if (step == ImageLoaderCallBack.STEP_ERROR) {
                                // Errors carry what=0, so they count without adding to successUrl.
                                handler.sendEmptyMessage(0);
                            }
                            if (bitmap != null) {
                                handler.sendMessage(handler.obtainMessage(1, url));
                            }
                        }
                    });

                }
            } else {
                webView.loadDataWithBaseURL(null, webContent, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Opens the dialer with the number filled in, without placing the call; NEW_TASK lets a
     * context that is not an activity start it.
     */
    public static void toDialCallPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface SmsCodeCallBack {
        public void smsCode(String code);
    }

    /**
     * Watches the whole SMS provider, including descendant URIs. Each change re-reads the newest
     * message and reports a code if one is found. The returned observer is what a caller needs to
     * unregister it.
     */
    public static ContentObserver smsCodeListener(final Context context, final SmsCodeCallBack callBack) {
        String SMS_URI_ALL = "content://sms/";
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse(SMS_URI_ALL);
        // new Handler() delivers onChange on the calling thread's looper.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                String smsCode = getSmsAuthCode(context);
                // onChange runs for any SMS change, so the same code can be reported more than
                // once.
                if (callBack != null && smsCode != null) {
                    callBack.smsCode(smsCode);
                }
            }
        };

        //注册短信变化监听
        contentResolver.registerContentObserver(uri, true, observer);
        return observer;
    }

    private static String getSmsAuthCode(Context context) {
        String SMS_URI_ALL = "content://sms/";
        String authCode = null;
        String[] projection = new String[]{"body"};
        ContentResolver contentResolver = context.getContentResolver();
        // The sort string ends with a limit clause, so only the newest message by date comes back.
        Cursor cursor = contentResolver.query(Uri.parse(SMS_URI_ALL), projection, null, null, "date desc limit 0,1 ");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                authCode = findVerificationCode(body);
            }
            cursor.close();
        }
        return authCode;
    }

    /**
     * Joins every digit found between '(' and ')' anywhere in the body. Example: "Code (48 21) for
     * (x9)" gives "48219". Digits outside parentheses are ignored, and a body with no such digits
     * gives null.
     */
    private static String findVerificationCode(String str) {
        if (str == null) return null;
        StringBuffer code = new StringBuffer();
        boolean inParentheses = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '(') inParentheses = true;
            if (c == ')') inParentheses = false;
            if (inParentheses) {
                if ('0' <= c && c <= '9') {
                    code.append(c);
                }
            }
        }
        return code.length() == 0 ? null : code.toString();
    }

    /**
     * 倒计时从传入倒计时时间开始
     */
    public static List<Integer> runSeconds(final int seconds, final RunSecondsCallBack callBack) {
        // Message codes map to callbacks: 0 is start, 1 is a tick with the seconds left in arg1,
        // and 2 is stop. The handler belongs to the caller's thread, so the callbacks run there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        if (callBack != null) callBack.start();
                        break;

                    case 1:
                        if (callBack != null) callBack.runSeconds(msg.arg1);
                        break;
                    case 2:
                        if (callBack != null) callBack.stop();
                        break;
                }
            }

            ;
        };
        // Returned to the caller as a stop flag: while it holds an element the countdown goes on,
        // and emptying it ends the loop at the next tick.
        final List<Integer> timeCollection = new ArrayList<Integer>();

        timeCollection.add(seconds);

        // start is queued before the worker is submitted, so it comes before the first tick.
        handler.sendMessage(handler.obtainMessage(0, 0, 0));
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                int waitting = seconds;
                // Example: seconds 3 posts ticks 3, 2, 1, 0 one second apart. After the fourth
                // sleep, waitting drops to -1 and the loop ends, so stop comes about seconds+1
                // seconds after start.
                do {
                    handler.sendMessage(handler.obtainMessage(1, waitting, 0));
                    ThreadPoolUtil.sleep(1000);
                    // The empty check runs only after a sleep, so a stop request takes effect
                    // within about a second.
                    if (timeCollection.size() == 0 || --waitting < 0) {
                        break;
                    }
                } while (true);
                // stop is sent whether the loop ended by counting down or because the list was
                // emptied.
                handler.sendMessage(handler.obtainMessage(2, 0, 0));
            }
        });
        return timeCollection;

    }

    /**
     * Receives countdown events on the handler's thread: start once, runSeconds for each tick,
     * then stop once.
     */
    public interface RunSecondsCallBack {
        public void start();

        public void runSeconds(int time);

        public void stop();
    }

    /**
     * 验证码倒计时
     */
    public static List<Integer> sendSmsWaitting(Context context, final TextView btn, final String stopText,
                                                final String runText,
                                                final Integer stopTextColor, final Integer runTextColor,
                                                final Integer stopTextBgResource, final Integer runTextBgResource, Integer waittingTime) {
        // Stays an empty list when btn is null, so no countdown starts and clearing the list has
        // no effect.
        List<Integer> timeCollection = new ArrayList<Integer>();
        // A null wait defaults to 60 seconds.
        if (waittingTime == null) waittingTime = 60;
        final int seconds = waittingTime.intValue();
        if (btn != null) {
            // The button is unclickable while the countdown runs and clickable again on stop.
            // Colours and backgrounds are applied only when they are non-null.
            timeCollection = ViewOpeUtil.runSeconds(waittingTime, new RunSecondsCallBack() {
                @Override
                public void stop() {
                    btn.setText(stopText);
                    if (stopTextColor != null)
                        btn.setTextColor(stopTextColor.intValue());
                    if (stopTextBgResource != null)
                        btn.setBackgroundResource(stopTextBgResource.intValue());
                    btn.setClickable(true);
                }

                @Override
                public void start() {
                    // The start text joins runText and the full seconds without parentheses,
                    // unlike each tick, e.g. "Resend60" and then "Resend(60)".
                    btn.setText(runText + seconds);
                    if (runTextColor != null)
                        btn.setTextColor(runTextColor.intValue());
                    if (runTextBgResource != null)
                        btn.setBackgroundResource(runTextBgResource.intValue());
                    btn.setClickable(false);
                }

                @Override
                public void runSeconds(int time) {
                    btn.setText(runText + "(" + time + ")");
                }
            });
        }

        return timeCollection;
    }
}

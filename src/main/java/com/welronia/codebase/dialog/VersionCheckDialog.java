package com.welronia.codebase.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welronia.codebase.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update prompt: shows the new version, and on "update" downloads the APK from the URL with a
 * progress dialog and hands it to the system installer. The outcome reaches the listener, on the
 * main thread, as one of the WHICH_* codes.
 */
public class VersionCheckDialog {

    /** The APK was downloaded and handed to the system installer. */
    public static final int WHICH_INSTALL = 1;
    /** The user put off an update that is not mandatory. */
    public static final int WHICH_SKIP = 2;
    /** The update was not started: the user turned down a mandatory update. */
    public static final int WHICH_NOT_UPDATE = 3;
    /** The download failed; unless the listener finishes the activity, the prompt is shown again. */
    public static final int WHICH_DOWNLOAD_FAILED = 4;
    /** There is no download address, so no new version to update to. */
    public static final int WHICH_NO_VERSION = 5;

    private Activity activity;
    private int iconRes;
    private String downloadUrl;
    private String versionName;
    private boolean isEnforcement;
    private DialogInterface.OnClickListener listener;

    private ProgressDialog progressDialog;

    /**
     * @param iconRes       icon shown beside the title
     * @param downloadUrl   where the new APK is downloaded from
     * @param versionName   the new version's name, shown as "V" + versionName
     * @param isEnforcement a mandatory update offers "quit" instead of "later"
     */
    public VersionCheckDialog(Activity activity, int iconRes, String downloadUrl, String versionName, boolean isEnforcement,
                              DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.iconRes = iconRes;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;
        this.isEnforcement = isEnforcement;
        this.listener = listener;
    }

    public void show() {
        // A null or empty URL shows no prompt. The listener gets WHICH_NO_VERSION with a null
        // dialog.
        if (TextUtils.isEmpty(downloadUrl)) {
            callBack(null, WHICH_NO_VERSION);
            return;
        }
        // Not cancelable: back and outside touches do nothing, so the user has to pick one of the
        // two buttons.
        new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setTitle("发现新版本 V" + versionName)
                .setMessage(isEnforcement ? "当前版本已停止使用，请更新后继续使用。" : "是否立即下载并安装新版本？")
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the prompt, and the progress dialog takes its place.
                        download();
                    }
                })
                .setNegativeButton(isEnforcement ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack(dialog, isEnforcement ? WHICH_NOT_UPDATE : WHICH_SKIP);
                    }
                })
                .show();
    }

    private void download() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载 V" + versionName);
        // Progress is a whole percentage from 0 to 100.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Uses the app's external files folder when it is available, or else the internal
                // cache. Every download writes over the same file name.
                final File apk = new File(dir != null ? dir : activity.getCacheDir(), "update.apk");
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 fails the download. HttpURLConnection does not
                    // follow a redirect that changes protocol, such as http to https.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length, and the bar then stays at 0
                    // until the end.
                    long total = conn.getContentLength();
                    apk.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        long loaded = 0;
                        int shown = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            loaded += n;
                            // Example: 4,096,000 of 8,192,000 bytes gives 50. The multiply is done
                            // in long, so large files do not overflow int.
                            final int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
                            // Posts to the UI thread only when the whole percent changes, so at
                            // most about 100 times rather than once per 8 KB buffer.
                            if (percent != shown) {
                                shown = percent;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setProgress(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closed in finally, so a failed read still releases the file and the
                        // connection.
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    done = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed, so it is never handed to the installer.
                    apk.delete();
                }
                final boolean succeed = done;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (succeed) {
                            // The installer is started before the listener hears WHICH_INSTALL.
                            install(apk);
                            callBack(progressDialog, WHICH_INSTALL);
                        } else {
                            // The listener runs first. If it finishes the activity there, the
                            // prompt does not come back.
                            callBack(progressDialog, WHICH_DOWNLOAD_FAILED);
                            if (!activity.isFinishing()) show(); // again: retry, or put off if not mandatory
                        }
                    }
                });
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void callBack(DialogInterface dialog, int which) {
        // With no listener, the outcome is dropped.
        if (listener != null) listener.onClick(dialog, which);
    }
}

/*
 * Splash screen base: on creation it checks the platform version. It then either shows a dialog
 * whose click closes the activity, or waits delayTime() and calls the subclass's doEnterInto.
 */
package com.welronia.codebase.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.welronia.codebase.R;
import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.dialog.ConfirmDialog;
import com.welronia.codebase.utils.ThreadPoolUtil;

public abstract class BaseWelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionRestrictions();
    }

    protected void versionRestrictions() {
        // Below Ice Cream Sandwich the flow stops here and delayWaiting is never started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new ConfirmDialog(this, getString(R.string.version_restrictions_text), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            delayWaiting();
        }
    }

    protected void delayWaiting() {
        ThreadPoolUtil.executeDelay(delayTime(), new ThreadPoolUtil.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object object) {
                doEnterInto();
            }
        });
    }

    protected abstract void doEnterInto();

    /**
     * The default delay of 1500 is handed to ThreadPoolUtil.executeDelay; override this to change
     * it.
     */
    protected long delayTime() {
        return 1500;
    }
}

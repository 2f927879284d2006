/*
 * Base activity that gives subclasses a translucent, tinted status bar, a single replaceable
 * toast, fade transitions on start and finish, and registration as the application's current
 * activity. onCreate reads the three overridable hooks once into fields. setContentView and
 * onStart then act on those cached values, so a hook's answer is fixed for the activity's life.
 * onStart and onStop set and clear CodeBaseApplication.currentActivity when the application is of
 * that class.
 */
package com.welronia.codebase.activities.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welronia.codebase.R;
import com.welronia.codebase.application.CodeBaseApplication;
import com.welronia.codebase.dialog.WaitingDialog;
import com.welronia.codebase.utils.SystemBarUtil;

public class BaseActivity extends AppCompatActivity {

    public WaitingDialog waitingdialog;

    protected Toast mToast;
    /**
     * Cached hook results; they hold the hooks' default values until onCreate overwrites them.
     */
    private boolean isSetInvadeSystemBar = true;
    private boolean isInvadeSystemBar = false;
    /**
     * Null means onStart falls back to R.color.bar_bg_color.
     */
    private Integer systemBarColor=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitingdialog = new WaitingDialog(this);
        // Hooks run when a subclass calls super.onCreate, so an override that reads fields the
        // subclass assigns after that call sees them unassigned.
        isSetInvadeSystemBar = isSetInvadeSystemBar();
        isInvadeSystemBar = isInvadeSystemBar();
        systemBarColor= systemBarColor();
        initSystemBar();
    }

    @Override
    protected void onStop() {
        if (getApplication() instanceof CodeBaseApplication) {
            // Clears only if this activity is still the registered one. When moving to another
            // activity, the new one's onStart runs before this one's onStop, so an unconditional
            // clear would erase the new entry.
            if (((CodeBaseApplication) getApplication()).currentActivity == this) {
                ((CodeBaseApplication) getApplication()).currentActivity = null;
            }
        }
        super.onStop();
    }

    protected boolean isSetInvadeSystemBar() {
        return true;
    }

    protected boolean isInvadeSystemBar() {
        return false;
    }

    protected Integer systemBarColor(){
        return null;
    }

    private void initSystemBar() {
        if (isSetInvadeSystemBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lets the layout extend under the status bar on KitKat and later; older versions
                // keep the normal bar.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so that the View overload below applies the system-window
        // padding to this root view.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (isSetInvadeSystemBar) {
        if (!isInvadeSystemBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // With a translucent bar but no invasion, the root is padded by the bar's height
                // so content starts below it.
                view.setFitsSystemWindows(true);
            }
        }
        }
        super.setContentView(view);
    }



    @Override
    protected void onStart() {
        if (getApplication() instanceof CodeBaseApplication)
            ((CodeBaseApplication) getApplication()).currentActivity = this;
        super.onStart();

        // Tinting depends only on isInvadeSystemBar, and a new SystemBarUtil is built on every
        // onStart; a subclass colour takes precedence over the resource default.
        if (!isInvadeSystemBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SystemBarUtil manager = new SystemBarUtil(this);
                manager.setStatusBarTintEnabled(true);
                if(systemBarColor!=null){
                    manager.setTintColor(systemBarColor);
                }else {
                    manager.setTintColor(getResources().getColor(R.color.bar_bg_color));
                }
            }
        }
    }

    public void showToast(int msg) {
        showToast(getResources().getString(msg));
    }

    public void showToast(String msg) {
        // Cancelling the previous toast makes rapid calls replace the message rather than queue
        // several.
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the toast from referencing this activity.
        mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition override must follow the start call to apply to it; the NoAnim variants
        // skip it by calling super directly.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }


    public void startActivityNoAnim(Intent intent) {
        super.startActivity(intent);
    }



    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    public void startActivityForResultNoAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        // The same fade is applied after finish, so it governs the closing transition.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    public void finishNoAnim() {
        super.finish();
    }

    /**
     * A wrong T fails with ClassCastException at the call site, not here.
     */
    protected <T extends View> T $(int id) {
        return super.findViewById(id);
    }


    public Drawable getDrawable1(@DrawableRes int resId) {
        // These helpers take resource ids and return resolved values through ContextCompat or
        // Resources.
        return ContextCompat.getDrawable(this, resId);
    }

    public int getColor1(@ColorRes int colorid) {
        return ContextCompat.getColor(this, colorid);
    }
    public String getString1(@StringRes int stringId) {
        return getResources().getString(stringId);
    }

    public String[] getArrayStr(@ArrayRes int arrid) {
        return getResources().getStringArray(arrid);
    }

    public static class BaseHandler extends Handler {
    }

}

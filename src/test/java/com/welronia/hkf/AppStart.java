/*
 * Runs the app from its manifest launcher entry to a loaded main screen and records what a user
 * would see. start finds the launcher class at run time and lets the welcome screen finish,
 * turning down the update dialog if one appears. It waits until the find list has rows. onScreen
 * gathers the texts lying inside the window, and the decor view is drawn into a bitmap saved as a
 * PNG. The native graphics mode lets that drawing produce real pixels.
 */
package com.welronia.hkf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.hkf.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the stand-in server, then the manifest's launcher activity in Robolectric,
 * through the welcome delay and the update prompt ("以后再说") into MainActivity; prints the
 * texts on screen and saves a screenshot to target/screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("Housing stand-in at " + SERVER.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest, so the run follows whichever activity is declared as
        // launcher there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // The welcome screen either moves on by itself or raises an update dialog, whose negative
        // button puts the update off.
        waitFor(() -> welcome.isFinishing() || latestDialog() instanceof AlertDialog);
        if (!welcome.isFinishing()) {
            System.out.println("Update prompt: " + texts(latestDialog().getWindow().getDecorView()));
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(welcome::isFinishing);
        }
        MainActivity main = follow(welcome, MainActivity.class);
        final ListView list = main.findViewById(R.id.main_find_listview);
        // Rows in the list mean the first data load has finished, so the texts and screenshot
        // include it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        View screen = main.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        onScreen(screen, shown);
        System.out.println("On screen: " + shown);
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The texts of the views that show within the screen. */
    private static void onScreen(View view, List<String> out) {
        // getGlobalVisibleRect returns false for a view wholly outside the window, so such views
        // and their children are skipped. texts() in AppTestSupport checks only visibility.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                onScreen(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

/*
 * Drives the app's start screen under Robolectric against the test server's seeded app version.
 * The launcher intent must open WelcomeActivity, whose update check either shows a dialog or goes
 * straight on to MainActivity. Each test builds a fresh WelcomeActivity and uses waitFor to poll
 * until a dialog, toast or finish appears. It then clicks a dialog button and checks which
 * activity is started next. Tests that edit the shared SERVER.db.appVersion restore its fields in
 * finally, so later tests see the seeded values.
 */
package com.welronia.hkf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.welronia.hkf.module.MainActivity;
import com.welronia.hkf.module.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsUpdateThenEntersMainWithListings() {
        // The intent comes from the package manager, so the assertion checks the manifest's
        // launcher entry rather than just naming the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welronia.hkf");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        // The update check answers asynchronously, so the test polls until the newest dialog is an
        // AlertDialog and is showing.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog update = (AlertDialog) latestDialog();
        // The negative button declines the optional update; the welcome screen then finishes, and
        // follow takes the activity it started as a MainActivity.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitFor(() -> welcome.isFinishing());
        MainActivity main = follow(welcome, MainActivity.class);
        final ListView list = main.findViewById(R.id.main_find_listview);
        // The list is filled after the activity starts, so the test waits for an adapter with
        // rows; the seed data is expected to give more than three rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(texts(list).toString(), texts(list).size() > 3);
    }

    @Test
    public void forcedUpdateDeclinedQuitsAndFailedCheckStillEnters() {
        Seed.AppVersion version = SERVER.db.appVersion;
        try {
            // With enforcement set the update is mandatory, so declining it must finish the
            // welcome screen without starting any activity, as the null next-activity assertion
            // checks.
            version.enforcement = true;
            final WelcomeActivity forced = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(forced::isFinishing);
            assertNull(shadowOf(forced).getNextStartedActivity());

            // The server fails on the check (its version has no osType): the toast shows and the app is entered.
            version.osType = null;
            final WelcomeActivity failed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(failed::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // This runs even when an assertion fails, so later tests see an optional version
            // again.
            version.enforcement = false;
            version.osType = "ANDROID";
        }
    }

    @Test
    public void failedDownloadOffersTheUpdateAgainAndLaterEnters() {
        Seed.AppVersion version = SERVER.db.appVersion;
        String url = version.downloadUrl;
        try {
            version.downloadUrl = "/img/u/gone.apk"; // answered 404
            final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> welcome.getString(R.string.welcome_update_app_error).equals(toast()));
            // After the failure the update is offered again, so the newest dialog must be showing.
            AlertDialog again = (AlertDialog) latestDialog();
            assertTrue(again.isShowing());
            again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(welcome::isFinishing);
            // Declining the second offer still enters the app.
            follow(welcome, MainActivity.class);

            // a newer version with no download address offers nothing: the app is entered
            version.downloadUrl = null;
            final WelcomeActivity plain = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(plain::isFinishing);
            follow(plain, MainActivity.class);
        } finally {
            // Puts back the seeded address so other tests can offer a working download.
            version.downloadUrl = url;
        }
    }
}

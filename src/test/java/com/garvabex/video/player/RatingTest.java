/*
 * Covers both sides of the rating prompt. One side is when MainActivity launches DialogShowRating,
 * judged from a faked first-install time and two preferences. The other is what each of the
 * prompt's buttons writes back. All tests share the app's default preferences through
 * Global.getPrefs. The read permission is granted first, so launching MainActivity asks for
 * nothing.
 */
package com.garvabex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = Global.getPrefs(app);
        shadowOf(app).grantPermissions(MainActivity.READ_VIDEO);
    }

    Intent startedAfterLaunch(long daysSinceInstall) {
        // Moves the install time back by whole days. The package info is changed in place, so the
        // change holds for the launch that follows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysSinceInstall);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Returns null when the launch started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainActivityStartsThePromptOnlyWhenItIsDue() {
        // No day count is stored yet, so 0 days already meets the default of 0.
        assertEquals(DialogShowRating.class.getName(), startedAfterLaunch(0).getComponent().getClassName());

        prefs.edit().putInt(PrefsName.PREFS_SHOW_RATING_DAY, 5).apply();
        // 4 is below the stored 5, so nothing starts, while 5 meets it.
        assertNull(startedAfterLaunch(4));
        assertEquals(DialogShowRating.class.getName(), startedAfterLaunch(5).getComponent().getClassName());

        prefs.edit().putBoolean(PrefsName.SHOW_RATING, true).apply();
        // Once the prompt is answered, even 30 days starts nothing.
        assertNull(startedAfterLaunch(30));
    }

    DialogShowRating prompt() {
        return Robolectric.buildActivity(DialogShowRating.class).setup().get();
    }

    @Test
    public void laterAddsFiveDaysAndNoMarksItAnswered() {
        DialogShowRating later = prompt();
        // Each Later adds 5 to the stored day count: 0, then 5, then 10.
        later.findViewById(R.id.btn_later).performClick();
        later = prompt();
        later.findViewById(R.id.btn_later).performClick();
        assertEquals(10, prefs.getInt(PrefsName.PREFS_SHOW_RATING_DAY, 0));
        assertFalse(prefs.getBoolean(PrefsName.SHOW_RATING, false));
        assertTrue(later.isFinishing());

        DialogShowRating no = prompt();
        // The btn_cansel button marks the prompt answered, so it is not shown again.
        no.findViewById(R.id.btn_cansel).performClick();
        assertTrue(prefs.getBoolean(PrefsName.SHOW_RATING, false));
        assertTrue(no.isFinishing());
    }

    static void answer(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        // Makes the package manager resolve this exact intent to an activity, so starting it
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void rateMarksItAnsweredAndOpensTheStoreElseTheWebPage() {
        // With activity checking on, starting an intent that nothing resolves throws, so only
        // registered intents can open.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        answer(new Intent(Intent.ACTION_VIEW, web));
        // Only the web page resolves so far, so Rate falls back to it.
        prompt().findViewById(R.id.btn_ok).performClick();
        assertTrue(prefs.getBoolean(PrefsName.SHOW_RATING, false));
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());

        Uri store = Uri.parse("market://details?id=" + app.getPackageName());
        answer(new Intent(Intent.ACTION_VIEW, store));
        // Once the store link resolves too, Rate opens that instead.
        prompt().findViewById(R.id.btn_ok).performClick();
        assertEquals(store, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void backIsIgnored() {
        DialogShowRating prompt = prompt();
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, both down and up, leaves the prompt open.
        assertFalse(prompt.isFinishing());
    }
}

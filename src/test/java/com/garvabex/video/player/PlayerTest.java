/*
 * Drives VideoPlayerActivity under Robolectric. Each test starts it from an intent and lets queued
 * startup work run. It then taps views, dispatches swipes or calls listeners, and checks the music
 * stream, the system brightness setting, the video view and the controller. setUp fixes the music
 * volume at 5 so the mute, swipe and leave tests can compare against it. Several tests use
 * Global.getRealScreenSize to place touches at screen edges and halves.
 */
package com.garvabex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vlcplayer.VlcControllerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    Application app;
    AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 shows no volume UI, and 5 is the baseline that later asserts return to.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    ActivityController<VideoPlayerActivity> play(Intent intent) {
        // setClass keeps the action, data and extras but points the intent at the player.
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent.setClass(app, VideoPlayerActivity.class)).setup();
        // Advances the main looper 10 ms so work posted during setup, including work delayed by up
        // to 10 ms, runs before the test looks.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return controller;
    }

    VideoPlayerActivity playFile() {
        // Nothing is created on disk for this path; the test only checks what the activity does
        // with the string.
        return play(new Intent().putExtra("DATA", "/v/clip.mp4")).get();
    }

    /**
     * All three events share one timestamp and one x, so only the vertical travel differs. An x
     * near 0 or near the width picks the left or the right side.
     */
    static void swipe(View view, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void playsTheDataPathAndHidesTheLoadingLayoutOnceItRuns() {
        VideoPlayerActivity activity = playFile();
        assertEquals("/v/clip.mp4", activity.path);
        assertTrue(activity.videoView.isPlaying());
        // R.id.ll goes GONE once playback has started.
        assertEquals(View.GONE, activity.findViewById(R.id.ll).getVisibility());
    }

    @Test
    public void theSignatureCheckFinishesAnUnsignedBuild() {
        assertFalse(VideoPlayerActivity.checkAppSignature(app));
        // checkAppSignature fails in this build, and the activity is already finishing after
        // setup.
        assertTrue(playFile().isFinishing());
    }

    @Test
    public void playsWhatAnotherAppSendsThroughTheMediaStoreElseTheUri() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(MainActivity.READ_VIDEO);
        // This inserts the row for /v/sent.mp4 that the URI ending in 1 resolves to.
        VideoListTest.insert("/v/sent.mp4", 1, 0);
        Uri known = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        // A known MediaStore URI is turned into the file path stored in its row.
        assertEquals("/v/sent.mp4", play(new Intent(Intent.ACTION_VIEW, known)).get().path);

        Uri unknown = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "9");
        VideoPlayerActivity activity = play(new Intent(Intent.ACTION_VIEW, unknown)).get();
        // With no row for id 9, the path falls back to the URI string and playback still starts.
        assertEquals(unknown.toString(), activity.path);
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void muteTogglesTheVolumeWithToastAndIcon() {
        VideoPlayerActivity activity = playFile();
        ImageView volume = activity.findViewById(R.id.volume);

        volume.performClick();
        assertEquals("Volume Off", ShadowToast.getTextOfLatestToast());
        // Muting drops the music stream to 0, and unmuting puts back the 5 set in setUp.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());

        volume.performClick();
        assertEquals("Volume On", ShadowToast.getTextOfLatestToast());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volum_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void zoomCyclesThroughThreeModes() {
        VideoPlayerActivity activity = playFile();
        View zoom = activity.findViewById(R.id.zoom);
        ViewGroup.LayoutParams params = activity.videoView.getLayoutParams();
        Point screen = Global.getRealScreenSize(activity);

        zoom.performClick();
        // The first click selects mode 1, which sizes the video view to the full real screen.
        assertEquals(1, activity.ZOMING_POSITION);
        assertEquals(screen.x, params.width);
        assertEquals(screen.y, params.height);
        zoom.performClick();
        zoom.performClick();
        // Two more clicks wrap back to 0, so there are three modes.
        assertEquals(0, activity.ZOMING_POSITION);
    }

    @Test
    public void tapShowsAndHidesTheControllerAndLockStopsTapsAndSwipesUntilUnlock() {
        VideoPlayerActivity activity = playFile();
        VlcControllerView bar = activity.findViewById(R.id.controllerView);
        View video = activity.videoView;
        int height = Global.getRealScreenSize(activity).y;

        video.performClick();
        // The controller is showing after setup, so the first tap hides it and the second shows it
        // again.
        assertFalse(bar.isShowing());
        video.performClick();
        assertTrue(bar.isShowing());

        activity.findViewById(R.id.lock).performClick();
        assertFalse(bar.isShowing());
        assertFalse(bar.isEnabled());
        video.performClick();
        assertFalse(bar.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locklayout).getVisibility());
        // While locked, a left-edge swipe near the bottom leaves the volume at 5.
        swipe(video, 1, height - 1, height * 0.9f);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.lockunlock).performClick();
        assertTrue(bar.isEnabled());
        video.performClick();
        assertTrue(bar.isShowing());
        swipe(video, 1, height - 1, height * 0.9f);
        // After unlocking, the same swipe, ending a tenth of the height above the bottom, expects
        // level 1 although the level was 5 before. The next test's swipe ends at half height and
        // expects 7.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void swipeSetsTheVolumeOnTheLeftAndTheBrightnessOnTheRight() {
        VideoPlayerActivity activity = playFile();
        Point screen = Global.getRealScreenSize(activity);

        swipe(activity.videoView, 1, screen.y - 1, screen.y * 0.5f);
        // On the left edge, a swipe ending at half height expects volume 7 from the starting 5.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertTrue(Global.checkPermissionSetings(activity));
        swipe(activity.videoView, screen.x - 1, screen.y - 1, screen.y * 0.5f);
        // On the right edge, a swipe ending at half height expects brightness 127, half of the
        // 0–255 range rounded down.
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        swipe(activity.videoView, screen.x - 1, 1, screen.y * 0.5f);
        // A downward swipe from the top that ends at the same height expects the same 127.
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void fullScreenToggleTurnsTheScreen() {
        VideoPlayerActivity activity = playFile();
        // The controller's first child is the full-screen toggle.
        View toggle = ((VlcControllerView) activity.findViewById(R.id.controllerView)).getChildAt(0);

        toggle.performClick();
        // Each click flips between sensor landscape and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        toggle.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void audioFocusLossPauses() {
        VideoPlayerActivity activity = playFile();
        // Calls the focus listener the player registered, as the system would on a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(activity.videoView.isPlaying());
    }

    @Test
    public void thePositionIsKeptAcrossPauseResumeAndRecreation() {
        ActivityController<VideoPlayerActivity> controller = play(new Intent().putExtra("DATA", "/v/clip.mp4"));
        controller.get().videoView.seekTo(5000);

        // pause then resume must bring back position 5000 and play again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(5000, controller.get().videoView.getCurrentPosition());
        assertTrue(controller.get().videoView.isPlaying());

        // recreate destroys and rebuilds the activity, and the position still has to come back.
        controller.recreate();
        assertEquals(5000, controller.get().videoView.getCurrentPosition());
    }

    @Test
    public void leavingPutsTheVolumeAndBrightnessBack() {
        VideoPlayerActivity activity = playFile();
        Point screen = Global.getRealScreenSize(activity);
        // Brightness before any swipe, kept for the final comparison.
        int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        swipe(activity.videoView, 1, screen.y - 1, screen.y * 0.9f);
        swipe(activity.videoView, screen.x - 1, 1, screen.y * 0.5f);

        // Back restores the volume from setUp and the brightness read above, and stops playback.
        activity.onBackPressed();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(brightness, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertFalse(activity.videoView.isPlaying());
    }
}

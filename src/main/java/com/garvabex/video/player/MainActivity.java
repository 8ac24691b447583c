/*
 * Starts the app by showing the video list fragment and asking for read access to videos. It
 * refreshes the list once access is granted and may launch the rating prompt. Its action bar item
 * opens the folder browser for a result, and the chosen path comes back in onActivityResult and
 * goes to the player under DATA. The static FOLDERLISTPOS and FIRSTITEM are shared with
 * FragmentAll to keep the list's scroll position across stops.
 */
package com.garvabex.video.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.concurrent.TimeUnit;

/**
 * The launcher: hosts FragmentAll, asks for the video read permission and opens the folder
 * browser from its action bar.
 */
public class MainActivity extends Activity implements Constants {

    /**
     * Points to the most recently created instance. It is replaced on every onCreate and never
     * cleared.
     */
    public static Activity activity;
    // Row the list scrolls to when its view is made again; -1 means none.
    public static int FOLDERLISTPOS = -1;
    // First visible row of the list, recorded by FragmentAll.
    public static int FIRSTITEM;

    // The extensions of Constants, handed to the folder browser.
    static final String[] EXTENSIONS = {GPP3, AVI, MP4, MKV, MOV, FLV, RMVB, M4V, WMV, ASF, WAV, WMA, TS, WEBM};
    /**
     * Request code for the folder browser; onActivityResult ignores results that carry any other
     * code.
     */
    static final int SELECT_FILE = 1;
    /**
     * From API 33, videos are read under the per-media permission instead of broad storage read,
     * so the name is chosen at class load from the running version.
     */
    static final String READ_VIDEO = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores FragmentAll itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container, new FragmentAll()).commit();
        // This asks on every launch until access is granted, and the answer arrives in
        // onRequestPermissionsResult.
        if (checkSelfPermission(READ_VIDEO) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{READ_VIDEO}, 0);
        showRatingWhenDue();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first result decides. The list is then reloaded
        // now that videos can be read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ((FragmentAll) FragmentAll.fragment).onRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the first visible row so the list returns there when its view is made again.
        FOLDERLISTPOS = FIRSTITEM;
    }

    /**
     * The prompt is due while it is unanswered and the whole days since the first install have
     * reached the stored day count.
     */
    private void showRatingWhenDue() {
        SharedPreferences prefs = Global.getPrefs(this);
        try {
            // firstInstallTime is in milliseconds, like currentTimeMillis, so the difference needs
            // no unit change before toDays.
            long installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            // toDays truncates, so an install 5 days and 23 hours ago counts as 5.
            long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed);
            // With no stored day count, the default of 0 makes the prompt due on the first launch.
            // Once SHOW_RATING is true it never starts.
            if (!prefs.getBoolean(PrefsName.SHOW_RATING, false)
                    && days >= prefs.getInt(PrefsName.PREFS_SHOW_RATING_DAY, 0))
                startActivity(new Intent(this, DialogShowRating.class));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item, so onOptionsItemSelected needn't check which one was chosen.
        menu.add(R.string.folders).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands over every supported extension so the browser lists only files with these endings.
        startActivityForResult(new Intent(this, FileChooserActivity.class)
                .putExtra(KEY_FILTER_FILES_EXTENSIONS, EXTENSIONS), SELECT_FILE);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled browse returns RESULT_CANCELED and starts nothing.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK)
            startActivity(new Intent(this, VideoPlayerActivity.class)
                    .putExtra("DATA", data.getStringExtra(KEY_FILE_SELECTED)));
    }
}

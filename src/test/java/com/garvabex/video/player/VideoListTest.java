/*
 * Robolectric tests for the video list, run against an in-memory media store. Each test seeds rows
 * through insert and launches MainActivity with or without the read permission. It then checks
 * what FragmentAll shows, reaching the list, the fragment and the refresh layout through their
 * static fields. Rows are built through the adapter, and a row's popup menu is driven through
 * choose. Tests that rename or delete need a real file, which launchWithClip creates in the Movies
 * folder made in setUp.
 */
package com.garvabex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.TimeUnit;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    Application app;
    File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric registers a new provider for every test, and its database has no name, so it
        // is held in memory and each test starts with an empty video table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The path contains emulated/0, which renameAndDeleteAreDisabledOutsideEmulated contrasts
        // with a /storage/sdcard1 path; the rename and delete tests keep their clip here, where
        // those menu items work.
        folder = new File(Environment.getExternalStorageDirectory(), "emulated/0/Movies");
        folder.mkdirs();
        // This static field outlives a single test, and theListComesBackAtTheSameRow leaves it at
        // 20, so it is reset before every test.
        MainActivity.FOLDERLISTPOS = -1;
    }

    /**
     * Puts one row in the collection with the four columns the list shows. A larger dateModified
     * sorts higher, and duration is in milliseconds: 3725000 ms is 3725 s, shown as 01:02:05.
     */
    static void insert(String path, long dateModified, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        // The display name is the last path segment, so "/v/old.mp4" gives "old.mp4".
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        values.put(MediaStore.Video.Media.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The permission is granted before the activity is built so that the first query, run during
     * setup's create, start and resume, is allowed.
     */
    ActivityController<MainActivity> launch() {
        shadowOf(app).grantPermissions(MainActivity.READ_VIDEO);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Creates a real empty file so that rename and delete have something to move or remove. It is
     * registered before launch, so it is the only row, row 0.
     */
    File launchWithClip() throws Exception {
        File clip = new File(folder, "clip.mp4");
        clip.createNewFile();
        insert(clip.getPath(), 1, 0);
        launch();
        return clip;
    }

    /**
     * Asks the adapter for a row with no view to reuse, through FragmentAll's static listView, so
     * a launched activity is needed first.
     */
    static View row(int position) {
        ListView list = FragmentAll.listView;
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryVideoNewestFirstWithItsLengthAndThumbnail() throws Exception {
        // new.mkv has the later date, so it must be row 0. Its 90000000 ms is 90000 s, which must
        // show as 25:00:00: hours go past 24 rather than wrapping.
        insert("/v/old.mp4", 1600000000, 3725000);
        insert("/v/new.mkv", 1700000000, 90000000);
        MainActivity activity = launch().get();

        assertEquals(activity, MainActivity.activity);
        assertEquals(2, FragmentAll.listView.getAdapter().getCount());
        assertEquals("new.mkv", text(row(0), R.id.textView));
        assertEquals("25:00:00", text(row(0), R.id.textLen));
        assertEquals("old.mp4", text(row(1), R.id.textView));
        assertEquals("01:02:05", text(row(1), R.id.textLen));

        // The thumbnail may be set later. The loop sleeps and drains the main looper up to 500
        // times (about 5 s of sleeping) until a drawable appears, and for these paths it must be
        // the videoicon resource.
        ImageView thumbnail = row(0).findViewById(R.id.imageView);
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(R.drawable.videoicon, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void asksForThePermissionAndReadsTheListAgainOnceGranted() {
        // Built without granting READ_VIDEO, so the activity must ask for it and the list stays
        // unread.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.READ_VIDEO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // While the permission is missing, the provider refuses the query, yet a pull to refresh
        // must still stop the spinner.
        insert("/v/a.mp4", 1, 0);
        ((FragmentAll) FragmentAll.fragment).onRefresh();
        assertFalse(FragmentAll.swipeRefreshLenta.isRefreshing());

        // The grant comes before the callback because the provider checks the application's real
        // permission state, not the result array passed in.
        shadowOf(app).grantPermissions(MainActivity.READ_VIDEO);
        activity.onRequestPermissionsResult(0, new String[]{MainActivity.READ_VIDEO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, FragmentAll.listView.getAdapter().getCount());
    }

    @Test
    public void pullToRefreshReadsTheListAgain() {
        launch();
        // The row is added after launch, so the list still shows none until it is read again.
        insert("/v/a.mp4", 1, 0);
        assertEquals(0, FragmentAll.listView.getAdapter().getCount());

        ((FragmentAll) FragmentAll.fragment).onRefresh();
        assertEquals(1, FragmentAll.listView.getAdapter().getCount());
        assertFalse(FragmentAll.swipeRefreshLenta.isRefreshing());
    }

    @Test
    public void theListComesBackAtTheSameRow() {
        // Thirty rows make a list long enough for position 20 to be the first visible row.
        for (int i = 0; i < 30; i++)
            insert("/v/" + i + ".mp4", i, 0);
        ActivityController<MainActivity> controller = launch();
        FragmentAll.listView.setSelection(20);
        // Drains the looper so the scroll callback has stored the first visible row in
        // MainActivity.FIRSTITEM.
        ShadowLooper.idleMainLooper();
        assertEquals(20, MainActivity.FIRSTITEM);

        // Stopping must copy FIRSTITEM into FOLDERLISTPOS, and the recreated list must open at
        // that row once the looper has run.
        controller.pause().stop();
        assertEquals(20, MainActivity.FOLDERLISTPOS);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(20, FragmentAll.listView.getFirstVisiblePosition());
    }

    @Test
    public void tapOpensThePlayerWithThePath() {
        insert("/v/a.mp4", 1, 0);
        launch();
        // for_items is the row's clickable area; the tap must start VideoPlayerActivity with the
        // file path in the DATA extra.
        row(0).findViewById(R.id.for_items).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/v/a.mp4", started.getStringExtra("DATA"));
    }

    /**
     * Opens the row's popup through menu_linear, then hands the chosen item straight to the
     * popup's item listener instead of clicking it on screen.
     */
    static void choose(View row, int item) {
        row.findViewById(R.id.menu_linear).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void infoShowsNameFormatLengthAndPath() {
        // VID_0001.MP4 splits at the dot into the name VID_0001 and the format .MP4, keeping the
        // case.
        insert("/v/VID_0001.MP4", 1, 3725000);
        launch();
        choose(row(0), R.id.info);

        assertEquals("Name VID_0001\n\nFormat .MP4\n\nLength 01:02:05\n\nPath /v/VID_0001.MP4",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void renameMovesTheFileAndUpdatesTheMediaStoreAndTheRow() throws Exception {
        File clip = launchWithClip();
        // An existing taken.mp4 makes the first rename clash, and the clip must then stay where it
        // is.
        new File(folder, "taken.mp4").createNewFile();
        choose(row(0), R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The dialog opens with the current name without its extension.
        assertEquals("clip", input.getText().toString());
        input.setText("taken");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(clip.exists());

        choose(row(0), R.id.rename);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        input = (EditText) shadowOf(dialog).getView();
        input.setText("holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any posted work before the file, the row and the media store are checked.
        ShadowLooper.idleMainLooper();

        // Typed without an extension, the new name keeps the old .mp4.
        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        assertEquals("holiday.mp4", text(row(0), R.id.textView));
        // Both the path and the display name in the store must follow the move, since the list
        // shows the display name.
        Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME}, null, null, null);
        cursor.moveToFirst();
        assertEquals(renamed.getPath(), cursor.getString(0));
        assertEquals("holiday.mp4", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void renameAndDeleteAreDisabledOutsideEmulated() {
        // A path outside emulated storage must leave rename and delete disabled while info stays
        // usable.
        insert("/storage/sdcard1/a.mp4", 1, 0);
        launch();
        row(0).findViewById(R.id.menu_linear).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();

        assertFalse(menu.findItem(R.id.rename).isEnabled());
        assertFalse(menu.findItem(R.id.delete).isEnabled());
        assertTrue(menu.findItem(R.id.info).isEnabled());
    }

    @Test
    public void deleteRemovesTheFileAndTheRowAndAsksForAScan() throws Exception {
        File clip = launchWithClip();
        choose(row(0), R.id.delete);

        assertFalse(clip.exists());
        assertEquals(0, FragmentAll.listView.getAdapter().getCount());
        // Deleting must send ACTION_MEDIA_SCANNER_SCAN_FILE for the removed path as the first
        // broadcast.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals(clip.getPath(), broadcast.getData().getPath());
    }
}

/*
 * Robolectric tests of the folder browser, reached the way a user reaches it: through
 * MainActivity's menu item, then taps on rows, then the popup menu on a file row. setUp makes a
 * small tree under the external storage root. The helpers find rows by name through the list
 * adapter, so each step depends on the rows fill produced for the folder last tapped.
 */
package com.garvabex.video.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

    File root, folder, clip;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        folder = new File(root, "emulated");
        // mkdirs creates both emulated and sub in one call.
        new File(folder, "sub").mkdirs();
        clip = new File(folder, "clip.mp4");
        clip.createNewFile();
        // notes.txt is there to show that files outside the extension filter stay hidden.
        new File(folder, "notes.txt").createNewFile();
    }

    FileChooserActivity openFromMain() {
        // Granted first so MainActivity's onCreate makes no permission request during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.READ_VIDEO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is the lone Folders item, which starts the browser for a result.
        shadowOf(main).clickMenuItem(0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertArrayEquals(MainActivity.EXTENSIONS, intent.getStringArrayExtra(Constants.KEY_FILTER_FILES_EXTENSIONS));
        // The browser is built from the very intent MainActivity sent, so it sees the same
        // extension array.
        return Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
    }

    static List<String> names(FileChooserActivity browser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = browser.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((FileInfo) adapter.getItem(i)).getName());
        return names;
    }

    static void tap(FileChooserActivity browser, String name) {
        shadowOf(browser.getListView()).performItemClick(names(browser).indexOf(name));
    }

    @Test
    public void browsesFoldersAndReturnsAVideoThatMainActivityPlays() {
        FileChooserActivity browser = openFromMain();
        assertEquals(root.getAbsolutePath(), browser.getTitle().toString());
        // The storage root has a parent, so the parent row comes first.
        assertEquals("..", names(browser).get(0));
        assertTrue(names(browser).contains("emulated"));

        tap(browser, "emulated");
        // Folders precede files, and notes.txt is filtered out.
        assertEquals(List.of("..", "sub", "clip.mp4"), names(browser));
        // The parent row leads back to the root, which shows again in the title.
        tap(browser, "..");
        assertEquals(root.getAbsolutePath(), browser.getTitle().toString());
        tap(browser, "emulated");
        tap(browser, "clip.mp4");

        // Tapping a file sets RESULT_OK and finishes straight away.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra(Constants.KEY_FILE_SELECTED));

        // A fresh MainActivity takes the place of the one that launched the browser and receives
        // the browser's result intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).receiveResult(new Intent(main, FileChooserActivity.class), Activity.RESULT_OK, result);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), player.getStringExtra("DATA"));
    }

    static void choose(FileChooserActivity browser, String name, int item) {
        ListView list = browser.getListView();
        // getView with no recycled view builds the row, and its R.id.menus view opens that row's
        // PopupMenu.
        list.getAdapter().getView(names(browser).indexOf(name), null, list).findViewById(R.id.menus).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that menu entry
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static void rename(FileChooserActivity browser, String name) {
        // This always opens the menu on the clip.mp4 row. The name argument is the text typed into
        // the dialog, without an extension.
        choose(browser, "clip.mp4", R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread, so the rename and the list update finish before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rowMenuShowsInfoRenamesAndDeletes() throws Exception {
        new File(folder, "VID_0001.MP4").createNewFile();
        new File(folder, "old.movie.mp4").createNewFile();
        FileChooserActivity browser = openFromMain();
        tap(browser, "emulated");

        choose(browser, "VID_0001.MP4", R.id.info);
        // The info text splits at the last dot: the part before it is the name, and the dot with
        // the rest is the format. Letter case is kept in both.
        assertEquals("Name VID_0001\n\nFormat .MP4\n\nPath " + new File(folder, "VID_0001.MP4").getAbsolutePath(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        choose(browser, "old.movie.mp4", R.id.info);
        // With two dots, only the final one separates the format, so old.movie stays the name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Name old.movie\n\nFormat .mp4\n\n"));

        // old.movie.mp4 already exists, so this rename must leave clip.mp4 where it is.
        rename(browser, "old.movie");
        assertTrue(clip.exists());
        // The typed name gets the old .mp4 extension back, and the row changes in place.
        rename(browser, "holiday");
        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        assertTrue(names(browser).contains("holiday.mp4"));

        // Delete removes both the file on disk and its row.
        choose(browser, "holiday.mp4", R.id.delete);
        assertFalse(renamed.exists());
        assertFalse(names(browser).contains("holiday.mp4"));
    }
}

/*
 * Runs the app's video list without a device. The provider gets one row per matching file,
 * MainActivity builds FragmentAll over that provider during setup, and the rows its adapter would
 * draw are written to standard output as name and length.
 */
package com.garvabex.video.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.MediaStoreProvider;

/**
 * The README's start command, not a test: it does the Android host's part and no more. It
 * registers the media-store stand-in, inserts a row for each video file in the folder named by
 * -Dvideos (as the media scanner would; length 0, since nothing decodes video here), grants the
 * read permission, launches MainActivity and prints each row that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Without -Dvideos the working directory is scanned. listFiles gives null if the path is
        // not a readable folder, and the loop then runs over nothing.
        File[] files = new File(System.getProperty("videos", ".")).getAbsoluteFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            for (String extension : MainActivity.EXTENSIONS) {
                // Only the file name is lowercased, the same matching the folder browser uses.
                if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    // The parent folder's name goes into the bucket column.
                    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Video.Media.TITLE, file.getName());
                    // lastModified is in milliseconds, while DATE_MODIFIED is in seconds.
                    values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
                    values.put(MediaStore.Video.Media.DURATION, 0);
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // Stops at the first matching extension so one file never yields two rows.
                    break;
                }
            }
        }
        // Granted before launch so no permission request interrupts setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.READ_VIDEO);
        Robolectric.buildActivity(MainActivity.class).setup();

        // FragmentAll publishes its ListView in a static field, which is filled during setup.
        ListView list = FragmentAll.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled row builds every row, including those off screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.textView)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.textLen)).getText());
        }
    }
}

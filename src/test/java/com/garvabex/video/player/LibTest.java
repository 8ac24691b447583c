/*
 * Checks that lib stores text under a file name in the app's context and reads each file back by
 * name.
 */
package com.garvabex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibTest {

    @Test
    public void libWritesAndReadsBackTheNamedFiles() {
        Context context = RuntimeEnvironment.getApplication();
        lib.WriteFile("a.txt", "first", context);
        lib.WriteFile("b.txt", "second", context);
        assertEquals("first", lib.ReadFile("a.txt", context));
        assertEquals("second", lib.ReadFile("b.txt", context));

        // A file never written reads back as an empty string, and a toast names the file.
        assertEquals("", lib.ReadFile("missing.txt", context));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.txt"));
    }
}

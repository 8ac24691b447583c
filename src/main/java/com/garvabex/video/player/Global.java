/*
 * Static helpers the activities share: the default preference store, the full display size and the
 * check for permission to change system settings.
 */
package com.garvabex.video.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

public class Global {

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The display's real size in pixels, system bars included.
     */
    public static Point getRealScreenSize(Context context) {
        // getRealSize fills the point in place. PlayerTest compares the zoomed video size against
        // these numbers.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Whether the app may write system settings, such as the screen brightness.
     */
    public static boolean checkPermissionSetings(Context context) {
        // Settings.System.canWrite exists from API 23 on.
        return Settings.System.canWrite(context);
    }
}

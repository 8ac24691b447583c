package com.garvabex.video.player;

/**
 * Keys of the app's preferences (Global.getPrefs).
 */
public interface PrefsName {
    // Days after the first install before the rating prompt is due.
    String PREFS_SHOW_RATING_DAY = "PREFS_SHOW_RATING_DAY";
    // True once the rating prompt has been answered.
    String SHOW_RATING = "SHOW_RATING";
    // Tree path of the SD card, read by AdapterListVideo's document deletion.
    String PATH_SDCARD = "PATH_SDCARD";
}

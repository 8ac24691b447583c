/*
 * Lets the user walk the folder tree and pick one file, then returns its path to the caller.
 * onCreate reads the extension filter once and fills the list from the external storage root. A
 * tap on a folder or on the parent row calls fill again for that folder, which rebuilds the title,
 * the rows and the adapter. A tap on a file sets the result and finishes.
 */
package com.garvabex.video.player;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder browser: starts at the external storage root, lists the parent row, the folders and the
 * files whose extension was handed over under Constants.KEY_FILTER_FILES_EXTENSIONS, and returns
 * a tapped file's path under Constants.KEY_FILE_SELECTED.
 */
public class FileChooserActivity extends ListActivity {

    /**
     * Set once in onCreate. It is null when the caller passed no extension array, and then
     * hasExtension rejects every file, so only folders show.
     */
    private String[] extensions;
    private FileArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extensions = getIntent().getStringArrayExtra(Constants.KEY_FILTER_FILES_EXTENSIONS);
        fill(Environment.getExternalStorageDirectory());
    }

    /**
     * Rows come out as the parent row, then folders, then matching files, each group in
     * sorted-entry order. For example, a folder holding sub, clip.mp4 and notes.txt under a video
     * filter gives .., sub, clip.mp4.
     */
    private void fill(File dir) {
        setTitle(dir.getAbsolutePath());
        List<FileInfo> folders = new ArrayList<>();
        List<FileInfo> files = new ArrayList<>();
        // listFiles returns null when the folder can't be read or isn't a directory, and the list
        // then holds only the parent row.
        File[] entries = dir.listFiles();
        if (entries != null) {
            // Files compare by abstract path name, which is case-sensitive on Unix-like systems.
            Arrays.sort(entries);
            for (File entry : entries) {
                if (entry.isDirectory())
                    folders.add(new FileInfo(entry.getName(), Constants.FOLDER, entry.getAbsolutePath()));
                else if (hasExtension(entry.getName()))
                    files.add(new FileInfo(entry.getName(),
                            Formatter.formatShortFileSize(this, entry.length()), entry.getAbsolutePath()));
            }
        }
        // The root has no parent, so it gets no parent row. Everywhere else the parent row goes in
        // at index 0, ahead of the folders.
        if (dir.getParentFile() != null)
            folders.add(0, new FileInfo("..", Constants.PARENT_FOLDER, dir.getParent()));
        // Files are appended after all folders, so folders always come first.
        folders.addAll(files);
        // A new adapter is made per folder, and onListItemClick reads rows from this field, so it
        // must be the one on screen.
        adapter = new FileArrayAdapter(this, R.layout.file_row, folders);
        setListAdapter(adapter);
    }

    /**
     * Only the name is lowercased before endsWith. VID.MP4 therefore matches a filter entry of
     * .mp4 but not one of .MP4.
     */
    private boolean hasExtension(String name) {
        if (extensions != null)
            for (String extension : extensions)
                if (name.toLowerCase().endsWith(extension))
                    return true;
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        FileInfo item = adapter.getItem(position);
        // Folder and parent rows are told apart from files by their data text, because a file row
        // holds its size text there.
        if (item.getData().equals(Constants.FOLDER) || item.getData().equals(Constants.PARENT_FOLDER)) {
            fill(new File(item.getPath()));
        } else {
            // The caller gets the absolute path under KEY_FILE_SELECTED, and MainActivity starts
            // the player with it.
            setResult(RESULT_OK, new Intent().putExtra(Constants.KEY_FILE_SELECTED, item.getPath()));
            finish();
        }
    }
}

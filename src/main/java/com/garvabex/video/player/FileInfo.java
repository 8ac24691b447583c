/*
 * Holds one browser row's name, its type or size text and its path. The folder browser builds
 * these and reads the data text to tell folders from files.
 */
package com.garvabex.video.player;

/**
 * One row of FileArrayAdapter. data is Constants.FOLDER, Constants.PARENT_FOLDER or, for a file,
 * its size text; path is the absolute path of the file or folder.
 */
public class FileInfo {

    private String name;
    private String data;
    private String path;

    public FileInfo(String name, String data, String path) {
        this.name = name;
        this.data = data;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    /**
     * After a rename: the new file name and the new path.
     */
    public void setNewName(String name, String path) {
        // data is left alone, so a renamed file keeps its old size text.
        this.name = name;
        this.path = path;
    }
}

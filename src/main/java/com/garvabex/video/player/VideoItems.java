/*
 * A plain holder for one video entry, with every field a string. Only the name and the path can
 * change after construction, through setNewName.
 */
package com.garvabex.video.player;

/**
 * One video of the MediaStore as FragmentAll reads it: path, date modified, content URI, display
 * name, length as HH:MM:SS, the size slot (FragmentAll fills it with the display name again) and
 * _ID.
 */
public class VideoItems {

    private String data;
    private String time;
    private String uriImage;
    private String name;
    private String leng;
    private String size;
    /**
     * The MediaStore _ID as text, kept apart from the full content URI in uriImage.
     */
    private String id;

    public VideoItems(String data, String time, String uriImage, String name, String leng, String size, String id) {
        this.data = data;
        this.time = time;
        this.uriImage = uriImage;
        this.name = name;
        this.leng = leng;
        this.size = size;
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public String getUriImage() {
        return uriImage;
    }

    public String getName() {
        return name;
    }

    public String getLeng() {
        return leng;
    }

    public String getSize() {
        return size;
    }

    public String getID() {
        return id;
    }

    /**
     * After a rename: the new display name and the new path.
     */
    public void setNewName(String name, String data) {
        this.name = name;
        // time, uriImage, leng, size and id keep their old values.
        this.data = data;
    }
}

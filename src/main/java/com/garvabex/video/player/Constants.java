/*
 * Shared string constants: the fourteen dot-prefixed media extensions that the adapter also checks
 * one by one, plus key names and folder labels.
 */
package com.garvabex.video.player;

public interface Constants {
    String GPP3 = ".3gp";
    String AVI = ".avi";
    String MP4 = ".mp4";
    String MKV = ".mkv";
    String MOV = ".mov";
    String FLV = ".flv";
    String RMVB = ".rmvb";
    String M4V = ".m4v";
    String WMV = ".wmv";
    String ASF = ".asf";
    String WAV = ".wav";
    String WMA = ".wma";
    String TS = ".ts";
    String WEBM = ".webm";

    String KEY_FILTER_FILES_EXTENSIONS = "EXTENSIONS";
    String KEY_FILE_SELECTED = "FILE_SELECTED";
    String FOLDER = "Folder";
    String PARENT_FOLDER = "ParentDirectory";

}

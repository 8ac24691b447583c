/*
 * Reads and writes text files in a fixed "Valetron" folder under external storage, showing any
 * exception as a long toast. ReadFile joins the file's lines without separators and returns "" on
 * failure. WriteFile creates the folder if needed and overwrites the file with the content's
 * bytes.
 */
package com.garvabex.video.player;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class lib {

    public static String ReadFile(String FileName,Context context) {
        // Stays "" when the file is missing or unreadable.
        String ret = "";
        try {
            String str = Environment.getExternalStorageDirectory().getPath();
            String dir = str + "/Valetron/";
            File file = new File(dir, FileName);
            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a file holding "a" and "b" on two lines
                // reads back as "ab".
                builder.append(line);
            }
            reader.close();
            inputStream.close();
            ret = builder.toString();
        }catch (Exception ex){
            ex.printStackTrace();
            Toast toast = Toast.makeText(context,ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
        return ret;
    }

    public static void WriteFile(String FileName,String Content,Context context) {
        try {
            String str = Environment.getExternalStorageDirectory().getPath();
            String dir = str + "/Valetron/";
            File file = new File(dir, FileName);
            File parentDir = file.getParentFile();
            // mkdirs also returns false when the folder already exists, and both branches write
            // the same bytes.
            if (parentDir.mkdirs()) {
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                // getBytes encodes with the platform's default charset.
                byte[] bytes = Content.getBytes();
                fOut.write(bytes);
                fOut.flush();
                fOut.close();
            }else{
                // FileOutputStream creates the file or truncates an existing one before writing.
                FileOutputStream fOut = new FileOutputStream(file);
                byte[] bytes = Content.getBytes();
                fOut.write(bytes);
                fOut.flush();
                fOut.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast toast = Toast.makeText(context,ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}

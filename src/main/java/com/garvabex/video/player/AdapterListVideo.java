/*
 * Binds a list of video entries to rows that show a name, a length and a thumbnail, and lets each
 * row be played or managed through a popup menu. getView fills recycled rows through ViewHolder
 * and sets two tap targets: the row body starts VideoPlayerActivity with the entry's path, and the
 * menu area copies that entry's path, length and name into fields, opens showPopupMenu and splits
 * the name into base name and extension. The popup's delete, info and rename actions read those
 * shared fields, so they act on the row whose menu was tapped most recently. Delete and rename
 * change the file on disk and the backing list together, then call notifyDataSetChanged so the
 * rows are rebound.
 */
package com.garvabex.video.player;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterListVideo extends BaseAdapter{

    public static boolean menu_image;

    LayoutInflater vi;
    private Context context;


    /**
     * Backing data for every row. The constructor replaces this empty list with the caller's own
     * reference, so removals and renames made here change the caller's list too.
     */
    public ArrayList<VideoItems> list = new ArrayList<>();

    /**
     * Keeps the context used to inflate rows, read string resources, build dialogs and popups,
     * start the player and reach the content resolver.
     */
    public AdapterListVideo(Context context, ArrayList<VideoItems> list, boolean image) {
        this.context = context;
        this.list = list;
        this.image = image;
    }
    public boolean image;

    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the ListView has no recycled view to hand back;
        // otherwise the holder saved in the tag is reused, which avoids repeating findViewById for
        // every bind.
        if (view == null) {
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Localized labels are read again on every bind and kept in fields, because the popup
        // dialogs built later in showPopupMenu take their titles, buttons and captions from these
        // fields.
        rename = context.getResources().getString(R.string.rename);
        fileinfo = context.getResources().getString(R.string.fileinfo);
        lenght = context.getResources().getString(R.string.lenght);
        nameoffile = context.getResources().getString(R.string.nameoffile);
        filepath = context.getResources().getString(R.string.path);
        close = context.getResources().getString(R.string.close);
        delete = context.getResources().getString(R.string.delete);
        yes = context.getResources().getString(R.string.rating_like);
        no = context.getResources().getString(R.string.rating_not_like);
        wasdeleted = context.getResources().getString(R.string.wasdeleed);
        fileformat = context.getResources().getString(R.string.fileformat);

        // A recycled row may still show an older entry, so every visible view is set again from
        // the entry at this position.
        holder.build(list.get(position).getName(), list.get(position).getUriImage(), list.get(position).getLeng(), list.get(position).getSize(), list.get(position).getData());

        // Listeners are replaced on each bind, so a recycled row never keeps the position of the
        // entry it showed before.
        holder.for_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // The player receives the file path under the key "DATA"; the same path value is
                // later used for delete, info and rename.
                intent.putExtra("DATA", list.get(position).getData());
                context.startActivity(intent);
            }
        });


        holder.menu_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These fields are the shared state read by the popup actions. Each menu tap
                // overwrites them, so a dialog opened afterwards shows the values of the row
                // tapped last.
                path = list.get(position).getData();
                length = list.get(position).getLeng();
                name = list.get(position).getName();
                // Rename and delete are enabled only when the path contains "emulated"; a null
                // path disables them as well, for example "/storage/emulated/0/a.mp4" enables
                // them, while a path without that word does not.
                boolean menuEnabled = path != null && path.contains("emulated");

                // The popup is shown before baseName and fomatvideo are computed below. This works
                // because show() does not wait for a choice: the item listener runs later, after
                // this click handler has finished.
                showPopupMenu(view, position, menuEnabled);

                // Split the file name into base name and known video extension
                boolean trueVideo = list.get(position) != null & list.get(position).getName() != null;
                if (trueVideo) {

                    // Only the extension that ends the name counts, in any case, and only that
                    // ending is cut off, for example "trip.MP4" gives baseName "trip" and
                    // fomatvideo ".MP4". If nothing matches, baseName is the whole name and the
                    // format is empty.
                    baseName = name;
                    fomatvideo = "";
                    // Each test uses the lowercased name but cuts from the original, so fomatvideo
                    // keeps the user's case. No two of these extensions can end the same name, so
                    // at most one block changes the values.
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
                    if (hasExtension) {
                        // The extension's length is cut from the end: for "movie.mkv" (9
                        // characters) the base is the first 5 characters, "movie", and the rest,
                        // ".mkv", becomes the format.
                        baseName = name.substring(0, name.length() - ".mp4".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".avi");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".avi".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".3gp");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".3gp".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".webm");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".webm".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mkv");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".mkv".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".flv");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".flv".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".m4v");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".m4v".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mov");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".mov".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wmv");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".wmv".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".rmvb");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".rmvb".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    // Two-letter extensions are handled the same way, for example "clip.TS" gives
                    // baseName "clip" and fomatvideo ".TS".
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".ts");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".ts".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".asf");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".asf".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wma");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".wma".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                    hasExtension = list.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wav");
                    if (hasExtension) {
                        baseName = name.substring(0, name.length() - ".wav".length());
                        fomatvideo = name.substring(baseName.length());
                    }
                }else {
                    // Keeps the same defaults as the matched branch when no extension was found:
                    // the whole name as base and an empty format.
                    baseName = name;
                    fomatvideo = "";
                }

            }
        });
        return view;
    }

    /**
     * Builds the popup from menu_list. The position argument picks the entry to remove or rename,
     * while path, name, length, baseName and fomatvideo come from the fields set by the latest
     * menu tap.
     */
    private void showPopupMenu(View view, final int position, boolean enable) {

        PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.menu_list);

        // Info stays available in every case; only rename and delete are greyed out when enable is
        // false.
        if (!enable){
            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.findItem(R.id.rename);
            item.setEnabled(false);
            MenuItem item1 = menu.findItem(R.id.delete);
            item1.setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {

                            case R.id.delete:

                                // Files under an "emulated" path are deleted in place. Once the file
                                // is gone, the scan broadcast asks the media scanner to refresh that
                                // path, and then the row is dropped from the list.
                                if (path.contains("emulated")) {
                                    File file = new File(path);
                                    // The condition also passes when the file is already gone, so
                                    // a row whose file no longer exists is still removed from the
                                    // list.
                                    if (file.delete() || !file.exists()) {
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                                        // Removing shifts later entries down by one place;
                                        // notifyDataSetChanged then rebinds the rows so their
                                        // listeners take the new positions.
                                        list.remove(position);
                                        notifyDataSetChanged();
                                    }
                                }else {
                                    // Paths without "emulated" are deleted directly only below
                                    // Android 6.0 (API 23). From 6.0 up, a localized apology is
                                    // shown and neither the file nor the list changes.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        File file = new File(path);
                                        if (file.delete() || !file.exists()) {
                                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                                            list.remove(position);
                                            notifyDataSetChanged();

                                            // Unlike the "emulated" branch, this branch confirms
                                            // the removal with a toast.
                                            Toast.makeText(context, wasdeleted, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {

                                        String sorry = context.getResources().getString(R.string.sorry);
                                        Toast.makeText(context, sorry, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        return true;

                        case R.id.info:

                            // Lists the base name, extension, length and path taken from the
                            // fields of the last menu tap; for "trip.MP4" it shows "trip" and
                            // ".MP4". setCancelable(false) means only the close button dismisses
                            // the dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                            alertDialogBuilder.setTitle(fileinfo)
                                    .setMessage(nameoffile +
                                            " " + baseName + "\n\n"+
                                            fileformat + " " + fomatvideo + "\n\n"+
                                            lenght + " " + length + "\n\n"+
                                            filepath + " " + path)
                                    .setCancelable(false)
                                    .setNegativeButton(close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();

                        return true;

                        case R.id.rename:
                            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(context);
                            alertDialog1.setTitle(rename);
                            alertDialog1.setMessage("");
                            final EditText input = new EditText(context);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            input.setLayoutParams(lp);
                            alertDialog1.setView(input);
                            // The filter caps only the typed base name at 100 characters. The kept
                            // extension is added afterwards, so the full file name can be a few
                            // characters longer.
                            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
                            // Prefilled with baseName so the user edits the name without touching
                            // the extension.
                            input.setText(baseName);
                            alertDialog1.setPositiveButton(yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {

                                            // The original extension is added back in its original
                                            // case: typing "beach" for "trip.MP4" gives
                                            // "beach.MP4". When no extension was matched,
                                            // fomatvideo is empty and the typed text becomes the
                                            // whole name.
                                            newname = input.getText().toString() + fomatvideo;

                                            File from = new File(path);
                                            // The target stays in the source's directory; only the
                                            // last path segment changes.
                                            File to = new File(from.getParent(), newname);

                                            // MediaStore and the list are updated only if the file
                                            // rename succeeds. A name that another file already has
                                            // is refused, as the move would replace that file. On
                                            // failure nothing changes and no message is shown.
                                            if (!to.exists() && from.renameTo(to)) {

                                                ContentValues values = new ContentValues();

                                                values.put(MediaStore.Video.Media.DISPLAY_NAME, newname);
                                                // DATA receives the new absolute path, built from
                                                // the parent directory and the new name in the same
                                                // way as the File above.
                                                values.put(MediaStore.Video.Media.DATA, from.getParent() + "/" + newname);

                                                // The record is matched by the entry's MediaStore
                                                // _ID, passed as the selection argument, so only
                                                // that video's row is changed.
                                                context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media._ID + "=?",
                                                        new String[]{list.get(position).getID()});

                                                // The in-memory entry takes the same name and path,
                                                // so later taps, the info dialog and the player use
                                                // the renamed file.
                                                list.get(position).setNewName(newname, from.getParent() + "/" + newname);
                                                notifyDataSetChanged();

                                            }

                                        }

                                    });
                            // Cancelling does nothing more; the dialog closes by itself when one
                            // of its buttons is pressed.
                            alertDialog1.setNegativeButton(no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog1.show();
                            return true;
                    }
                        // Any item other than delete, info or rename is reported as unhandled.
                        return false;
                    }
                });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    /**
     * Caches a row's child views once per inflated row: for_items is the tap target that starts
     * playback and menu_Linear is the tap target that opens the popup.
     */
    private class ViewHolder {
        private TextView tv, textSize, textLen;
        private ImageView image;
        private LinearLayout for_items;
        private LinearLayout menu_Linear;

        private ViewHolder(View view) {
            tv = view.findViewById(R.id.textView);
            image = view.findViewById(R.id.imageView);
            for_items = view.findViewById(R.id.for_items);
            textLen = view.findViewById(R.id.textLen);
            textSize = view.findViewById(R.id.textSize);
            menu_Linear = view.findViewById(R.id.menu_linear);
        }


        /**
         * Sets the name and length text, then loads the thumbnail from uri with Picasso. The image
         * is resized to 200 by 200 pixels and center-cropped, and videoicon is shown if loading
         * fails.
         */
        void build(String name, String uri, String l, String s, String d) {
            tv.setText(name);
            textLen.setText(l);

            Picasso
                    .with(context)
                    .load(Uri.parse(uri))
                    .error(R.drawable.videoicon)
                    .resize(200, 200)
                    .centerCrop()
                    .into(image);
        }
    }

    /**
     * Per-tap state shared between the menu listener and the popup actions: baseName and
     * fomatvideo are the two parts of the name, and newname is the target of the latest rename.
     */
    String newname, baseName, fomatvideo;
    String path;
    String length;
    String name;
    /**
     * Localized labels refreshed in getView and used as dialog titles, captions and button texts.
     */
    String nameoffile;
    String rename;
    String fileinfo;
    String lenght;
    String filepath;
    String close;
    String delete;
    String yes;
    String no;
    String wasdeleted;
    String fileformat;
    boolean hasExtension;
    String FileAlready;
    String externalPath;

    private void deletemethod(String chain, DocumentFile df, final int position) {
        Log.e("ERROR", "NACHALO_PATH: " + chain);
        String[] parts = chain.split("\\/");
        ArrayList<String> list = new ArrayList<>();
        for (int y = 0; y < parts.length; y++) {
            list.add(parts[y]);
        }

        for (int i = 0; i < list.size(); i++) {
            DocumentFile file = df.findFile(list.get(i));
            Log.e("ERROR", "(For )PARTS " + list.get(i));

            if (file != null ) {
                if (file.isDirectory()) {

                    Log.e("ERROR", "(isDirectory) Dir: " + file.getName());
                    list.remove(list.get(i));
                    if (file.canWrite()) {
                        Log.e("ERROR", " FILE CAN BE WRITED");
                    }else {
                        Log.e("ERROR", " FILE CANOT BE WRITED!!!!");
                    }
                    deletemethod(list, position);
                } else {

                    Log.e("ERROR", "(else) File: " + file.getName());

                    if (file.getName().equals(name)) {
                        if (file.canWrite()) {
                            Log.e("ERROR", "ELSE FILE CAN BE WRITED");
                        }else {
                            Log.e("ERROR", "ELSE FILE CANOT BE WRITED!!!!");
                        }
                        Log.e("ERROR", "END FIRST MTHOD! IS FILE" + file.getName());
                        file.delete();
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void deletemethod(ArrayList<String> parts, final int position) {

        for (int i = 0; i < parts.size(); i++) {

            final Uri treeUri = Uri.parse("content://com.android.externalstorage.documents" + Global.getPrefs(context).getString(PrefsName.PATH_SDCARD, "") + parts.get(i));
            final DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
            DocumentFile file = pickedDir.findFile(parts.get(i));
            Log.e("ERROR", "2 PARTS GOLOVA " + parts.get(i).toString());
            if (file != null) {
                Log.e("ERROR", "(IFIF)2 Dir:" + file.getName());
                if (file.isDirectory()) {
                    Log.e("ERROR", "(isDirectory)2 Dir:" + file.getName());
                    parts.remove(parts.get(i));
                    deletemethod(parts, position);

                } else {

                    Log.e("NAMES", "else 1 File:" + file.getName());
                    Log.e("NAMES", "else 1 File:" + name);
                    if (file.getName().equals(name)) {


                        if (file.canWrite()) {
                            Log.e("ERROR", "getName 2 FILE CAN BE WRITED");
                        }else {
                            Log.e("ERROR", "getName 2 FILE CANOT BE WRITED!!!!");
                        }
                        Log.e("ERROR", "2 IS FILE" + file.getName());
                        file.delete();

                        parts.remove(position);

                        notifyDataSetChanged();

                    }
                }
            }
        }

    }

    private String getAllFilesOfDir(File directory) {

        Log.d("FileS", "Directory: " + directory.getAbsolutePath() + "\n");
        File[] fList = directory.listFiles();
        if(fList != null) {
            for (File file : fList) {
                if(file != null) {
                    if (!file.isDirectory()) {

                        Log.d("FileS", "File: " + file.getAbsolutePath() + "\n");
                        return file.getAbsolutePath();
                    } else {

                        getAllFilesOfDir(file);
                    }
                }
            }
        }
        return "";
    }

}

// Stand-in for Android's media store, the host's part: under Robolectric no provider answers
// MediaStore. A ContentProvider backed by SQLite that holds the video columns the app reads and
// answers query, update, delete and insert of the collection and of one video's own URI (the
// collection URI with its _id appended), with their selection and arguments as given. Like the
// host's, it refuses a query from an app that holds no permission to read videos.
package host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " bucket_display_name TEXT, _display_name TEXT, title TEXT,"
                        + " date_modified INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    // content://media/external/video/media has three path segments; a video's own URI has four.
    private static boolean isItem(Uri uri) {
        // Every URI reads the one video table and is told apart only by its segment count, unlike
        // the real media store, which keeps images, audio and files apart.
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && getContext().checkCallingOrSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission to read videos is missing");
        return db.query("video", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the real media store answers with a MIME type for a video
        // collection or item.
        return null;
    }
}

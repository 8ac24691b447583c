/*
 * Lists every video the MediaStore reports, sorted by DateComparatorVideoItems, in a ListView with
 * pull-to-refresh. onCreateView and onRefresh both fetch the list through getAllVideos using
 * MainActivity.activity and set a new AdapterListVideo on the list. A SecurityException during
 * that step leaves the list empty or as it was. The adapter, context, list view, fragment and
 * refresh layout sit in static fields and are overwritten by each onCreateView. Scrolling writes
 * the first visible row into MainActivity.FIRSTITEM, while MainActivity.FOLDERLISTPOS, when not
 * -1, sets the starting row.
 */
package com.garvabex.video.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class FragmentAll extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * These are assigned in onCreateView, and onRefresh uses context, listView and
	 * swipeRefreshLenta, so a refresh must come after a view has been created.
	 */
	static AdapterListVideo adapterList;
	static Context context;
	static ListView listView;
	public static Fragment fragment;
	public static SwipeRefreshLayout swipeRefreshLenta;

	@Override
	public void onRefresh() {
		// The query runs on the calling thread, so the spinner is set and cleared within this one
		// call. Without the read permission the list is left as it was, as in onCreateView.
		swipeRefreshLenta.setRefreshing(true);
		try {
			adapterList = new AdapterListVideo(context,
					getAllVideos(MainActivity.activity), false);
			listView.setAdapter(adapterList);
		} catch (SecurityException e) {
		}
		swipeRefreshLenta.setRefreshing(false);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_list, container, false);
		context = v.getContext();
		fragment = this;
		swipeRefreshLenta = v.findViewById(R.id.refresh);
		swipeRefreshLenta.setOnRefreshListener(this);
		listView = v.findViewById(R.id.gridView);
		try {
			adapterList = new AdapterListVideo(context,
					getAllVideos(MainActivity.activity), false);
			listView.setAdapter(adapterList);
			// -1 means no stored position, so the list then starts at the top.
			if (MainActivity.FOLDERLISTPOS != -1) {
				listView.setSelection(MainActivity.FOLDERLISTPOS);
			}
		} catch (SecurityException e) {
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This runs on every scroll callback, including the one after the first layout, so
				// FIRSTITEM always holds the latest top row.
				MainActivity.FIRSTITEM = firstVisibleItem;
				Log.e("ScrollTag", "" + firstVisibleItem);
			}
		});
		return v;
	}

	/**
	 * Queries all video rows with no selection and no sort order, builds one VideoItems per row,
	 * and then sorts the list. A null cursor yields an empty list.
	 */
	public static ArrayList<VideoItems> getAllVideos(Activity activity) {
		ArrayList<VideoItems> listOfAllVideos = new ArrayList<VideoItems>();
		String absolutePathOfVideo = null;
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Video.VideoColumns.DATE_MODIFIED,
				MediaStore.Video.Media.DURATION };
		Cursor cursor = activity.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			// The data and folder column indexes are looked up once before the loop; the other
			// columns are looked up again on each row.
			int column_index_data = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int column_index_folder_name = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				absolutePathOfVideo = cursor.getString(column_index_data);
				String szFolderPath = cursor.getString(column_index_folder_name);
				String szVideoName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				long timeInMilliseconds = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

				// Hours are not wrapped; minutes and seconds are taken modulo 60, e.g. 3725000 ms
				// is 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, giving "01:02:05".
				String dur = String.format(
						"%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
						TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)
								% TimeUnit.HOURS.toMinutes(1),
						TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds)
								% TimeUnit.MINUTES.toSeconds(1));
				String displayName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				// The item's content URI, which is the collection URI with the _ID appended.
				String contentUri = String
						.valueOf(Uri.withAppendedPath(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
				if (contentUri == null)
					contentUri = "null";
				// The arguments go in this order: path, DATE_MODIFIED as a string, content URI,
				// display name, formatted duration, display name again, and the ID.
				listOfAllVideos
						.add(new VideoItems(
								absolutePathOfVideo,
								cursor.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)),
								contentUri, szVideoName, dur, displayName, id));

				Log.i("Patch V", contentUri);
				Log.e("DATA", "Folder " + szFolderPath + " DATA "
						+ absolutePathOfVideo);
			}
			cursor.close();
		}
		// Sorting runs only when at least one video was found.
		if (listOfAllVideos.size() > 0)
			Collections.sort(listOfAllVideos, new DateComparatorVideoItems());

		return listOfAllVideos;
	}

}

/*
 * Binds a list of FileInfo rows to row views and shows folders, a parent-directory entry and video
 * files in different ways. Each video row gets a popup menu to delete the file, show its details
 * or rename it. Tapping a row's menu button stores that row's path and name in adapter fields and
 * opens the popup. It then splits the name into a base name and a known video ending. The popup
 * actions read those shared fields, change the file, the backing list and, for rename, the
 * MediaStore entry, then call notifyDataSetChanged so the list redraws.
 */
package com.garvabex.video.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class FileArrayAdapter extends ArrayAdapter<FileInfo> {
	String baseName, fomatvideo;
	private Context context;
	private int resorceID;
	String[] proj = { MediaStore.Images.Media.DATA };
	private List<FileInfo> items;
	Bitmap bmThumbnail;
	boolean hasExtension;
	/**
	 * path, name, baseName and fomatvideo belong to whichever row's menu was tapped last. The
	 * popup actions read these fields, not values tied to their own row.
	 */
	String newname, path, name, size;
	/**
	 * Label texts are read from resources in getView each time a new row view is inflated; the
	 * popup and dialogs can only open from an inflated row, so the texts are set by then.
	 */
	String wasdeleted, rename, fileinfo, yes, close, nameoffile, filepath,
			delete, no, lenght, fileformat;
	String FileAlready;
	FileInfo fileinf;
	/**
	 * Holds the holder of the row bound most recently, since getView reassigns it on every call
	 * rather than using a local.
	 */
	ViewHolder viewHolder;

	/**
	 * The same list goes to the ArrayAdapter superclass and into items, so removing from items in
	 * the delete action also changes the count the adapter reports.
	 */
	public FileArrayAdapter(Context context, int resorceID,
			List<FileInfo> items) {
		super(context, resorceID, items);
		this.context = context;
		this.resorceID = resorceID;
		this.items = items;
	}

	/**
	 * Reads the backing list directly, so an index out of range throws IndexOutOfBoundsException.
	 */
	public FileInfo getItem(int i) {
		return items.get(i);
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a fresh view is inflated and given a ViewHolder as its tag; a recycled view reuses
		// the holder from its tag, so every visible field must be set again below for each
		// position.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the inflated root gets no layout parameters from the list.
			view = inflater.inflate(resorceID, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = view.findViewById(android.R.id.icon);
			viewHolder.name = view.findViewById(R.id.name);
			viewHolder.details = view.findViewById(R.id.details);
			viewHolder.menu = view.findViewById(R.id.menus);
			wasdeleted = context.getResources().getString(R.string.wasdeleed);
			rename = context.getResources().getString(R.string.rename);
			fileinfo = context.getResources().getString(R.string.fileinfo);
			lenght = context.getResources().getString(R.string.lenght);
			nameoffile = context.getResources().getString(R.string.nameoffile);
			filepath = context.getResources().getString(R.string.path);
			close = context.getResources().getString(R.string.close);
			delete = context.getResources().getString(R.string.delete);
			yes = context.getResources().getString(R.string.rating_like);
			no = context.getResources().getString(R.string.rating_not_like);
			fileformat = context.getResources().getString(R.string.fileformat);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final FileInfo o = items.get(position);
		// A null item skips all binding, so a recycled view keeps whatever it showed before.
		if (o != null) {
			// getData is either a marker ("Folder" or "ParentDirectory", compared ignoring case)
			// or, for a file, the text shown as details. Folder rows hide the details and make the
			// menu button invisible while it keeps its space.
			if (o.getData().equalsIgnoreCase("Folder")) {
				viewHolder.icon.setImageResource(R.drawable.folder);
				viewHolder.details.setVisibility(View.GONE);
				viewHolder.menu.setVisibility(View.INVISIBLE);
			} else if (o.getData().equalsIgnoreCase("ParentDirectory")) {
				viewHolder.icon.setImageResource(R.drawable.ic_return);
				viewHolder.details.setText(context.getResources().getString(
						R.string.folder_name));
				viewHolder.details.setVisibility(View.VISIBLE);
				viewHolder.menu.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.icon.setImageResource(R.drawable.videoicon);
				viewHolder.menu.setVisibility(View.VISIBLE);
				viewHolder.details.setText(o.getData());
				fileinf = o;
				viewHolder.details.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind, so a recycled view's button always acts
				// on the position it currently shows.
				viewHolder.menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Path and name are read by position when the button is tapped, not from
						// o, so they reflect whatever the list holds at that index at tap time.
						path = items.get(position).getPath();
						name = items.get(position).getName();
						// Only paths containing "emulated" get rename and delete enabled in the
						// popup.
						boolean hasEmulated = (path != null && path
								.contains("emulated"));
						// The popup's actions run after this handler returns, so they see baseName
						// and fomatvideo as set by the checks below.
						showPopupMenu(v, position, hasEmulated);
						// Split the file name into base name and known video extension. If no
						// listed extension ends the name, baseName is the whole name and the format
						// is empty.
						baseName = name;
						fomatvideo = "";
						// Lower-casing with Locale.ROOT makes the match ignore case on any device
						// language, e.g. "Trip.MP4" gives baseName "Trip" and fomatvideo ".MP4".
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
						if (hasExtension) {
							// Only the ending is cut off, in its own case, so "a.mp4.MP4" gives
							// baseName "a.mp4" and fomatvideo ".MP4".
							baseName = name.substring(0, name.length() - ".mp4".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".avi");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".avi".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".3gp");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".3gp".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".webm");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".webm".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mkv");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".mkv".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".flv");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".flv".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".m4v");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".m4v".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".mov");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".mov".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wmv");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".wmv".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".rmvb");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".rmvb".length());
							fomatvideo = name.substring(baseName.length());
						}
						// Every check runs, yet only one listed extension can end the name. For
						// "clip.ts.mp4", this check leaves baseName as "clip.ts" and fomatvideo as ".mp4".
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".ts");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".ts".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".asf");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".asf".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wma");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".wma".length());
							fomatvideo = name.substring(baseName.length());
						}
						hasExtension = items.get(position).getName().toLowerCase(Locale.ROOT).endsWith(".wav");
						if (hasExtension) {
							baseName = name.substring(0, name.length() - ".wav".length());
							fomatvideo = name.substring(baseName.length());
						}
					}
				});
			}
			// The name text is set for every kind of row, including folders and the parent entry.
			viewHolder.name.setText(o.getName());
		}
		return view;
	}

	private void showPopupMenu(View view, final int position,
			final boolean emulated) {
		// rename and delete are disabled for paths without "emulated".
		PopupMenu popup = new PopupMenu(context, view);
		popup.inflate(R.menu.menu_list);
		if (!emulated) {
			Menu menu = popup.getMenu();
			menu.findItem(R.id.rename).setEnabled(false);
			menu.findItem(R.id.delete).setEnabled(false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Each handled item returns true to mark the click as consumed; any other
						// ID reaches the final return false.
						switch (item.getItemId()) {
						case R.id.delete:
							// Once the file is gone, the media scan broadcast for its path lets the
							// media index drop it. The row is then removed by the position captured
							// when the menu opened; a file that could not be deleted keeps its row.
							if (path.contains("emulated")) {
								File file = new File(path);
								// A delete() that returns false still counts as success when the
								// file no longer exists, so a file that is already gone also loses
								// its row.
								if (file.delete() || !file.exists()) {
									context.sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.fromFile(new File(path))));
									items.remove(position);
									notifyDataSetChanged();
								}

							}
							else {
								// For a path without "emulated", deletion is tried only below API
								// 23; on newer releases a sorry message is shown and nothing is
								// removed.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
									File file = new File(path);
									if (file.delete() || !file.exists()) {
										context.sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.fromFile(new File(path))));
										items.remove(position);
										notifyDataSetChanged();
										Toast.makeText(context, wasdeleted,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									String sorry = context.getResources()
											.getString(R.string.sorry);
									Toast.makeText(context, sorry,
											Toast.LENGTH_SHORT).show();
								}
							}
							return true;
						case R.id.info:
							// The message is built from baseName, fomatvideo and path as last set
							// by a menu tap. Because the dialog is not cancelable, the back key
							// and outside touches leave it open, and only the close button
							// dismisses it.
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setTitle(fileinfo)
									.setMessage(
											nameoffile + " " + baseName + "\n\n"
													+ fileformat + " "
													+ fomatvideo + "\n\n"
													+ filepath + " " + path)
									.setCancelable(false)
									.setNegativeButton(close,
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();

							return true;
						case R.id.rename:
							AlertDialog.Builder ad = new AlertDialog.Builder(
									context);

							ad.setTitle(rename);
							ad.setMessage("");

							// The field is pre-filled with baseName only, so the user edits the
							// part before the ending; the LengthFilter stops input at 100
							// characters.
							final EditText input = new EditText(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							input.setLayoutParams(lp);
							ad.setView(input);
							input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									100) });
							input.setText(baseName);
							ad.setPositiveButton(yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											// The saved ending is added back, e.g. typing
											// "Holiday" for "Trip.MP4" gives "Holiday.MP4"; with
											// an empty fomatvideo the input is used as typed.
											newname = input.getText()
													.toString() + fomatvideo;
											final File from = new File(path);
											// The target stays in the same folder as the source;
											// only the last path part changes.
											final File to = new File(
													from.getParent(), newname);
											// A name that another file already has is refused,
											// as the move would replace that file.
											final boolean isRenamed = !to.exists() && from
													.renameTo(to);
											if (isRenamed) {
												// The MediaStore row and the list entry change only
												// after a successful rename, so a failed rename
												// leaves both as they were.
												updateVideoNameInMediaStore(context,
														from, newname);
												// The new path is built with "/" in the same way the
												// MediaStore update builds DATA, so both stay equal.
												items.get(position).setNewName(
														newname,
														from.getParent() + "/"
																+ newname);
												notifyDataSetChanged();
											}
										}
									});
							// The no button has an empty handler; the dialog still closes, since
							// AlertDialog buttons dismiss it by default.
							ad.setNegativeButton(no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
										}
									});
							ad.show();

							return true;
						default:
							break;
						}
						return false;
					}
				});

		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});

		popup.show();
	}

	// Points the MediaStore entry of the video at its new name in the same folder
	public static void updateVideoNameInMediaStore(Context ctx, File videoFile, String newName) {
		// Finds the video row whose DATA column equals the old absolute path; only the first
		// matching row is updated.
		String absolutePath = videoFile.getAbsolutePath();
	    String[] projection = { MediaStore.Video.Media._ID };
	    String where = MediaStore.Video.Media.DATA + "=? ";
	    String[] selectionArgs = new String[] { absolutePath  };
	    Cursor videoCursor =   ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	            projection, where, selectionArgs, null);
	    // A null cursor or no matching row leaves the MediaStore unchanged.
	    if(videoCursor != null && videoCursor.moveToFirst()) {
	    	String currentVideoId = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
	    	 ContentValues values = new ContentValues();
	         values.put(MediaStore.Video.Media.DISPLAY_NAME,newName);
	         // DATA becomes parent + "/" + newName, the same path the file was renamed to.
	         values.put(MediaStore.Video.Media.DATA,videoFile.getParent() + "/"
						+ newName);
	         ctx.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { currentVideoId }); 
	    }
	    // The cursor is closed whether or not a row was found.
	    if (videoCursor != null) {
	    	videoCursor.close();
	    }
	}
	
	/**
	 * Caches a row's subviews in the view's tag so a recycled view needs no findViewById calls.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name, details;
		ImageView menu;
	}
}

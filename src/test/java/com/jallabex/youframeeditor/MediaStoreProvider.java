package com.jallabex.youframeeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host device's media store (authority "media"): the rows its media scanner would hold for files on the SD
 * card, one list for all tables, answered as MediaStore queries are (by table, or by row id, with the projection
 * asked); scan_file adds a row for the file and answers its content uri. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
public class MediaStoreProvider extends ContentProvider {
	/**
	 * All tables share this one list, so a row's id is its index plus one and is unique across
	 * tables.
	 */
	private final List<ContentValues> rows = new ArrayList<>();

	/** Adds a row for the file to the table (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI) and returns its uri. */
	Uri add(Uri table, File file) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		v.put(MediaStore.MediaColumns.SIZE, file.length());
		return insert(table, v);
	}

	/** The file a row stands for. */
	File file(Uri row) {
		// Row ids start at 1, so the row with id n sits at index n - 1.
		return new File(rows.get((int) ContentUris.parseId(row) - 1).getAsString(MediaStore.MediaColumns.DATA));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		// The id is the list size before the add, plus one, so the first row gets 1. Delete never
		// removes rows, so ids stay in step with list positions.
		v.put(MediaStore.MediaColumns._ID, rows.size() + 1);
		v.put("table", uri.getPathSegments().get(1));
		rows.add(v);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/** content://media/external/<table>/media, or .../media/<id> for one row. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		List<String> path = uri.getPathSegments();
		for (ContentValues v : rows) {
			// A uri with more than three segments names a row, as in external/images/media/3. The
			// stored id is compared as text with that last segment.
			if (!v.getAsString("table").equals(path.get(1))
					|| path.size() > 3 && !v.getAsString(MediaStore.MediaColumns._ID).equals(path.get(3)))
				continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = v.get(projection[i]);
			c.addRow(row);
		}
		return c;
	}

	/** MediaStore.scanFile: arg is the file's path; the answer holds the row's uri as Intent.EXTRA_STREAM. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		Bundle out = new Bundle();
		// Every scanned file goes into the images table, whatever its type.
		out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		// Only the images table reports a type.
		return "images".equals(uri.getPathSegments().get(1)) ? "image/png" : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

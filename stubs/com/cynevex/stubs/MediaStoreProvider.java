package com.cynevex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's media store (authority "media"), which the camera and gallery apps
 * write and the item editor reads: image rows with a file (_data) and an orientation. Register it
 * with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 * A row inserted without _data gets a file name in the application's cache directory. Its bytes are
 * handed to readers by the test (ShadowContentResolver.registerInputStreamSupplier), as the device's
 * store hands them through a file descriptor.
 */
public class MediaStoreProvider extends ContentProvider {

	private final Map<Long, ContentValues> rows = new HashMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(MediaStore.Images.Media.DATA)) {
			File file = new File(getContext().getCacheDir(), "media-" + id + ".jpg");
			row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		}
		rows.put(id, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Only the row whose id ends the URI is returned; selection and sort order are ignored,
		// unlike the device's media store, which applies them.
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues row = rows.get(ContentUris.parseId(uri));
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = rows.get(ContentUris.parseId(uri));
		if (row == null) {
			return 0;
		}
		row.putAll(values);
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}

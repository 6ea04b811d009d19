// Stand-in for Android's MediaStore provider (authority "media"), part of the
// device and absent under Robolectric: it keeps the rows in SQLite and each
// file's bytes under the provider's own files. Registered by the start and the tests.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database, so they vanish whenever the provider is created
        // again, unlike the device's lasting media database.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (" + MediaColumns._ID + " INTEGER PRIMARY KEY, "
                + MediaColumns.DISPLAY_NAME + " TEXT, " + MediaColumns.MIME_TYPE + " TEXT, "
                + MediaColumns.RELATIVE_PATH + " TEXT, " + MediaColumns.OWNER_PACKAGE_NAME + " TEXT, "
                + MediaColumns.SIZE + " INTEGER, " + MediaColumns.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final ContentValues row = new ContentValues(values);
        final String path = row.getAsString(MediaColumns.RELATIVE_PATH);
        if (path != null && !path.endsWith("/")) {
            row.put(MediaColumns.RELATIVE_PATH, path + "/");
        }
        row.put(MediaColumns.OWNER_PACKAGE_NAME, getContext().getPackageName());
        row.put(MediaColumns.SIZE, 0);
        row.put(MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        return ContentUris.withAppendedId(uri, database.insert("files", null, row));
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // Sizes and dates follow the files, as the device's scan does.
        try (Cursor all = database.query("files", new String[]{MediaColumns._ID}, null, null, null, null, null)) {
            while (all.moveToNext()) {
                final File file = file(all.getLong(0));
                final ContentValues values = new ContentValues();
                values.put(MediaColumns.SIZE, file.length());
                values.put(MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                database.update("files", values, MediaColumns._ID + " = ?", new String[]{all.getString(0)});
            }
        }
        if (isItem(uri)) {
            return database.query("files", projection, MediaColumns._ID + " = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        return database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        if (!isItem(uri) || DatabaseUtils.queryNumEntries(database, "files", MediaColumns._ID + " = ?",
                new String[]{uri.getLastPathSegment()}) == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        final File file = file(ContentUris.parseId(uri));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Only single-item URIs are deleted here; a collection URI with a selection removes
        // nothing, unlike on a device.
        if (!isItem(uri)) {
            return 0;
        }
        file(ContentUris.parseId(uri)).delete();
        return database.delete("files", MediaColumns._ID + " = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Every update is ignored and reports zero rows, while the device's MediaStore applies
        // updates such as a new name.
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is given for any URI here, where the device's provider answers with the
        // item's type.
        return null;
    }

    private static boolean isItem(final Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private File file(final long id) {
        return new File(getContext().getFilesDir(), "media/" + id);
    }
}

/*
 * A content provider that gives each inserted row the next number as its id. It backs that row
 * with a file in the cache folder named after the id, so what is written through a row's Uri is
 * read back through the same Uri. Updates report one row, deletes report none, and queries return
 * no cursor.
 */
package com.norlezo.deposito;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store is the host's part, and Robolectric has none: this keeps each inserted image as a file,
 * enough for MediaStore.Images.Media.insertImage and getBitmap. Tests call install().
 */
public class HostMediaStore extends ContentProvider {
    /**
     * Ids start at 1 and grow with each insert, so the first insert on a Uri returns it with /1
     * appended.
     */
    private int next = 1;

    public static void install() {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, next++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A Uri ending in 3 maps to the file media-3, and the mode string decides whether it is
        // opened to read or to write.
        File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}

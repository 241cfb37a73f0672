package com.quanotra.photobg.template;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the system's media store: a picked image's row gives its file path, and a file handed to
 * another app is scanned into a content URI, as Android does for apps that target SDK 29 or lower.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Static, so every provider instance shares it. An image's index here is the id at the end of
     * its content URI.
     */
    private static final ArrayList<String> paths = new ArrayList<>();

    /** Adds an image to the store and gives its content URI. */
    static Uri add(File image) {
        paths.add(image.getPath());
        // The first image added gives the images media URI ending in "/0", the next "/1".
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(paths.size() - 1));
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
        row.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()))});
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as JPEG, whatever the file holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

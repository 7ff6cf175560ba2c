/*
 * Resolves a Uri to a filesystem path by its scheme. A file Uri gives its path directly. A
 * document Uri from the external storage or media provider is decoded from its document id. Other
 * content Uris are looked up through the DATA column. Anything else yields null, so callers must
 * handle a null result.
 */
package com.pelratra.studio.videotogif.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a file or content Uri (from a picker, the camera or another app) into a file path.
 * Returns null when the Uri does not name a file that can be found.
 */
public class PathResolver {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returned without checking that the file exists.
            return uri.getPath();
        }
        // Other schemes, e.g. http, give null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.mp4" or "video:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // An id without a colon cannot be split into a type and the rest, so it gives null.
            if (split.length < 2) return null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path, e.g. "primary:DCIM/a.mp4" gives
                // <external storage>/DCIM/a.mp4; any other volume gives null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Any type other than "video" is looked up in the images table.
                Uri base = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // E.g. "video:42" queries row 42 of the video table.
                return queryData(context, ContentUris.withAppendedId(base, Long.parseLong(split[1])));
            }
            return null;
        }
        // Plain content Uris, such as media store rows, are queried directly.
        return queryData(context, uri);
    }

    /**
     * Reads the file path column of a media Uri; null when there is no such row or column.
     */
    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // An empty result makes moveToFirst false, and the method falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception e) {
            // Any failure of the query is logged and ends in null.
            Logger.debug("PathResolver", "cannot resolve " + uri + ": " + e);
        } finally {
            // The cursor is closed on every path, including the return inside the try.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}

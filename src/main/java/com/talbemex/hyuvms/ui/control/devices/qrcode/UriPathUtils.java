/*
 * Turns an Android Uri into a filesystem path string, or returns null when it cannot. getPath
 * handles document Uris from the external storage, downloads and media providers on KitKat and
 * later, then plain content and file Uris. Content lookups go through getDataColumn, which reads
 * the _data column of the first matching row. The three authority checks decide which document
 * branch applies.
 */
package com.talbemex.hyuvms.ui.control.devices.qrcode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * <P>
 * Description:
 * The UriPathUtils is used to process Uri (get the file path by the Uri).
 * </P>
 */
public final class UriPathUtils {
    /**
     * @fn		: getPath
     * @brief	: get the file path by Uri
     * @param	: context - get ContentResolver instance
     * @param	: uri	  - Uri instance
     * @return	: String - the file path
     */
    public static String getPath(final Context context, final Uri uri) {

        // Document Uris exist only from KitKat on; on earlier versions only the scheme branches
        // apply.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String pathString    = null;
        Uri    contentUri    = null;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider
                final String   docId = DocumentsContract.getDocumentId(uri);
                // Document ids here look like type:path, so primary:DCIM/a.png gives the external
                // storage directory plus /DCIM/a.png; any volume other than primary leaves the
                // result null.
                final String[] split = docId.split(":");
                final String   type  = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    pathString = Environment.getExternalStorageDirectory() +
                            "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider

                final String   id          = DocumentsContract.getDocumentId(uri);
                // A raw: id carries the path directly, so raw:/sdcard/Download/x.png yields
                // /sdcard/Download/x.png. A numeric id is looked up as a row of the public
                // downloads table, and any other id gives null.
                if (id.startsWith("raw:")) {
                    // newer platforms give the file's own path after "raw:"
                    pathString = id.substring(4);
                } else if (TextUtils.isDigitsOnly(id)) {
                    final Uri      contentUri2 = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    pathString = getDataColumn(context, contentUri2, null, null);
                }
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                final String   docId      = DocumentsContract.getDocumentId(uri);
                // Media ids are type:rowId, so image:42 queries the images collection with _id=42;
                // the type picks the collection.
                final String[] split      = docId.split(":");
                final String   type       = split[0];
                final String   selection  = "_id=?";
                final String[] selection2 = {split[1]};

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                pathString = getDataColumn(context, contentUri, selection, selection2);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            pathString = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            pathString = uri.getPath();
        }

        return pathString;
    }

    /**
     * Queries only the _data column and returns null when the resolver gives no cursor, the cursor
     * is empty or the column is absent. Any cursor it gets is closed, even if reading it fails.
     */
    public static String getDataColumn(final Context context, final Uri uri, final String selection,
                                       final String[] selectionArgs) {
        String pathString = null;
        Cursor cursor     = null;

        final String column           = "_data";
        final String[] projection     = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    pathString = cursor.getString(index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pathString;
    }

    /**
     * Each authority check compares from the literal, so a Uri with no authority yields false
     * rather than failing.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}

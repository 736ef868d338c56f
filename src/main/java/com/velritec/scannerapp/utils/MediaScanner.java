package com.velritec.scannerapp.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

    /** Lets the gallery know of a new or changed image. */
    public static void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}

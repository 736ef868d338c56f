package com.velritec.scannerapp.utils;

import android.content.Context;

import java.io.File;

/**
 * Called once a file has been written where it is kept: removes any temporary copy of it left
 * in the app's cache folder and gives back the kept file.
 */
public class TempFileManager {
    private final Context context;

    public TempFileManager(Context context) {
        this.context = context;
    }

    public File processFile(File file) {
        File leftover = new File(context.getCacheDir(), file.getName());
        if (leftover.isFile() && !leftover.equals(file)) {
            leftover.delete();
        }
        return file;
    }
}

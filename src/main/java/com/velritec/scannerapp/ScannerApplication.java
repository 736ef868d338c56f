/*
 * Sets up the preference store once, when the process starts and before any screen can read it.
 */
package com.velritec.scannerapp;

import android.app.Application;

import util.PreferenceUtil;

public class ScannerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
    }
}

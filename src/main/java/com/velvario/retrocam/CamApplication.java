/*
 * Keeps the single application instance and its UserDataStore, both set in onCreate, so activities
 * reach settings through getInstance; scanMedia asks the media scanner to index one file.
 */
package com.velvario.retrocam;

import android.app.Application;
import android.media.MediaScannerConnection;

public class CamApplication extends Application {

    static CamApplication instance;

    UserDataStore settings;

    public static CamApplication getInstance() {
        return instance;
    }

    public void scanMedia(String path) {
        MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
    }

    UserDataStore getSettings() {
        return settings;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new UserDataStore(this);
    }
}

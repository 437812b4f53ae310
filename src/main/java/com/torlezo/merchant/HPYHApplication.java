/*
 * Stores the Application in a static field during onCreate so Prefs and ToastUtil can get a
 * Context; the field stays null before then.
 */
package com.torlezo.merchant;

import android.app.Application;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class HPYHApplication extends Application {

    public static HPYHApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ZXingLibrary.initDisplayOpinion(this);
    }

    public static HPYHApplication getInstance() {
        return instance;
    }
}

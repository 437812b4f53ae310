package com.torlezo.merchant;

import android.app.Application;

import com.uuzuche.lib_zxing.activity.c;

public class HPYHApplication extends Application {

    public static HPYHApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs; Prefs, ToastUtil and UserSession depend on it.
        instance = this;
        c.a(this);
    }

    public static HPYHApplication getInstance() {
        return instance;
    }
}

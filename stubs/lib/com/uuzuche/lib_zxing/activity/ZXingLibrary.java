// Stand-in for the QR scanner library's init hook (called once from HPYHApplication); the stand-in scanner
// needs no set-up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    /**
     * An empty body here, unlike the library, which records the screen size and density for its
     * scan view.
     */
    public static void initDisplayOpinion(Context context) {
    }
}

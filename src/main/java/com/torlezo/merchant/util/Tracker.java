/*
 * Accepts key and value tracking calls and does nothing with them.
 */
package com.torlezo.merchant.util;

public class Tracker {

    // 空实现
    public static void track(String key, String value) {
    }
}

/*
 * Holds an image URL and can return it cut at its last question mark, so "a/b.png?t=1" becomes
 * "a/b.png".
 */
package com.torlezo.merchant.glide;

public class UrlModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public String getUrlWithoutQuery() {
        if (url.contains("?")) {
            return url.substring(0, url.lastIndexOf("?"));
        } else {
            return url;
        }
    }
}

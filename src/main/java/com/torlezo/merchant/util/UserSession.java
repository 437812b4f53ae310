/*
 * Reads the signed-in merchant's token, phone and profile from Prefs, each defaulting to empty
 * when not stored.
 */
package com.torlezo.merchant.util;

import android.text.TextUtils;

import com.torlezo.merchant.entity.MerchantEntity;

public class UserSession {

    /**
     * user token
     */
    public static String getToken() {
        return (String) Prefs.get("key_token", "");
    }

    /**
     * user tel
     */
    public static String getTel() {
        return (String) Prefs.get("tel", "");
    }

    /**
     * user
     */
    public static MerchantEntity getMerchant() {
        String userJson = (String) Prefs.get("key_merchant","");
        // When the key is missing or empty, null is returned without calling JsonUtils.
        if (!TextUtils.isEmpty(userJson)) {
            return JsonUtils.fromJson(userJson, MerchantEntity.class);
        }
        return null;
    }
}

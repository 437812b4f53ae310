/*
 * Holds one row of the point history as raw text. Nothing here converts integral or create_time,
 * so callers parse them themselves.
 */
package com.torlezo.merchant.entity;

/**
 * One point record; status "1" is valid, integral a signed number as text.
 */
public class IntegralEntity {

    private String title;
    private String create_time;
    private String status;
    private String integral;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public String getIntegral() {
        return integral;
    }
}

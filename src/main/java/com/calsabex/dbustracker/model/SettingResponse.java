/*
 * Gson fills these three strings from JSON, and Helper caches the whole object under the settings
 * key.
 */
package com.calsabex.dbustracker.model;

/**
 * The school's contact settings.
 */
public class SettingResponse {
    private String mobile_number;
    private String email;
    private String address;

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }
}

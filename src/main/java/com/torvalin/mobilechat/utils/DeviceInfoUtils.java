package com.torvalin.mobilechat.utils;

import android.os.Build;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes the phone for the log-in metadata.
 */
public class DeviceInfoUtils {

    /**
     * Maker and model, e.g. "Samsung SM-G991B". A model that already starts with the maker's name
     * is given alone, e.g. "Google Pixel 7" for maker "Google" and model "Pixel 7".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (StringUtils.startsWithIgnoreCase(model, manufacturer)) {
            return StringUtils.capitalize(model);
        }
        return StringUtils.capitalize(manufacturer) + " " + model;
    }
}

/*
 * Static logging methods taking a tag with a message or throwable; their bodies are empty, so
 * calls do nothing.
 */
package com.torvalin.mobilechat.utils;

public class L {

    public static void d(String TAG, String text) {
    }

    public static void i(String TAG, String s) {
    }

    public static void e(String TAG, String text) {
    }
    
    public static void e(String TAG, Throwable text) {
    }
}

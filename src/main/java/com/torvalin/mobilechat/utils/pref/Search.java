/*
 * Holds a single public, mutable search text with no behavior.
 */
package com.torvalin.mobilechat.utils.pref;

public class Search {
    public String text;
}

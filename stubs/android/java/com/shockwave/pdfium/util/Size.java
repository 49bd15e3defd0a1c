/*
 * Stand-in for com.shockwave.pdfium.util.Size (com.github.mhiew:pdfium-android, whose native renderer can't load on
 * the JVM): a page size in whole pixels. Only the members the PDF viewer (com.github.barteksc.pdfviewer) calls.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

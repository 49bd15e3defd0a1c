/*
 * Stand-in for com.shockwave.pdfium.util.SizeF (com.github.mhiew:pdfium-android, whose native renderer can't load on
 * the JVM): a page size in pixels as the viewer scales it. Only the members the PDF viewer calls.
 */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}

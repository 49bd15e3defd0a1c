/*
 * Stand-in for com.shockwave.pdfium.PdfDocument (com.github.mhiew:pdfium-android, whose native renderer can't load on
 * the JVM): an opened document as PdfiumCore reads it, its pages' sizes in points. The nested types are the ones the
 * PDF viewer's methods name; Link has the members the viewer calls on a page's links.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.List;

public class PdfDocument {
    ParcelFileDescriptor parcelFileDescriptor;
    /** Width and height in points of each page, in page order. */
    List<float[]> pageSizes;

    PdfDocument() {
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }
}

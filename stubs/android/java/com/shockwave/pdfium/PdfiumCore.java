/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore (com.github.mhiew:pdfium-android), the PDF viewer's renderer, whose
 * native pdfium library can't load on the JVM. It opens the document, reads its page tree (plain objects or compressed
 * object streams) for the page count and each page's size, and draws each page as a plain white page. Only the
 * members the PDF viewer (com.github.barteksc.pdfviewer) calls.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PdfiumCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    /** A page without a box is US Letter, in points. */
    private static final float[] LETTER = {612, 792};

    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Opens the document the descriptor reads; the document keeps the descriptor until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // Both newDocument overloads ignore the password, whereas the real PdfiumCore hands it to
        // pdfium to open an encrypted document.
        PdfDocument document = read(new FileInputStream(fd.getFileDescriptor()).readAllBytes());
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(data);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /** Pages need no opening here; the page's index stands for it. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /** The page's size in pixels at the screen's density (a point is 1/72 inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = doc.pageSizes.get(index);
        return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
    }

    /** Draws the part of the page that falls on the bitmap: a plain white page with a thin grey edge. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // renderAnnot is ignored here; the real renderer draws the page's annotations when it is
        // true.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(startX + 1, startY + 1, startX + drawSizeX - 1, startY + drawSizeY - 1, paint);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        // This Meta has no fields, whereas the real one carries the document's title, author and
        // other information entries.
        return new PdfDocument.Meta();
    }

    /** Plain pages: no outline. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    /** Plain pages: no links. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page points (origin bottom left) onto the page drawn at (startX, startY) in sizeX x sizeY. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // rotate is ignored here; the real PdfiumCore passes it to pdfium, which turns the mapping
        // with the page.
        float[] points = doc.pageSizes.get(pageIndex);
        float sx = sizeX / points[0];
        float sy = sizeY / points[1];
        return new RectF(startX + coords.left * sx, startY + (points[1] - coords.top) * sy,
                startX + coords.right * sx, startY + (points[1] - coords.bottom) * sy);
    }

    // ----- reading the page tree -----

    private static PdfDocument read(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.substring(0, Math.min(1024, text.length())).contains("%PDF-")) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        Map<Integer, String> objects = new HashMap<>();
        Matcher m = OBJECT.matcher(text);
        int from = 0;
        while (m.find(from)) {
            int end = text.indexOf("endobj", m.end());
            if (end < 0) end = text.length();
            objects.put(Integer.parseInt(m.group(1)), text.substring(m.end(), end));
            from = end;
        }
        for (String body : new ArrayList<>(objects.values())) {
            if (Pattern.compile("/Type\\s*/ObjStm\\b").matcher(dictionary(body)).find()) {
                unpackObjectStream(body, objects);
            }
        }
        List<float[]> pages = new ArrayList<>();
        for (String body : objects.values()) {
            Matcher catalog = Pattern.compile("/Type\\s*/Catalog\\b").matcher(body);
            Matcher root = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
            if (catalog.find() && root.find()) {
                walk(Integer.parseInt(root.group(1)), null, 0, objects, new HashSet<>(), pages);
                break;
            }
        }
        if (pages.isEmpty()) {
            // no page tree found: the page objects in number order
            for (String body : new TreeMap<>(objects).values()) {
                if (isType(body, "Page")) pages.add(size(box(body, objects), rotation(body, 0)));
            }
        }
        if (pages.isEmpty()) throw new IOException("File not in PDF format or corrupted.");
        PdfDocument document = new PdfDocument();
        document.pageSizes = pages;
        return document;
    }

    private static void walk(int number, float[] inheritedBox, int inheritedRotation, Map<Integer, String> objects,
                             Set<Integer> seen, List<float[]> pages) {
        String node = objects.get(number);
        if (node == null || !seen.add(number)) return;
        node = dictionary(node);
        float[] box = box(node, objects);
        if (box == null) box = inheritedBox;
        int rotation = rotation(node, inheritedRotation);
        if (isType(node, "Pages")) {
            Matcher kids = Pattern.compile("/Kids\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(node);
            if (!kids.find()) return;
            Matcher ref = REFERENCE.matcher(resolve(kids.group(1), objects));
            while (ref.find()) {
                walk(Integer.parseInt(ref.group(1)), box, rotation, objects, seen, pages);
            }
        } else if (isType(node, "Page")) {
            pages.add(size(box, rotation));
        }
    }

    private static boolean isType(String body, String type) {
        return Pattern.compile("/Type\\s*/" + type + "\\b").matcher(body).find();
    }

    /** The page's crop box, else its media box, as x1 y1 x2 y2; null when it names neither. */
    private static float[] box(String node, Map<Integer, String> objects) {
        for (String key : new String[] {"/CropBox", "/MediaBox"}) {
            Matcher m = Pattern.compile(key + "\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)").matcher(node);
            if (m.find()) {
                String[] numbers = resolve(m.group(1), objects).replaceAll("[\\[\\]]", " ").trim().split("\\s+");
                if (numbers.length >= 4) {
                    float[] box = new float[4];
                    for (int i = 0; i < 4; i++) box[i] = Float.parseFloat(numbers[i]);
                    return box;
                }
            }
        }
        return null;
    }

    private static int rotation(String node, int inherited) {
        Matcher m = Pattern.compile("/Rotate\\s+(-?\\d+)").matcher(node);
        return m.find() ? Integer.parseInt(m.group(1)) : inherited;
    }

    private static float[] size(float[] box, int rotation) {
        float width = box == null ? LETTER[0] : Math.abs(box[2] - box[0]);
        float height = box == null ? LETTER[1] : Math.abs(box[3] - box[1]);
        return Math.abs(rotation) % 180 == 90 ? new float[] {height, width} : new float[] {width, height};
    }

    /** An indirect reference ("12 0 R") replaced by the object it names. */
    private static String resolve(String value, Map<Integer, String> objects) {
        Matcher m = REFERENCE.matcher(value.trim());
        if (m.matches()) {
            String target = objects.get(Integer.parseInt(m.group(1)));
            return target == null ? "" : target.trim();
        }
        return value;
    }

    /** The object without its stream data. */
    private static String dictionary(String body) {
        int stream = body.indexOf("stream");
        return stream < 0 ? body : body.substring(0, stream);
    }

    /** Adds the objects packed in a (PDF 1.5) object stream. */
    private static void unpackObjectStream(String body, Map<Integer, String> objects) throws IOException {
        String dict = dictionary(body);
        Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(dict);
        Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(dict);
        if (!n.find() || !first.find()) return;
        int start = body.indexOf("stream") + "stream".length();
        if (body.startsWith("\r\n", start)) start += 2;
        else if (start < body.length() && (body.charAt(start) == '\n' || body.charAt(start) == '\r')) start++;
        int end = start;
        Matcher length = Pattern.compile("/Length\\s+(\\d+\\s+\\d+\\s+R|\\d+)").matcher(dict);
        if (length.find()) {
            String value = resolve(length.group(1), objects).trim();
            if (value.matches("\\d+")) end = start + Integer.parseInt(value);
        }
        if (end <= start || end > body.length()) {
            end = body.indexOf("endstream", start);
            if (end < 0) return;
        }
        byte[] raw = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        if (dict.contains("/FlateDecode")) raw = inflate(raw);
        String content = new String(raw, StandardCharsets.ISO_8859_1);
        int offset = Integer.parseInt(first.group(1));
        String[] header = content.substring(0, Math.min(offset, content.length())).trim().split("\\s+");
        int count = Math.min(Integer.parseInt(n.group(1)), header.length / 2);
        for (int i = 0; i < count; i++) {
            int objStart = offset + Integer.parseInt(header[2 * i + 1]);
            int objEnd = i + 1 < count ? offset + Integer.parseInt(header[2 * i + 3]) : content.length();
            if (objStart <= objEnd && objEnd <= content.length()) {
                objects.putIfAbsent(Integer.parseInt(header[2 * i]), content.substring(objStart, objEnd));
            }
        }
    }

    private static byte[] inflate(byte[] raw) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("File not in PDF format or corrupted.", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}

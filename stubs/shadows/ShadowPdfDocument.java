// Stand-in for the natives of android.graphics.pdf.PdfDocument (Android's PDF writer), which
// Robolectric lacks: each page is drawn into a bitmap, and writeTo writes a real PDF 1.4 file
// with one Flate-compressed RGB image per page.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final Map<Long, List<Bitmap>> finishedPages = new HashMap<>();
    private static final Map<Long, Bitmap> openPages = new HashMap<>();
    private static long nextId = 1;

    @Implementation
    protected long nativeCreateDocument() {
        synchronized (finishedPages) {
            long id = nextId++;
            finishedPages.put(id, new ArrayList<>());
            return id;
        }
    }

    /**
     * The content rectangle is ignored here, so drawing starts at the page's top left with no
     * clip, whereas Android moves and clips it to that rectangle.
     */
    @Implementation
    protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
                                          int contentLeft, int contentTop, int contentRight, int contentBottom) {
        // Each page unit is one pixel, so what is drawn is rasterised at 72 pixels per inch, where
        // Android keeps the drawing as vectors.
        Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        synchronized (finishedPages) {
            openPages.put(document, page);
        }
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
                ClassParameter.from(long.class, page.getNativeInstance()));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        synchronized (finishedPages) {
            finishedPages.get(document).add(openPages.remove(document));
        }
    }

    /**
     * The chunk argument, the copy buffer that the native call works through, goes unused here;
     * the file is written straight to out.
     */
    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<Bitmap> pages;
        synchronized (finishedPages) {
            pages = new ArrayList<>(finishedPages.get(document));
        }
        PdfWriter writer = new PdfWriter(out);
        int count = pages.size();
        writer.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        writer.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            int pageId = 3 + 3 * i;
            writer.object(pageId, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                    + " /Resources << /XObject << /Im0 " + (pageId + 1) + " 0 R >> >> /Contents " + (pageId + 2) + " 0 R >>");
            writer.stream(pageId + 1, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", deflate(rgb(page)));
            writer.stream(pageId + 2, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
        }
        writer.finish(3 + 3 * count);
    }

    @Implementation
    protected void nativeClose(long document) {
        synchronized (finishedPages) {
            finishedPages.remove(document);
            openPages.remove(document);
        }
    }

    private static byte[] rgb(Bitmap page) {
        int w = page.getWidth();
        int h = page.getHeight();
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is dropped, so areas never painted, which are transparent black in the fresh
            // page bitmap, come out black, where a page from Android stays blank.
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        return rgb;
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(buffer)) {
            deflater.write(data);
        }
        return buffer.toByteArray();
    }

    /** Writes numbered objects and keeps their offsets for the cross-reference table. */
    private static class PdfWriter {
        private final OutputStream out;
        private final Map<Integer, Long> offsets = new HashMap<>();
        private long position;

        PdfWriter(OutputStream out) throws IOException {
            this.out = out;
            write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        }

        void object(int id, String body) throws IOException {
            offsets.put(id, position);
            text(id + " 0 obj\n" + body + "\nendobj\n");
        }

        void stream(int id, String dictionary, byte[] data) throws IOException {
            offsets.put(id, position);
            text(id + " 0 obj\n<< " + dictionary + " /Length " + data.length + " >>\nstream\n");
            write(data);
            text("\nendstream\nendobj\n");
        }

        void finish(int size) throws IOException {
            long xref = position;
            StringBuilder table = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f \n");
            for (int id = 1; id < size; id++) {
                table.append(String.format("%010d 00000 n \n", offsets.get(id)));
            }
            table.append("trailer\n<< /Size ").append(size).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            text(table.toString());
            out.flush();
        }

        private void text(String s) throws IOException {
            write(s.getBytes(StandardCharsets.US_ASCII));
        }

        private void write(byte[] bytes) throws IOException {
            out.write(bytes);
            position += bytes.length;
        }
    }
}

// Stand-in for ML Kit's text recognizer, whose model needs Android-only native code: the
// bitmap's pixels go to Tesseract (Debian's tesseract-ocr with its English data), and what it
// reads becomes the Text.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;

public class TextRecognizer {
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
        tesseract.setVariable("user_defined_dpi", "300");
        try {
            return Tasks.forResult(Text.parse(tesseract.doOCR(picture)));
        } catch (TesseractException e) {
            return Tasks.forException(e);
        }
    }

    /** Each call makes its own Tesseract, so nothing is held between calls. */
    public void close() {
    }
}

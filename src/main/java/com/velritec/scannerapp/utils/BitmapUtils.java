package com.velritec.scannerapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.velritec.scannerapp.acitivity.ImageEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /** Null when the file is missing or is no image. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Positive degrees turn clockwise. */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Draws the bitmap through the editor's colour filter, as the editor shows it. */
    public static Bitmap applyAdjustments(Bitmap bitmap, float contrast, float brightness, float saturation) {
        Bitmap adjusted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ImageEditorActivity.createColorFilter(contrast, brightness, saturation));
        new Canvas(adjusted).drawBitmap(bitmap, 0, 0, paint);
        return adjusted;
    }

    /** Writes the bitmap as a JPEG at quality 100. */
    public static void saveToFile(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

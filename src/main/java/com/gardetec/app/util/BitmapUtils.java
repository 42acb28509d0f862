package com.gardetec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image at path so that its longer side is at most maxSize, keeping the aspect
     * ratio. It is sampled down by powers of two while decoding, then scaled to fit. A missing file
     * throws; a file that is not an image gives null.
     */
    public static Bitmap resizeImageMaxSize(String path, int maxSize) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, opt);
        in.close();
        int longSide = Math.max(opt.outWidth, opt.outHeight);
        opt.inSampleSize = 1;
        while (longSide / (opt.inSampleSize * 2) >= maxSize) {
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        if (bitmap == null) {
            return null;
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}

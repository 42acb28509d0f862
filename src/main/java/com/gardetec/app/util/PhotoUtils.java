/*
 * Helpers for preparing images: decoding a photo with downsampling, turning it upright from its
 * EXIF orientation and recompressing it into the app's temp directory, mapping between media-store
 * content URIs and file paths, and drawing round and white-ringed bitmaps. getCorrectPhoto chains
 * readPictureDegree, getOptInSampleSize, rotaingImageView and newCompressPath. newCompressPath and
 * saveCrop name their output from the MD5 of the source path plus its extension, so a given source
 * always maps to the same temp file, and writing again overwrites it.
 */
package com.gardetec.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import beauty.fenxingqiu.util.ScreenUtils;

import com.gardetec.app.application.GardeTecApp;
import com.gardetec.app.client.app.Constants;
import com.gardetec.app.common.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {
    public static File getCorrectPhoto(File f) {
        return getCorrectPhoto(f, null);
    }

    /**
     * Decodes f, turns it upright from its EXIF orientation and writes it at quality 90 to a temp
     * file. Returns null when the file can't be decoded or the temp file can't be written. A
     * caller-supplied opt is used exactly as given, with no sampling added.
     */
    public static File getCorrectPhoto(File f, BitmapFactory.Options opt) {
        // The orientation comes from the file itself before decoding. It is 0 when the tag is
        // absent or the EXIF read fails.
        int degree = readPictureDegree(f.getAbsolutePath());
        Bitmap bitmap;
        if (opt != null) {
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
        } else {
            opt = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen against the screen size before the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
            opt.inSampleSize = getOptInSampleSize(opt.outWidth, opt.outHeight, ScreenUtils.getDisplayWidth(GardeTecApp.getInstance()), ScreenUtils.getDisplayHeight(GardeTecApp.getInstance()));
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
        }
        File file = null;
        if (bitmap != null) {
            bitmap = rotaingImageView(degree, bitmap);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            // The extension is the text after the last dot. Only "png", in any case, selects PNG;
            // everything else is written as JPEG.
            String extension = Util.ucwords(f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1));
            if ("png".equalsIgnoreCase(extension)) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            // The temp path keeps the source's extension, so the file name matches the chosen
            // format.
            String photo = newCompressPath(f.getAbsolutePath());
            try {
                FileOutputStream out = new FileOutputStream(photo);
                // Quality 90 affects JPEG only; PNG is lossless and ignores it.
                bitmap.compress(compressFormat, 90, out);
                out.close();
                file = new File(photo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Maps the three rotation tags to clockwise degrees. Normal, mirrored, transposed and unknown
     * values all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sampling starts only when a side exceeds 1.5 times the target. Example: a 4000x3000 photo
     * against 1080x1920 gives limits of 1620 and 2880; round(4000/1620)=2 and round(3000/2880)=1,
     * so the result is 2 and each side is halved. BitmapFactory treats non-power-of-two values as
     * a power of two.
     */
    public static int getOptInSampleSize(int oriWidth, int oriHeight, int targetWidth, int targetHeight) {
        if (oriHeight > targetHeight * 1.5d || oriWidth > targetWidth * 1.5d) {
            return Math.max((int) Math.round(oriWidth / (targetWidth * 1.5d)), (int) Math.round(oriHeight / (targetHeight * 1.5d)));
        }
        return 1;
    }

    /**
     * The path must contain a dot, since the extension, dot included, is cut from the last one.
     * Without one, substring gets -1 and throws.
     */
    public static String newCompressPath(String file) {
        String photo = Constants.getTEMP_DIR() + "/" + DigestUtils.md5(file) + file.substring(file.lastIndexOf("."));
        File photoFile = new File(photo);
        if (!photoFile.exists()) {
            return photoFile.getAbsolutePath();
        }
        return photo;
    }

    /**
     * Reads the "_data" column of the first row. Null is returned only when the query yields no
     * cursor, so the URI is expected to match at least one row.
     */
    public static String getRealPathFromUri(Context context, String u) {
        Uri contentUri = Uri.parse(u);
        String[] proj = new String[]{"_data"};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return path;
    }

    /**
     * First looks for an existing image row whose _data equals path and builds the URI from its
     * _id. Otherwise, if the file exists, a new row holding only _data is inserted and its URI
     * returned. A missing file gives null.
     */
    public static String getImageContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id).toString();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!new File(path).exists()) {
            return null;
        } else {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
        }
    }

    /**
     * Uses the same naming scheme as newCompressPath. On any exception the original path is
     * returned, so the caller still has a usable image path.
     */
    public static String saveCrop(String file, Bitmap bitmap) {
        String compressPath = Constants.getTEMP_DIR() + "/" + DigestUtils.md5(file) + file.substring(file.lastIndexOf("."));
        File f = new File(compressPath);
        try {
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String extension = Util.ucwords(compressPath.substring(compressPath.lastIndexOf(".") + 1));
            if ("png".equalsIgnoreCase(extension)) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(compressFormat, 90, out);
            out.close();
            return compressPath;
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * Draws an opaque oval filling the bitmap. SRC_IN then keeps source pixels only where the oval
     * was drawn, so a non-square input gives an ellipse rather than a circle.
     */
    public static Bitmap createRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect dst = new Rect(0, 0, width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(new RectF(0.0f, 0.0f, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, dst, paint);
        return output;
    }

    /**
     * Adds a 4-pixel white ring on every side. A 100-pixel-wide input gives a 108x108 output: a
     * white circle of radius 54, with the round image drawn at (4,4). The output is square and
     * sized from the width alone.
     */
    public static Bitmap createStrokeBitmap(Bitmap bitmap) {
        Bitmap round = createRoundBitmap(bitmap);
        int width = round.getWidth() + 8;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        canvas.drawBitmap(round, 4.0f, 4.0f, paint2);
        return output;
    }
}

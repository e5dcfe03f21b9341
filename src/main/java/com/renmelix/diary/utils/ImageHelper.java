package com.renmelix.diary.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Decodes photo files at a reduced size and cuts them to a frame's shape.
 */
public class ImageHelper {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The photo, centre-cropped to the frame's size and cut to the mask's shape, with the frame
     * drawn over it.
     */
    public static Bitmap getMaskedPhoto(Resources resources, Bitmap photo, int frameRes, int maskRes) {
        Bitmap frame = BitmapFactory.decodeResource(resources, frameRes);
        Bitmap mask = BitmapFactory.decodeResource(resources, maskRes);
        int width = frame.getWidth();
        int height = frame.getHeight();
        Rect target = new Rect(0, 0, width, height);

        // The largest part of the photo with the frame's proportions, from its centre.
        float scale = Math.min(photo.getWidth() / (float) width, photo.getHeight() / (float) height);
        int cropWidth = Math.round(width * scale);
        int cropHeight = Math.round(height * scale);
        int left = (photo.getWidth() - cropWidth) / 2;
        int top = (photo.getHeight() - cropHeight) / 2;
        Rect crop = new Rect(left, top, left + cropWidth, top + cropHeight);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mask, null, target, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, crop, target, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(frame, null, target, paint);
        return result;
    }
}

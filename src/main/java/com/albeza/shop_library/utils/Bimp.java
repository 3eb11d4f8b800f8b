package com.albeza.shop_library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bimp {

    /**
     * Decodes the file sub-sampled to about w x h pixels; null when it cannot be read.
     */
    public static Bitmap compressBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap decodeFile(String path, int size) {
        return compressBitmap(path, size, size);
    }
}

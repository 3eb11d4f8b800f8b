/*
 * Helpers for files under the external storage root; every relative path is appended directly to
 * SD_CARD_PATH, so it needs a leading separator. saveBitmap2SDWithCapacity encodes the bitmap in
 * memory first, shrinks it until it fits, and only then creates the directory and writes the
 * bytes.
 */
package com.albeza.shop_library.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ABFileUtil {
    /**
     * External storage root, without a trailing separator.
     */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isFileExist(String relDir) {
        return new File(SD_CARD_PATH + relDir).exists();
    }

    public static File createSDDir(String relDir) {
        File dir = new File(SD_CARD_PATH + relDir);
        // The boolean from mkdirs is not checked; the File is returned whether or not the
        // directory now exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes bmp as PNG to SD_CARD_PATH + relDir + fileName, scaling it down until the file is at
     * most capacity KB.
     */
    public static void saveBitmap2SDWithCapacity(String relDir, String fileName, Bitmap bmp, int capacity) {
        Bitmap b = bmp;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Each pass scales both sides to 4/5 and re-encodes, e.g. 1000x800 becomes 800x640, then
        // 640x512. The loop stops when the PNG fits or when either side is 20 px or less. The last
        // encoding is written even if it is still over the limit.
        while (out.size() > capacity * 1024 && b.getWidth() > 20 && b.getHeight() > 20) {
            b = Bitmap.createScaledBitmap(b, b.getWidth() * 4 / 5, b.getHeight() * 4 / 5, true);
            out.reset();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File file = new File(createSDDir(relDir), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteFile(File file) {
        // Short-circuits: a null or missing file returns false without any delete attempt.
        return file != null && file.exists() && file.delete();
    }
}

/*
 * Reads an asset fully as UTF-8 text or copies it to a file path. Both go through one copy loop
 * that closes both streams when it finishes.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 文件读取与拷贝
 */
public class FileUtil {

    /**
     * 读取 assets 文本文件，失败返回空串
     */
    public static String readAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            write(in, out);
            // Decoded only after the whole file is read, so multi-byte characters split across
            // buffers stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 拷贝 assets 文件到 destPath
     */
    public static void copy(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        // Creates missing parent directories first.
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        // Any existing file at destPath is overwritten.
        write(context.getAssets().open(assetName), new FileOutputStream(dest));
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 4 KB chunks; only len bytes are written, so a short final read adds no
            // stale data.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // The streams are closed here, so callers must not reuse them.
            in.close();
            out.close();
        }
    }
}

/*
 * Picks an image from the device gallery and copies it into a local file, so subclasses work with
 * a File rather than a content Uri. selectAlbum starts the pick with REQUEST_ALBUM.
 * onActivityResult then streams the chosen content into SD_CARD_PATH/getPhotoPath()/mNowPath.jpg.
 * selectPhotoPathResult receives that file only when the copy finished without an exception.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.provider.MediaStore;

import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.shop_library.utils.ABFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * selectAlbum() lets the user pick an image; it is copied to
 * SD_CARD_PATH/getPhotoPath()/nowPath.jpg and that file goes to selectPhotoPathResult.
 */
public abstract class ABPhotoActivity extends BaseActivity {
    private static final int REQUEST_ALBUM = 0x301;
    /**
     * Base name of the output file; with the default the copy lands in photo.jpg, and a later pick
     * under the same name overwrites it.
     */
    private String mNowPath = "photo";

    protected abstract String getPhotoPath();

    protected abstract void selectPhotoPathResult(File imgFile);

    protected void setNowPath(String nowPath) {
        mNowPath = nowPath;
    }

    protected void selectAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a Uri end here, so the copy
        // runs only for a completed gallery pick.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File dir = new File(ABFileUtil.SD_CARD_PATH, getPhotoPath());
        // If the directory is missing and cannot be made, the FileOutputStream below fails with an
        // IOException and the error toast is shown instead.
        dir.mkdirs();
        File file = new File(dir, mNowPath + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            showToast("图片读取失败");
            // The return skips selectPhotoPathResult, but the finally block still closes both
            // streams first.
            return;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        selectPhotoPathResult(file);
    }
}

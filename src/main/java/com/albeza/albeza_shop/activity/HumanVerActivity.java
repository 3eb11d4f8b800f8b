/*
 * Stands in for face verification: the user picks an existing photo instead of a liveness capture.
 * ABPhotoActivity handles selection and calls selectPhotoPathResult with the chosen file, which is
 * stored and previewed. The confirm button returns the same path under both result keys and is
 * refused until a photo has been picked.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.Bimp;

import java.io.File;

/**
 * 人脸识别：无活体检测设备，选择一张本人照片作为检测结果，以 livenessfilePath/filePath 返回
 */
public class HumanVerActivity extends ABPhotoActivity implements View.OnClickListener {
    private ImageView ivFace;
    /**
     * Empty until a photo is chosen; confirm checks this to block returning with no result.
     */
    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_human_ver;
    }

    @Override
    protected void initView() {
        ivFace = getViewById(R.id.iv_face);
        setNowPath("face");
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_choose, this);
        setViewOnclickListener(R.id.btn_confirm, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_choose) {
            selectAlbum();
        } else if (TextUtils.isEmpty(filePath)) {
            showToast("请先进行人脸识别");
        } else {
            Intent intent = new Intent();
            // The same file is returned as both the liveness and the regular photo, so callers
            // that read either key get a path.
            intent.putExtra("livenessfilePath", filePath);
            intent.putExtra("filePath", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected String getPhotoPath() {
        return "albeza_shop/photo";
    }

    @Override
    protected void selectPhotoPathResult(File imgFile) {
        filePath = imgFile.getAbsolutePath();
        // Only the preview is scaled to 300 by 300; filePath still names the chosen file
        // unchanged.
        ivFace.setImageBitmap(Bimp.compressBitmap(filePath, 300, 300));
    }
}

/*
 * Lets the user pick one document photo for an upload item and hands its local path back to the
 * caller. The item id, name and remark arrive in the bundle, along with any earlier path or remote
 * photo URL. Picking goes through ABPhotoActivity, which saves the image as item plus itemId plus
 * .jpg and reports it to selectPhotoPathResult. Confirm returns filePath, itemId and bankNo;
 * bankNo is only filled in for item 11.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.Bimp;
import com.albeza.shop_library.utils.ImageLoaderUtils;
import com.albeza.shop_library.view.TitleBar;

import java.io.File;

/**
 * 资料照片：选择一张照片返回 filePath；银行卡照片(11)同时填写卡号 bankNo
 */
public class ChooseImageActivity extends ABPhotoActivity implements View.OnClickListener {
    private ImageView ivPhoto;
    private EditText edtBankNo;
    private String filePath;
    private int itemId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_image;
    }

    @Override
    protected void initView() {
        itemId = bundle.getInt("itemId");
        filePath = bundle.getString("filePath");
        ((TitleBar) getViewById(R.id.titleBar)).setTitleText(bundle.getString("itemName", "上传照片"));
        setText(R.id.tv_remark, bundle.getString("remark", ""));
        ivPhoto = getViewById(R.id.iv_photo);
        edtBankNo = getViewById(R.id.edt_bank_no);
        // Item 11 is the bank card photo, so only it shows the card number field.
        edtBankNo.setVisibility(itemId == 11 ? View.VISIBLE : View.GONE);
        // Each item saves to its own file, e.g. itemId 3 gives item3.jpg, so picks for different
        // items don't overwrite each other.
        setNowPath("item" + itemId);
        // A local file already chosen takes precedence over the server photo URL.
        if (!TextUtils.isEmpty(filePath)) {
            ivPhoto.setImageBitmap(Bimp.compressBitmap(filePath, 300, 300));
        } else if (!TextUtils.isEmpty(bundle.getString("photo"))) {
            ImageLoaderUtils.loadBitmap(bundle.getString("photo"), ivPhoto);
        }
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
            showToast("请先选择照片");
        } else {
            Intent intent = new Intent();
            intent.putExtra("filePath", filePath);
            intent.putExtra("itemId", itemId);
            intent.putExtra("bankNo", edtBankNo.getText().toString().trim());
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
        ivPhoto.setImageBitmap(Bimp.compressBitmap(filePath, 300, 300));
    }
}

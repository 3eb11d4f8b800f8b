/*
 * Shows a scroll picker filled from the string list in the "text" extra, inside a window laid out
 * as a full-width strip at the bottom of the screen, with a fixed title. The picker's
 * end-of-scroll callback stores the chosen index and text in two fields, and confirm hands those
 * fields back to the caller. The activity adds itself to ExitUtils in onCreate and removes itself
 * in onDestroy.
 */
package com.albeza.albeza_shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.popupwindow.CommonPopupWindow;
import com.albeza.albeza_shop.view.ScrollerNumberPicker;
import com.albeza.shop_library.utils.ExitUtils;

import java.util.ArrayList;

/**
 * This Activity is drawn as a bottom sheet picker. Confirm finishes with RESULT_OK and returns
 * "itemId" and "itemName"; cancel finishes with RESULT_CANCELED.
 */
public class SelectOptionActivity extends Activity implements View.OnClickListener {

    /**
     * Not assigned in this class, so the null check in closePopupWindow always skips the dismiss.
     */
    private CommonPopupWindow mdeviceNumberPopupWindow;
    /**
     * These defaults are what confirm returns if no scroll has ended: index 0 with "全部", not the
     * text of the first list item.
     */
    private int mSelectIndex = 0;
    private String mSelectText = "全部";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        ExitUtils.getInstance().addActivity(this);

        Window win = this.getWindow();
        // Clearing the decor padding and setting MATCH_PARENT width with BOTTOM gravity lets the
        // window span the full screen width at the bottom, with its height wrapping the content.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        setContentView(R.layout.popup_type_layout);
        initView();

    }

    private void initView() {
        // The caller must pass the "text" list; the index returned as "itemId" is a position in
        // this list.
        ArrayList<String> popupItemNames = getIntent().getExtras().getStringArrayList("text");
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_poputitle = (TextView) findViewById(R.id.tv_poputitle);
        tv_poputitle.setText("请选择机具编号");
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ScrollerNumberPicker snp_type = (ScrollerNumberPicker) findViewById(R.id.snp_type);

        snp_type.setData(popupItemNames);
        snp_type.setDefault(0);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        snp_type.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Only a finished scroll updates the selection; selecting() fires during the
                // scroll and is ignored, so an in-between value is never returned.
                mSelectIndex = id;
                mSelectText = text;
            }

            @Override
            public void selecting(int id, String text) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        // Only confirm goes through closePopupWindow, which reports the current selection with
        // RESULT_OK; cancel finishes with RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.tv_cancel:
                // 取消弹出
                finish();
                break;
            case R.id.tv_confirm:
                // 完成
                closePopupWindow();
                break;
            default:
                break;
        }

    }

    /**
     * 关闭弹出窗口
     */
    private void closePopupWindow() {
        if (mdeviceNumberPopupWindow != null) {
            mdeviceNumberPopupWindow.dismiss();
            mdeviceNumberPopupWindow = null;
        }

        Intent intent = new Intent();
        intent.putExtra("itemId", mSelectIndex);
        intent.putExtra("itemName", mSelectText);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitUtils.getInstance().removeActivity(this);
    }


}

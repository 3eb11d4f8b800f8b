/*
 * Popup that lists the names of the given items in a plain single-line ListView on white, shown
 * below an anchor view. Item clicks go to the listener from setItemClickListener, with positions
 * in the order of the items passed in.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albeza.albeza_shop.model.PopupItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列表弹窗
 */
public class TextPopupWindow extends PopupWindow {
    private ListView mListView;

    public TextPopupWindow(Context context, List<PopupItemInfo> items) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        List<String> names = new ArrayList<String>();
        for (PopupItemInfo item : items) {
            names.add(item.getName());
        }
        mListView = new ListView(context);
        mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        setContentView(mListView);
        // A background together with focusable and outside-touchable lets a touch outside or the
        // back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * 在 anchor 下方显示，yOff 为纵向偏移
     */
    public void showView(View anchor, int yOff) {
        showAsDropDown(anchor, 0, yOff);
    }
}

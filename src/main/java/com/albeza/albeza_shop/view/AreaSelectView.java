/*
 * Shows a half-screen popup list for drilling down from province to city to district. The
 * constructor parses assets/city.json once into a province list and two maps keyed by parent id.
 * Each tap either moves one level down by calling show with the child list and the path so far, or
 * reports the accumulated path to the listener. mArea, mLevel and mShowing together record where
 * the user is, and showAtLocation resets them to the province level.
 */
package com.albeza.albeza_shop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.albeza.albeza_shop.model.Cityinfo;
import com.albeza.albeza_shop.utils.CitycodeUtil;
import com.albeza.albeza_shop.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 经营地区选择：依次选省、市、区，选完回调 "省-市-区"
 */
public class AreaSelectView extends PopupWindow implements AdapterView.OnItemClickListener {
    private List<Cityinfo> mProvinces;
    private HashMap<String, List<Cityinfo>> mCitys, mCountys;
    /**
     * The list behind the visible rows. onItemClick indexes it by row position, so rows must stay
     * in the same order.
     */
    private List<Cityinfo> mShowing;
    private String mArea = "";
    private int mLevel;
    private ArrayAdapter<String> mAdapter;
    private OnAreaSelectedListener mListener;

    public AreaSelectView(Context context) {
        super(context);
        String json = FileUtil.readAssets(context, "city.json");
        CityPicker.JSONParser parser = new CityPicker.JSONParser();
        mProvinces = parser.getJSONParserResult(json, "area0");
        mCitys = parser.getJSONParserResultArray(json, "area1");
        mCountys = parser.getJSONParserResultArray(json, "area2");
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        // Focusable plus a background drawable lets back presses and outside touches dismiss the
        // popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        show("", mProvinces, 0);
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show("", mProvinces, 0);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cityinfo info = mShowing.get(position);
        // Example: after picking A then B, mArea is "A-B"; picking C yields "A-B-C".
        String area = mArea.isEmpty() ? info.getCity_name() : mArea + "-" + info.getCity_name();
        // Level 0 looks up cities by province id and any other level looks up districts by city
        // id; at level 2 the result is ignored.
        List<Cityinfo> next = mLevel == 0 ? mCitys.get(info.getId()) : mCountys.get(info.getId());
        // A region with no child entries ends the selection early, so a path may have only one or
        // two parts. The popup is not dismissed here.
        if (mLevel == 2 || next == null || next.isEmpty()) {
            if (mListener != null) {
                mListener.onSelected(area);
            }
        } else {
            show(area, next, mLevel + 1);
        }
    }

    private void show(String area, List<Cityinfo> list, int level) {
        mArea = area;
        mLevel = level;
        mShowing = list;
        mAdapter.clear();
        // The same getProvince call produces the row labels at every level, not only for
        // provinces.
        mAdapter.addAll(CitycodeUtil.getSingleton().getProvince(list));
    }

    public interface OnAreaSelectedListener {
        void onSelected(String area);
    }
}

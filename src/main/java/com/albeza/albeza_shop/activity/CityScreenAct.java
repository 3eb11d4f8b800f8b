/*
 * Province, city and county picker that loads the full region data from the "city.json" asset. It
 * narrows that data to the provinces and cities named in stored preferences, falling back to the
 * full data when nothing matches. A single ListView shows one level at a time, and intentType
 * records which level is shown. Tapping a tab or a row moves between levels and stores the chosen
 * ids in provinceId, cityId and countyId. Tapping a province or city row chains into the next
 * level through performClick. Confirm checks the tab texts against their placeholders and returns
 * "tag" and "city" extras.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CityScreenAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.Cityinfo;
import com.albeza.albeza_shop.utils.CitycodeUtil;
import com.albeza.albeza_shop.utils.FileUtil;
import com.albeza.albeza_shop.view.CityPicker;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityScreenAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TextView cancelTv, confirmTv;

    private TextView provinceTv, cityTv, countyTv, typeSelectTv;

    private CitycodeUtil citycodeUtil;

    private ListView cityListView;

    private CityScreenAdapter cityScreenAdapter;

    /**
     * Level shown in the list: 0 province, 1 city, 2 county. onItemClick uses it to decide which
     * collection the tapped position indexes.
     */
    private int intentType = 0;

    /**
     * Full province list from the asset; the collections ending in 2 hold the subset actually
     * offered.
     */
    private List<Cityinfo> province_list = new ArrayList<Cityinfo>();

    private List<Cityinfo> province_list2 = new ArrayList<Cityinfo>();

    /**
     * Full city lists from the asset, keyed by province id.
     */
    private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();

    private HashMap<String, List<Cityinfo>> city_map2 = new HashMap<String, List<Cityinfo>>();

    /**
     * Full county lists from the asset, keyed by city id.
     */
    private HashMap<String, List<Cityinfo>> county_map = new HashMap<String, List<Cityinfo>>();

    private HashMap<String, List<Cityinfo>> county_map2 = new HashMap<String, List<Cityinfo>>();

    /**
     * These are ids of the current choice. city_map2 is keyed by province id and county_map2 by
     * city id.
     */
    private String provinceId = "0";

    private String cityId = "0";

    private String countyId = "0";

    private List<String> mrList = new ArrayList<String>();

    /**
     * Names last handed to the adapter for each level, refreshed whenever that tab is opened.
     */
    private List<String> tempProvList = new ArrayList<String>();
    private List<String> tempCityList = new ArrayList<String>();
    private List<String> tempCountyList = new ArrayList<String>();

    /**
     * Set when the chosen city's county list is empty; confirm then leaves the county out of the
     * result.
     */
    private boolean isNotCounty = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_screen;
    }

    @Override
    protected void initView() {
        cancelTv = (TextView) getViewById(R.id.tv_cancel);
        confirmTv = (TextView) getViewById(R.id.tv_confirm);
        provinceTv = (TextView) getViewById(R.id.tv_province);
        cityTv = (TextView) getViewById(R.id.tv_city);
        countyTv = (TextView) getViewById(R.id.tv_county);
        typeSelectTv = (TextView) getViewById(R.id.tv_type_select);
        cityListView = (ListView) getViewById(R.id.lv_city_list);

        citycodeUtil = CitycodeUtil.getSingleton();

        //得到本地默认的省市县， 用来核对后台数据
        getaddressinfo();

        // Assumes province_list2 has at least one entry, and that the first province has a city
        // list. The defaults are the first of each level; a first city without counties keeps
        // countyId at "0".
        provinceId = province_list2.get(0).getId();
        cityId = city_map2.get("" + provinceId).get(0).getId();
        if (county_map2.get("" + cityId) != null && county_map2.get("" + cityId).size() > 0) {
            countyId = county_map2.get("" + cityId).get(0).getId();
        }
        // The list starts on the province level, matching the initial intentType of 0.
        cityScreenAdapter = new CityScreenAdapter(mContext, citycodeUtil.getProvince(province_list2));
        cityListView.setAdapter(cityScreenAdapter);
    }

    @Override
    protected void eventOnClick() {
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        provinceTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        countyTv.setOnClickListener(this);
        cityListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // The tab texts double as state: a text still equal to its placeholder ("省份",
                // "城市", "区/县") means that level is not chosen yet.
                String prov = provinceTv.getText().toString().trim();
                String city = cityTv.getText().toString().trim();
                String coun = countyTv.getText().toString().trim();
                if (isNotCounty) {
                    coun = "";
                }
                if ("省份".equals(prov)) {
                    showToast("请选择省份");
                } else if ("城市".equals(city)) {
                    showToast("请选择城市");
                } else if ("区/县".equals(coun)) {
                    showToast("请选择区/县");
                } else {
                    Intent intent = new Intent();
                    // Example: province P, city C and county X give tag "P-C-X" and city "X". With
                    // no county the result is tag "P-C" and city "C".
                    if ("".equals(coun)) {
                        intent.putExtra("tag", prov + "-" + city);
                    } else {
                        intent.putExtra("tag", prov + "-" + city + "-" + coun);
                    }

                    if ("".equals(coun)) {
                        intent.putExtra("city", city);
                    } else {
                        intent.putExtra("city", coun);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_province:
                // Returning to provinces resets the lower tab texts to placeholders, so confirm
                // refuses until they are chosen again. The ids keep their old values until a new
                // row is tapped.
                typeSelectTv.setText("请选择省份");
                intentType = 0;
                cityTv.setText("城市");
                countyTv.setText("区/县");
                setTextDrawable(provinceTv, true);
                setTextDrawable(cityTv, false);
                setTextDrawable(countyTv, false);
                tempProvList = citycodeUtil.getProvince(province_list2);
                cityScreenAdapter.setListData(tempProvList);
                break;

            case R.id.tv_city:
                if ("省份".equals(provinceTv.getText().toString().trim())) {
                    showToast("请选择省份");
                } else {
                    typeSelectTv.setText("请选择城市");
                    intentType = 1;
                    countyTv.setText("区/县");
                    setTextDrawable(provinceTv, false);
                    setTextDrawable(cityTv, true);
                    setTextDrawable(countyTv, false);
                    // Lists the cities under provinceId: the last tapped province, or the default
                    // set in initView.
                    tempCityList = citycodeUtil.getCity(city_map2, provinceId);
                    cityScreenAdapter.setListData(tempCityList);
                }

                break;

            case R.id.tv_county:
                if ("城市".equals(cityTv.getText().toString().trim())) {
                    showToast("请选择城市");
                } else {
                    typeSelectTv.setText("请选择区/县");
                    intentType = 2;
                    setTextDrawable(provinceTv, false);
                    setTextDrawable(cityTv, false);
                    setTextDrawable(countyTv, true);
                    tempCountyList = citycodeUtil.getCounty(county_map2, cityId);
                    // This is the only place isNotCounty changes, so it reflects the city shown
                    // the last time the county level was opened.
                    if (tempCountyList.size() == 0) {
                        isNotCounty = true;
                    } else {
                        isNotCounty = false;
                    }
                    cityScreenAdapter.setListData(tempCountyList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (intentType == 0) {
            // position indexes province_list2 directly, so the adapter rows must be in the same
            // order as province_list2.
            provinceId = province_list2.get(position).getId();
            provinceTv.setText(province_list2.get(position).getCity_name());
            // performClick runs the tv_city branch. The province text is set first so that
            // branch's placeholder check passes, and the highlight is then cleared for the new
            // level.
            cityTv.performClick();
            cityScreenAdapter.setCurrentItem(-1);
        } else if (intentType == 1) {
            cityId = city_map2.get("" + provinceId).get(position).getId();
            cityTv.setText(city_map2.get(""+provinceId).get(position).getCity_name());
            // Chains to the county level the same way; a city without counties shows an empty list
            // and sets isNotCounty.
            countyTv.performClick();
            cityScreenAdapter.setCurrentItem(-1);

        } else if (intentType == 2) {
            countyId = county_map2.get(""+cityId).get(position).getId();
            countyTv.setText(county_map2.get(""+cityId).get(position).getCity_name());
            // County is the last level, so its row stays highlighted.
            cityScreenAdapter.setCurrentItem(position);
        }
    }

    /**
     * 获取本地省市区县信息
     */
    private void getaddressinfo() {
        CityPicker.JSONParser parser = new CityPicker.JSONParser();// 解析
        String area_str =  FileUtil.readAssets(mContext, "city.json");
        // area0 yields the province list, while area1 and area2 yield the city and county maps.
        // parseCitys must run after these, since it filters them.
        province_list = parser.getJSONParserResult(area_str,"area0");//province_list
        city_map = parser.getJSONParserResultArray(area_str,"area1");//city
        county_map = parser.getJSONParserResultArray(area_str,"area2");//counties

        parseCitys();
    }

    /**
     * 解析本地城市 和 接口数据比对
     */
    private void parseCitys() {
        // The preferences hold comma-separated names, cities under "add_ci_ty" and provinces under
        // "add_province". "add_all" equal to "all" skips filtering.
        String strCitys = PreferenceUtils.getStringParam("add_ci_ty", "");
        String strProvince = PreferenceUtils.getStringParam("add_province", "");
        String strAll = PreferenceUtils.getStringParam("add_all", "");
        if (TextUtils.equals(strAll, "all")) {
            // putAll copies only the map entries; the city and county lists inside are the same
            // objects as in the full maps.
            province_list2.addAll(province_list);
            city_map2.putAll(city_map);
            county_map2.putAll(county_map);
        } else {
            String[] province = new String[]{};
            String[] citys = new String[]{};
            if (!TextUtils.isEmpty(strProvince)) {
                province = strProvince.split(",");
            }

            if (!TextUtils.isEmpty(strCitys)) {
                citys = strCitys.split(",");
            }
            LogUtils.d("citys=" + citys.toString());

            /**
             * 找到接口服务器中返回的城市
             */
            for (int i = 0, cityLength = citys.length; i < cityLength; i++) {
                // Each stored name is compared exactly against every city list, and only the first
                // match is copied, under its province id key. A name given twice is added twice,
                // and a name with no match is dropped.
                boolean listCTBol = false;
                for (Map.Entry<String, List<Cityinfo>> entry : city_map.entrySet()) {
                    List<Cityinfo> listCT = entry.getValue();
                    for (int j = 0, listCTSize = listCT.size(); j < listCTSize; j++) {
                        if (listCT.get(j).getCity_name().equals(citys[i])) {
                            if (city_map2.containsKey(entry.getKey())) {
                                Cityinfo cityinfo = new Cityinfo();
                                cityinfo.setCity_name(listCT.get(j).getCity_name());
                                cityinfo.setId(listCT.get(j).getId());
                                city_map2.get(entry.getKey()).add(cityinfo);
                            } else {
                                List<Cityinfo> listCity = new ArrayList<Cityinfo>();
                                Cityinfo cityinfo = new Cityinfo();
                                cityinfo.setCity_name(listCT.get(j).getCity_name());
                                cityinfo.setId(listCT.get(j).getId());
                                listCity.add(cityinfo);
                                city_map2.put(entry.getKey(), listCity);
                            }
                            listCTBol = true;
                            break;
                        }
                    }
                    if (listCTBol) {
                        break;
                    }
                }
            }

            /**
             * 找到接口服务器中返回的省份
             */
            for (int m = 0, provinceLength = province.length; m < provinceLength; m++) {
                // A province matches when its name contains the stored text, so a short stored
                // name takes the first province that includes it. The search stops at that match
                // even when the province has no kept city, in which case the province is left out.
                // province_list2 follows the order of the stored names.
                for (int n = 0, province_listLength = province_list.size(); n < province_listLength; n++) {
                    if (province_list.get(n).getCity_name().contains(province[m])) {
                        if (city_map2.containsKey(province_list.get(n).getId())) {
                            Cityinfo cityinfo = new Cityinfo();
                            cityinfo.setCity_name(province_list.get(n).getCity_name());
                            cityinfo.setId(province_list.get(n).getId());
                            province_list2.add(cityinfo);
                        }
                        break;
                    }
                }
            }

            // Each kept city brings its whole county list; the same list object is shared with
            // county_map.
            for (Map.Entry<String, List<Cityinfo>> entry : city_map2.entrySet()) {
                List<Cityinfo> listCT = entry.getValue();
                for (int j = 0, listCTSize = listCT.size(); j < listCTSize; j++) {
                    if (county_map.containsKey(listCT.get(j).getId())) {
                        county_map2.put(listCT.get(j).getId(), county_map.get(listCT.get(j).getId()));
                    }
                }
            }

            // If no stored city, or no province of a kept city, matched, the full data is used
            // instead.
            if (city_map2.size() == 0 || province_list2.size() == 0) {
                province_list2.addAll(province_list);
                city_map2.putAll(city_map);
                county_map2.putAll(county_map);
            }


            LogUtils.d("citysMap=" + new Gson().toJson(city_map2, Map.class));
        }
    }

    private void setTextDrawable(TextView textDrawable, boolean isSelect) {
        // The chosen level's tab gets the underline drawable and highlight color; the other tabs
        // lose the drawable and take the plain color.
        Drawable drawable = getResources().getDrawable(R.drawable.line_select);
        if (isSelect) {
            textDrawable.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            textDrawable.setCompoundDrawablePadding(5);
            textDrawable.setTextColor(getResColor(R.color.text_color_ff0f4c95));
        } else {
            textDrawable.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textDrawable.setCompoundDrawablePadding(5);
            textDrawable.setTextColor(getResColor(R.color.back_color));
        }
    }

    @Override
    public void finish() {
        // Every close, whether from cancel, confirm or the back key, uses the bottom slide
        // animations.
        super.finish();
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
    }
}

/*
 * Turns Cityinfo lists into name lists for pickers, keeping input order. Cities and counties are
 * looked up by parent id in a map, and an unknown id gives an empty list, not null.
 */
package com.albeza.albeza_shop.utils;

import com.albeza.albeza_shop.model.Cityinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 省市区名称列表，顺序与原数据一致
 */
public class CitycodeUtil {
    private static CitycodeUtil model;

    public static synchronized CitycodeUtil getSingleton() {
        if (model == null) {
            model = new CitycodeUtil();
        }
        return model;
    }

    /**
     * Works for any level; the list is iterated directly, so it must not be null.
     */
    public List<String> getProvince(List<Cityinfo> provinceList) {
        List<String> names = new ArrayList<String>();
        for (Cityinfo info : provinceList) {
            names.add(info.getCity_name());
        }
        return names;
    }

    public List<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceId) {
        List<Cityinfo> list = cityMap.get(provinceId);
        return list == null ? new ArrayList<String>() : getProvince(list);
    }

    public List<String> getCounty(HashMap<String, List<Cityinfo>> countyMap, String cityId) {
        // The same lookup as getCity, keyed by city id in the county map.
        return getCity(countyMap, cityId);
    }
}

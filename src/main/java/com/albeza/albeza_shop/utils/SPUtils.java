/*
 * Stores strings, one IntoInfo object and typed lists in the private albeza_shop SharedPreferences
 * file, serializing objects with a shared Gson. A list is saved under three kinds of keys:
 * key_size for the count, key_class for the element class name, and key0, key1, ... for each
 * element's JSON. getList reads them back in that shape and removeList deletes them. All writes
 * use apply, so they reach disk asynchronously but are visible to later reads at once.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.IntoInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存字符串、进件信息和列表（列表按 key+序号 逐项存 JSON）
 */
public class SPUtils {
    private static final String INTO_INFO = "intoInfo";
    private static Gson mGson = new Gson();

    private static SharedPreferences getSp() {
        return MyApplication.getInstance().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // Missing keys read as an empty string.
        return getSp().getString(key, "");
    }

    public static void removeHistory(String key) {
        getSp().edit().remove(key).apply();
    }

    public static IntoInfo getIntoInfo() {
        String json = getSp().getString(INTO_INFO, "");
        // Returns null when nothing has been saved yet.
        return TextUtils.isEmpty(json) ? null : mGson.fromJson(json, IntoInfo.class);
    }

    public static void saveIntoInfo(IntoInfo info) {
        getSp().edit().putString(INTO_INFO, mGson.toJson(info)).apply();
    }

    public static <T> void saveList(String key, List<T> list) {
        SharedPreferences.Editor editor = getSp().edit();
        // An empty list writes size 0 and skips the loop, so no class name is written.
        editor.putInt(key + "_size", list.size());
        for (int i = 0; i < list.size(); i++) {
            // Every element overwrites the same class key with its runtime class, so getList
            // decodes all elements as the last element's class.
            editor.putString(key + "_class", list.get(i).getClass().getName());
            editor.putString(key + i, mGson.toJson(list.get(i)));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String key) {
        SharedPreferences sp = getSp();
        List<T> list = new ArrayList<T>();
        int size = sp.getInt(key + "_size", 0);
        try {
            // If no class name was stored, the lookup fails and the catch returns an empty list.
            Class<?> cls = Class.forName(sp.getString(key + "_class", ""));
            for (int i = 0; i < size; i++) {
                list.add((T) mGson.fromJson(sp.getString(key + i, ""), cls));
            }
        } catch (ClassNotFoundException e) {
            list.clear();
        }
        return list;
    }

    /**
     * size must be the count that was saved, since element keys are removed by index;
     * getList(key).size() gives it.
     */
    public static void removeList(int size, String key) {
        SharedPreferences.Editor editor = getSp().edit();
        for (int i = 0; i < size; i++) {
            editor.remove(key + i);
        }
        editor.remove(key + "_size").remove(key + "_class").apply();
    }
}

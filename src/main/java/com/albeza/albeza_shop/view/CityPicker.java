/*
 * Parses the province, city and district data from a city.json string with Gson. area0 becomes a
 * flat list; area1 and area2 become maps from parent id to child list. Each call re-parses the
 * whole string, and bad JSON or a missing key yields an empty collection instead of an exception.
 */
package com.albeza.albeza_shop.view;

import com.albeza.albeza_shop.model.Cityinfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 省市区数据（assets/city.json）
 */
public class CityPicker {

    /**
     * area0: [{id, city_name}] 省份；area1/area2: {上级id: [{id, city_name}]} 城市、区县
     */
    public static class JSONParser {
        private Gson gson = new Gson();

        public List<Cityinfo> getJSONParserResult(String json, String key) {
            JsonObject object = parse(json);
            if (object == null || !object.has(key)) {
                return new ArrayList<Cityinfo>();
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Cityinfo objects rather than maps.
            return gson.fromJson(object.get(key), new TypeToken<List<Cityinfo>>() {
            }.getType());
        }

        public HashMap<String, List<Cityinfo>> getJSONParserResultArray(String json, String key) {
            JsonObject object = parse(json);
            if (object == null || !object.has(key)) {
                return new HashMap<String, List<Cityinfo>>();
            }
            return gson.fromJson(object.get(key), new TypeToken<HashMap<String, List<Cityinfo>>>() {
            }.getType());
        }

        private JsonObject parse(String json) {
            try {
                return new JsonParser().parse(json).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}

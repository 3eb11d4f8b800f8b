/*
 * Mutable pair of a city id and city_name, both strings with plain getters and setters.
 */
package com.albeza.albeza_shop.model;

public class Cityinfo {
    private String id;
    private String city_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}

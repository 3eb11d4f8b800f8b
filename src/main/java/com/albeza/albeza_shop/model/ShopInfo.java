/*
 * Immutable record set once by its constructor: a name, an int img value and a showNew flag, with
 * no setters.
 */
package com.albeza.albeza_shop.model;

public class ShopInfo {
    private String name;
    private int img;
    private boolean showNew;

    public ShopInfo(String name, int img, boolean showNew) {
        this.name = name;
        this.img = img;
        this.showNew = showNew;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public boolean isShowNew() {
        return showNew;
    }
}

/*
 * Banner entry with attachment, link and name strings plus resID, all read-only.
 */
package com.albeza.albeza_shop.model;

public class BannerInfo {
    private String banner_attachment;
    private String banner_link;
    private String banner_name;
    /**
     * resID starts at -1 and nothing in this class changes it, so it stays -1 unless a value is
     * written by reflection.
     */
    private int resID = -1;

    public String getBanner_attachment() {
        return banner_attachment;
    }

    public String getBanner_link() {
        return banner_link;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public int getResID() {
        return resID;
    }
}

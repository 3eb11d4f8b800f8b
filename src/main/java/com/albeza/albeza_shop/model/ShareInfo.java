/*
 * Process-wide holder of share titles, description and links. getInstance gives every caller the
 * same lazily created object, so values set in one place are seen everywhere until they are
 * overwritten.
 */
package com.albeza.albeza_shop.model;

public class ShareInfo {
    private static ShareInfo mShareInfo;
    private String titleFriend;
    private String titleZone;
    private String des;
    private String shareurl;
    private String imgurl;

    /**
     * Creates the instance on the first call, and later calls return it. Nothing here resets it,
     * so old values stay for the life of the process.
     */
    public static ShareInfo getInstance() {
        if (mShareInfo == null) {
            mShareInfo = new ShareInfo();
        }
        return mShareInfo;
    }

    public String getTitleFriend() {
        return titleFriend;
    }

    public void setTitleFriend(String titleFriend) {
        this.titleFriend = titleFriend;
    }

    public String getTitleZone() {
        return titleZone;
    }

    public void setTitleZone(String titleZone) {
        this.titleZone = titleZone;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}

/*
 * link and bp_name are read-only as received. localScanCode is the only field with a setter, so
 * callers can attach that value to an entry after it arrives.
 */
package com.albeza.albeza_shop.model;

public class ContentBean {
    private String link;
    private String bp_name;
    private String localScanCode;

    public String getLink() {
        return link;
    }

    public String getBp_name() {
        return bp_name;
    }

    public String getLocalScanCode() {
        return localScanCode;
    }

    public void setLocalScanCode(String localScanCode) {
        this.localScanCode = localScanCode;
    }
}

package com.albeza.albeza_shop.model;

public class AcqMerSubInfo {
    private JsonHeader.HeaderEntity header;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }
}

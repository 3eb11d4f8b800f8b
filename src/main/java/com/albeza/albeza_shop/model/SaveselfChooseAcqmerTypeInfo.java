package com.albeza.albeza_shop.model;

public class SaveselfChooseAcqmerTypeInfo {
    private JsonHeader.HeaderEntity header;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }
}

package com.albeza.albeza_shop.model;

import java.util.ArrayList;
import java.util.List;

public class SelectTerminalInfo {
    private JsonHeader.HeaderEntity header;
    private ArrayList<String> body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public ArrayList<String> getBody() {
        return body;
    }
}

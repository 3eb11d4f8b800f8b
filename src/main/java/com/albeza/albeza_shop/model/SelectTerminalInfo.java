/*
 * Response wrapper whose body is a bare list of strings, which is null when absent.
 */
package com.albeza.albeza_shop.model;

import java.util.ArrayList;

public class SelectTerminalInfo extends JsonHeader {
    private ArrayList<String> body;

    public ArrayList<String> getBody() {
        return body;
    }
}

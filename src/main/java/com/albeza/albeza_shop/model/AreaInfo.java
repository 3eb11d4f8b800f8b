/*
 * Response whose body lists entries pairing a groupCity string with an int groupCode. The header
 * fields come from JsonHeader, and nothing here is settable.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class AreaInfo extends JsonHeader {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String groupCity;
        private int groupCode;

        public String getGroupCity() {
            return groupCity;
        }

        public int getGroupCode() {
            return groupCode;
        }
    }
}

package com.albeza.albeza_shop.model;

public class ShopIndexModel {
    private JsonHeader.HeaderEntity header;
    private BodyEntity body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private String serviceNum;
        private String money;

        public String getServiceNum() {
            return serviceNum;
        }

        public String getMoney() {
            return money;
        }
    }
}

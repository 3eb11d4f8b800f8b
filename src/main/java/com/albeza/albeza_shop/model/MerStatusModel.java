package com.albeza.albeza_shop.model;

public class MerStatusModel {
    private JsonHeader.HeaderEntity header;
    private Body body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}

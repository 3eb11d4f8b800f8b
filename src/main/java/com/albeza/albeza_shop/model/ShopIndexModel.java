/*
 * Response wrapper whose BodyEntity carries serviceNum and money, both strings, so counts and
 * amounts need parsing by the caller.
 */
package com.albeza.albeza_shop.model;

public class ShopIndexModel extends JsonHeader {
    private BodyEntity body;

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

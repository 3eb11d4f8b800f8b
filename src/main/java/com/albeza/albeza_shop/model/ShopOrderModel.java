/*
 * Response wrapper whose BodyEntity carries one order's amount, account name, merchant number,
 * order id and mobile, all strings and read-only here.
 */
package com.albeza.albeza_shop.model;

public class ShopOrderModel extends JsonHeader {
    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        /**
         * Text rather than a number, so any arithmetic needs parsing, and the caller must handle
         * null.
         */
        private String amount;
        private String accountName;
        private String merchantNo;
        private String orderId;
        private String mobile;

        public String getAmount() {
            return amount;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getMerchantNo() {
            return merchantNo;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}

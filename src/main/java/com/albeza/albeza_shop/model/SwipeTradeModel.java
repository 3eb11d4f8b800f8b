/*
 * Response wrapper whose BodyEntity holds one transaction's order id, acqMerchantName,
 * acqMerchantNo, acqTerminalNo, card number, type, amount, time and bxType, all as strings.
 * BodyEntity implements Serializable itself, so it can be serialized apart from the wrapper.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class SwipeTradeModel extends JsonHeader {
    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity implements Serializable {
        private String orderId;
        private String acqMerchantName;
        private String acqMerchantNo;
        private String acqTerminalNo;
        private String cardNo;
        private String transType;
        private String amount;
        /**
         * A string, unlike the long trans_time in RecordDetailInfo, so the two are not
         * interchangeable without conversion.
         */
        private String transTime;
        private String bxType;

        public String getOrderId() {
            return orderId;
        }

        public String getAcqMerchantName() {
            return acqMerchantName;
        }

        public String getAcqMerchantNo() {
            return acqMerchantNo;
        }

        public String getAcqTerminalNo() {
            return acqTerminalNo;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getTransType() {
            return transType;
        }

        public String getAmount() {
            return amount;
        }

        public String getTransTime() {
            return transTime;
        }

        public String getBxType() {
            return bxType;
        }
    }
}

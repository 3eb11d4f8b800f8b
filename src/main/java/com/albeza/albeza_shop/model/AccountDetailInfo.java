/*
 * Holds a detail record under body. There are no setters or constructors, so values arrive only by
 * field reflection and each field name must match its JSON key exactly; renaming a field changes
 * which key fills it. The class does not extend JsonHeader, so this type carries no success flag.
 */
package com.albeza.albeza_shop.model;

public class AccountDetailInfo {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String in_acc_no;
        private String bank_name;
        private String order_no;
        /**
         * create_time is the one long field, so a JSON number maps directly and an absent key
         * reads as 0, whereas the string fields read as null.
         */
        private long create_time;
        private String settle_type_n;
        private String settle_status;
        private String settle_type;
        private String pay_method_n;
        /**
         * Amounts and fees are strings, so callers parse them before any arithmetic or comparison,
         * and a missing key leaves null rather than zero.
         */
        private String amount;
        private String actual_fee;
        private String out_amount;
        private String fee_amount;
        private String verification_fee;

        public String getIn_acc_no() {
            return in_acc_no;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getSettle_type_n() {
            return settle_type_n;
        }

        public String getSettle_status() {
            return settle_status;
        }

        public String getSettle_type() {
            return settle_type;
        }

        public String getPay_method_n() {
            return pay_method_n;
        }

        public String getAmount() {
            return amount;
        }

        public String getActual_fee() {
            return actual_fee;
        }

        public String getOut_amount() {
            return out_amount;
        }

        public String getFee_amount() {
            return fee_amount;
        }

        public String getVerification_fee() {
            return verification_fee;
        }
    }
}

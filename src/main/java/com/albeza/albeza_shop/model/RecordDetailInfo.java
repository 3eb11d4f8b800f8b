/*
 * Read-only detail of one transaction, wrapped in a Body that carries merchant, device, account,
 * bank, fee, settlement and signature data. Unlike the JsonHeader-based responses, the outer class
 * has only this body field. Nothing in the class assigns any field, so values arrive only by
 * reflective population, and fields that are left out stay null, or 0 for trans_time.
 */
package com.albeza.albeza_shop.model;

/**
 * Null until populated; callers must check it before reading any detail.
 */
public class RecordDetailInfo {
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * Fields keep snake_case wire-style names; if a name-based mapper fills them, renaming a field
     * leaves it silently null.
     */
    public static class Body {
        private String pay_method;
        private String merchant_name;
        private String merchant_no;
        private String device_sn;
        private String account_no;
        private String bank_name;
        private String acq_enname;
        /**
         * Fields ending in _n are kept as the text delivered; nothing here maps them to codes.
         */
        private String trans_type_n;
        private String acq_serial_no;
        private String acq_batch_no;
        private String acq_reference_no;
        private String acq_auth_no;
        private String nonce_str;
        private String order_no;
        private String trans_status_n;
        /**
         * The only numeric field. Because it is a long, an absent value reads as 0 and cannot be
         * told apart from a real zero.
         */
        private long trans_time;
        private String settlement_method;
        private String settle_status_n;
        private String bp_name;
        /**
         * This amount and the fee fields below are strings, not numbers; arithmetic needs parsing,
         * and the caller must handle null or malformed text.
         */
        private String trans_amount;
        /**
         * A plain string; nothing here decodes or loads it.
         */
        private String sign_img;
        private String merchant_fee;
        private String actual_fee;
        private String deduction_fee;
        private String merchant_price;
        private String deduction_mer_fee;
        private String mer_actual_fee;
        private String acq_merchant_name;
        private String acq_merchant_no;
        private String acq_terminal_no;
        /**
         * A String despite its boolean-style name, so checking it needs string equality rather
         * than a truth test.
         */
        private String isZJX;
        private String bx_type;
        private String n_prm;

        public String getPay_method() {
            return pay_method;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public String getMerchant_no() {
            return merchant_no;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getAccount_no() {
            return account_no;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getAcq_enname() {
            return acq_enname;
        }

        public String getTrans_type_n() {
            return trans_type_n;
        }

        public String getAcq_serial_no() {
            return acq_serial_no;
        }

        public String getAcq_batch_no() {
            return acq_batch_no;
        }

        public String getAcq_reference_no() {
            return acq_reference_no;
        }

        public String getAcq_auth_no() {
            return acq_auth_no;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getTrans_status_n() {
            return trans_status_n;
        }

        public long getTrans_time() {
            return trans_time;
        }

        public String getSettlement_method() {
            return settlement_method;
        }

        public String getSettle_status_n() {
            return settle_status_n;
        }

        public String getBp_name() {
            return bp_name;
        }

        public String getTrans_amount() {
            return trans_amount;
        }

        public String getSign_img() {
            return sign_img;
        }

        public String getMerchant_fee() {
            return merchant_fee;
        }

        public String getActual_fee() {
            return actual_fee;
        }

        public String getDeduction_fee() {
            return deduction_fee;
        }

        public String getMerchant_price() {
            return merchant_price;
        }

        public String getDeduction_mer_fee() {
            return deduction_mer_fee;
        }

        public String getMer_actual_fee() {
            return mer_actual_fee;
        }

        public String getAcq_merchant_name() {
            return acq_merchant_name;
        }

        public String getAcq_merchant_no() {
            return acq_merchant_no;
        }

        public String getAcq_terminal_no() {
            return acq_terminal_no;
        }

        public String getIsZJX() {
            return isZJX;
        }

        public String getBx_type() {
            return bx_type;
        }

        public String getN_prm() {
            return n_prm;
        }
    }
}

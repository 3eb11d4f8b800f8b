/*
 * Holds a parsed order-detail response: the inherited header plus a body of ten text fields. The
 * fields are exposed only through getters, so their values can't be changed through this class,
 * and every amount and time stays a String for callers to interpret.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class ZjxTransOrderDetailRsBean extends JsonHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    /**
     * Implements Serializable, so every field it holds must stay serializable; all ten are
     * Strings.
     */
    public static class BodyBean implements Serializable {
        private String proName;
        private String bx_order_no;
        private String bx_type;
        private String third_order_no;
        private String n_fee;
        private String t_begin_time;
        private String t_end_time;
        private String create_time;
        private String phone;
        private String n_prm;

        public String getProName() {
            return proName;
        }

        public String getBx_order_no() {
            return bx_order_no;
        }

        public String getBx_type() {
            return bx_type;
        }

        public String getThird_order_no() {
            return third_order_no;
        }

        public String getN_fee() {
            return n_fee;
        }

        public String getT_begin_time() {
            return t_begin_time;
        }

        public String getT_end_time() {
            return t_end_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getPhone() {
            return phone;
        }

        public String getN_prm() {
            return n_prm;
        }
    }
}

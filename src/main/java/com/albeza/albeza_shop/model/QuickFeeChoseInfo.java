/*
 * Response wrapper whose body is a list rather than a single object; each BodyBean holds a rate
 * value, a remark and a name as strings, with no numeric parsing here.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class QuickFeeChoseInfo extends JsonHeader {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String rateValue;
        private String rateRemark;
        private String rateName;

        public String getRateValue() {
            return rateValue;
        }

        public String getRateRemark() {
            return rateRemark;
        }

        public String getRateName() {
            return rateName;
        }
    }
}

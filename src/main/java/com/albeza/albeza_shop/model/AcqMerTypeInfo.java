/*
 * Response whose body is a list of groups, each with sys_name, sys_value and a data list whose
 * entries hold acqMerchantNo, acqMerchantName, dayQuota and price. It extends JsonHeader, so one
 * parse yields both the header and these groups. The groups are read-only, while the inner entries
 * have setters for every field.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.util.List;

public class AcqMerTypeInfo extends JsonHeader {
    private List<BodyEntity> body;

    public List<BodyEntity> getBody() {
        return body;
    }

    public static class BodyEntity {
        private String sys_name;
        private String sys_value;
        private List<DataEntity> data;

        public String getSys_name() {
            return sys_name;
        }

        public String getSys_value() {
            return sys_value;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * Only the innermost entry is Serializable, so a single entry can travel in an Intent or
         * Bundle on its own, but a whole group or the response cannot.
         */
        public static class DataEntity implements Serializable {
            private String acqMerchantNo;
            private String acqMerchantName;
            /**
             * dayQuota and price are strings, so callers convert them before comparing or
             * computing.
             */
            private String dayQuota;
            private String price;

            public String getAcqMerchantNo() {
                return acqMerchantNo;
            }

            public void setAcqMerchantNo(String acqMerchantNo) {
                this.acqMerchantNo = acqMerchantNo;
            }

            public String getAcqMerchantName() {
                return acqMerchantName;
            }

            public void setAcqMerchantName(String acqMerchantName) {
                this.acqMerchantName = acqMerchantName;
            }

            public String getDayQuota() {
                return dayQuota;
            }

            public void setDayQuota(String dayQuota) {
                this.dayQuota = dayQuota;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }
}

/*
 * A second response shape of groups and entries like AcqMerTypeInfo's. Here each group also
 * carries group_city and an is_choose_type flag, and each entry an is_choose_acq flag, so a screen
 * can keep selection state on both levels inside the parsed objects. The header comes from
 * JsonHeader. Nothing here is Serializable.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class AcqMerTypeInfo2 extends JsonHeader {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String sys_name;
        private String sys_value;
        private String group_city;
        /**
         * An absent key leaves false, so every group starts unselected unless the server sends
         * true; setIs_choose_type changes it afterwards.
         */
        private boolean is_choose_type;
        private List<DataBean> data;

        public String getSys_name() {
            return sys_name;
        }

        public void setSys_name(String sys_name) {
            this.sys_name = sys_name;
        }

        public String getSys_value() {
            return sys_value;
        }

        public void setSys_value(String sys_value) {
            this.sys_value = sys_value;
        }

        public String getGroup_city() {
            return group_city;
        }

        public boolean isIs_choose_type() {
            return is_choose_type;
        }

        public void setIs_choose_type(boolean is_choose_type) {
            this.is_choose_type = is_choose_type;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private String acqMerchantNo;
            private String acqMerchantName;
            /**
             * Same false default; setIs_choose_acq is the entry's only setter, so acqMerchantNo
             * and acqMerchantName stay as received.
             */
            private boolean is_choose_acq;

            public String getAcqMerchantNo() {
                return acqMerchantNo;
            }

            public String getAcqMerchantName() {
                return acqMerchantName;
            }

            public boolean isIs_choose_acq() {
                return is_choose_acq;
            }

            public void setIs_choose_acq(boolean is_choose_acq) {
                this.is_choose_acq = is_choose_acq;
            }
        }
    }
}

/*
 * Holds under body a list named zjxladder whose entries carry min_num, max_num, price, sort,
 * safe_quota and delay_quota. Only the entries are Serializable, so one can be passed between
 * screens alone. The wrapper does not extend JsonHeader.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.util.List;

public class GatherCodeInfo {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<ZjxladderBean> zjxladder;

        public List<ZjxladderBean> getZjxladder() {
            return zjxladder;
        }

        public static class ZjxladderBean implements Serializable {
            /**
             * Every value is a string, including the numeric-looking min_num, max_num and sort.
             * Range checks or ordering need parsing first; sorting as text would put "10" before
             * "9".
             */
            private String min_num;
            private String max_num;
            private String price;
            private String sort;
            private String safe_quota;
            private String delay_quota;

            public String getMin_num() {
                return min_num;
            }

            public String getMax_num() {
                return max_num;
            }

            public String getPrice() {
                return price;
            }

            public String getSort() {
                return sort;
            }

            public String getSafe_quota() {
                return safe_quota;
            }

            public String getDelay_quota() {
                return delay_quota;
            }
        }
    }
}

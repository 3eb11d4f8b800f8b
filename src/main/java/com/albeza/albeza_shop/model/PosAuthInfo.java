/*
 * Response wrapper whose BodyBean lists ContentBean items; ContentBean declares no fields, so the
 * elements carry only their count.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class PosAuthInfo extends JsonHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public static class ContentBean {
        }
    }
}

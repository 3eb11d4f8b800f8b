/*
 * Holds under body a list of entries pairing problem_type with type_name. It does not extend
 * JsonHeader, so this type carries no success flag.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class FeedBackTypeInfo {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean {
        private String problem_type;
        private String type_name;

        public String getProblem_type() {
            return problem_type;
        }

        public String getType_name() {
            return type_name;
        }
    }
}

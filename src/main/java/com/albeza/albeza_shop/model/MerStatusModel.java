/*
 * Response wrapper whose Body carries a single status string, which is null when absent.
 */
package com.albeza.albeza_shop.model;

public class MerStatusModel extends JsonHeader {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}

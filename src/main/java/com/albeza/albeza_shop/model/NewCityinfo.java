/*
 * Response wrapper whose Body carries city, provinces and a third string named all, each kept as
 * given and null when absent.
 */
package com.albeza.albeza_shop.model;

public class NewCityinfo extends JsonHeader {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String city;
        private String provinces;
        private String all;

        public String getCity() {
            return city;
        }

        public String getProvinces() {
            return provinces;
        }

        public String getAll() {
            return all;
        }
    }
}

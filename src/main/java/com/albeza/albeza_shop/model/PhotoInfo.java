/*
 * The outer class holds no state; its serializable Body pairs item_id with filaPath, and only the
 * path has a setter.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

public class PhotoInfo {

    public static class Body implements Serializable {
        private int item_id;
        private String filaPath;

        public int getItem_id() {
            return item_id;
        }

        public String getFilaPath() {
            return filaPath;
        }

        public void setFilaPath(String filaPath) {
            this.filaPath = filaPath;
        }
    }
}

/*
 * The response header is shared by the response models that extend this class. It holds succeed
 * plus the errMsg and error strings; RechargeBuyDialog checks succeed and shows errMsg before
 * reading any body.
 */
package com.albeza.albeza_shop.model;

public class JsonHeader {
    private HeaderEntity header;

    public HeaderEntity getHeader() {
        return header;
    }

    public static class HeaderEntity {
        private boolean succeed;
        private String errMsg;
        private String error;

        /**
         * getSucceed and isSucceed return the same field. When the response has no header object,
         * getHeader returns null and either call throws.
         */
        public boolean getSucceed() {
            return succeed;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getError() {
            return error;
        }
    }
}

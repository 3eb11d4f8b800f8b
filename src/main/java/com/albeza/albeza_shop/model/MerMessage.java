/*
 * Holds one page of messages in a response that also carries the JsonHeader fields: Body wraps a
 * list of Content items with a total count and first/last page flags. Nothing in the class assigns
 * any field, so values arrive only by reflective population and otherwise stay null, 0 or false.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class MerMessage extends JsonHeader {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Content {
        private String title;
        private String message_img;
        private String content;
        private String link;
        /**
         * Both times are plain longs, so an absent value reads as 0 rather than null.
         */
        private long issued_time;
        private long create_time;

        public String getTitle() {
            return title;
        }

        public String getMessage_img() {
            return message_img;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public long getIssued_time() {
            return issued_time;
        }

        public long getCreate_time() {
            return create_time;
        }
    }

    public static class Body {
        private List<Content> content;
        private int totalElements;
        private boolean firstPage;
        private boolean lastPage;

        public List<Content> getContent() {
            return content;
        }

        public int getTotalElements() {
            return totalElements;
        }

        public boolean getFirstPage() {
            return firstPage;
        }

        public boolean getLastPage() {
            return lastPage;
        }
    }
}

package com.albeza.albeza_shop.model;

import java.util.List;

public class ServerApplyInfo {
    private JsonHeader.HeaderEntity header;
    private Body body;

    public JsonHeader.HeaderEntity getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Res res;

        public Res getRes() {
            return res;
        }

        public static class Res {
            private List<ContentBean> content;
            private boolean lastPage;
            private boolean firstPage;

            public List<ContentBean> getContent() {
                return content;
            }

            public boolean isLastPage() {
                return lastPage;
            }

            public boolean isFirstPage() {
                return firstPage;
            }
        }
    }
}

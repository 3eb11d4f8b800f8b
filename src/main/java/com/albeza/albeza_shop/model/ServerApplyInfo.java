/*
 * Paged response wrapper: Body holds Res, and Res holds the content list plus first/last page
 * flags. Reaching the items takes getBody().getRes().getContent(), with a null check at each step.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

public class ServerApplyInfo extends JsonHeader {
    private Body body;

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
            /**
             * Both page flags default to false when absent.
             */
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

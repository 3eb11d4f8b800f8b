/*
 * Paged response wrapper: Body holds agentNo, parentNode and Res, and Res holds an array of
 * Content items with first/last page flags. Content items are read-only except isApply, which
 * callers can change through setIsApply.
 */
package com.albeza.albeza_shop.model;

public class ServiceInfo extends JsonHeader {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Res res;
        private String agentNo;
        private String parentNode;

        public Res getRes() {
            return res;
        }

        public String getAgentNo() {
            return agentNo;
        }

        public String getParentNode() {
            return parentNode;
        }

        public static class Res {
            /**
             * An array rather than a list, so its length is fixed once populated; it is null, not
             * empty, when absent.
             */
            private Content[] content;
            private boolean lastPage;
            private boolean firstPage;

            public Content[] getContent() {
                return content;
            }

            public boolean getLastPage() {
                return lastPage;
            }

            public boolean getFirstPage() {
                return firstPage;
            }

            public static class Content {
                private String bp_id;
                private String bp_type;
                private String bp_name;
                /**
                 * Defaults to false and is the only Content field a caller can change.
                 */
                private boolean isApply;

                public String getBp_id() {
                    return bp_id;
                }

                public String getBp_type() {
                    return bp_type;
                }

                public String getBp_name() {
                    return bp_name;
                }

                public boolean isApply() {
                    return isApply;
                }

                public void setIsApply(boolean isApply) {
                    this.isApply = isApply;
                }
            }
        }
    }
}

/*
 * Response model whose header comes from JsonHeader and whose body holds user and merchant
 * details, agent links and a set of switch-like values. There are no setters, so values arrive
 * only through deserialization and stay fixed afterwards. Field names mix snake_case and camelCase
 * exactly as the keys arrive, so renaming any field changes which key fills it.
 */
package com.albeza.albeza_shop.model;

public class LoginModel extends JsonHeader {
    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private String user_id;
        private String user_name;
        private String merchantName;
        private String mobilephone;
        private String merStatus;
        private String entity_id;
        private String manage;
        private String bp_type;
        /**
         * pay_pwd is the body's only boolean, so an absent key reads as false, while every other
         * field reads as null.
         */
        private boolean pay_pwd;
        /**
         * showSuperPush, showMyCard, agentControl, newFlag, riskControl and answerControl are
         * strings even though they are named like switches. Checking them means comparing text,
         * and a missing key gives null rather than false.
         */
        private String showSuperPush;
        private String recommendedSource;
        private String superPushBpId;
        /**
         * agentNo and parentNode share names with IntoInfo's fields, which do have setters, so
         * values from this body can be copied across directly.
         */
        private String agentNo;
        private String parentNode;
        private String superPushMsg;
        private String showMyCard;
        private String cmAgentNo;
        private String agentControl;
        private String newFlag;
        private String perAgent;
        private String hpId;
        private String userCode;
        private String ally;
        private String riskControl;
        private String answerControl;
        private String authCode;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public String getMerStatus() {
            return merStatus;
        }

        public String getEntity_id() {
            return entity_id;
        }

        public String getManage() {
            return manage;
        }

        public String getBp_type() {
            return bp_type;
        }

        public boolean isPay_pwd() {
            return pay_pwd;
        }

        public String getShowSuperPush() {
            return showSuperPush;
        }

        public String getRecommendedSource() {
            return recommendedSource;
        }

        public String getSuperPushBpId() {
            return superPushBpId;
        }

        public String getAgentNo() {
            return agentNo;
        }

        public String getParentNode() {
            return parentNode;
        }

        public String getSuperPushMsg() {
            return superPushMsg;
        }

        public String getShowMyCard() {
            return showMyCard;
        }

        public String getCmAgentNo() {
            return cmAgentNo;
        }

        public String getAgentControl() {
            return agentControl;
        }

        public String getNewFlag() {
            return newFlag;
        }

        public String getPerAgent() {
            return perAgent;
        }

        public String getHpId() {
            return hpId;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getAlly() {
            return ally;
        }

        public String getRiskControl() {
            return riskControl;
        }

        public String getAnswerControl() {
            return answerControl;
        }

        public String getAuthCode() {
            return authCode;
        }
    }
}

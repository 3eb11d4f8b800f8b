/*
 * Keeps a user profile as one cached object backed by a JSON string stored in preferences under a
 * single key. getUserDataInSP, and getInstance, which delegates to it, load that string with Gson
 * on first use and cache the result. Setters change only the cached object in memory, so
 * saveUserInfo must be called to write changes back. removeUserInfo resets both the cache and the
 * stored string.
 */
package com.albeza.albeza_shop.model;

import android.text.TextUtils;

import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;

public class UserData {
    /**
     * Preference key for the whole serialized object. Changing it orphans data saved under the old
     * key, which then loads as a blank UserData.
     */
    private static final String KEY_USER = "user_data";
    /**
     * Process-wide cache. Once it is set, getUserDataInSP returns it without rereading
     * preferences, so changes to the stored string go unseen until the cache is replaced.
     */
    private static UserData mUserData;

    /**
     * Gson maps these fields by name, so renaming one makes its previously saved value load as
     * null, or false for pay_pwd.
     */
    private String userId;
    private String userName;
    private String merchantName;
    private String phone;
    private String merStatus;
    private String merchantNo;
    private String manage;
    private String recommendedSource;
    private String cmAgentNo;
    private String agentControl;
    private String newFlag;
    private String ally;
    private String token;
    private String authCode;
    private String showSuperRebate;
    private String keyChannel;
    private String YSmerchantNo;
    private String bp_type;
    private boolean pay_pwd;
    private String showSuperPush;
    private String superPushBpId;
    private String agentNo;
    private String parentNode;
    private String superPushMsg;
    private String showMyCard;
    private String perAgent;
    private String hpId;
    private String userCode;
    private String riskControl;
    private String answerControl;

    /**
     * Reads preferences only while the cache is empty. An empty or missing string skips parsing,
     * and a string that parses to null also falls through to a new blank UserData, so the result
     * is never null. A malformed string makes Gson throw; the cache then stays null, so the next
     * call tries again.
     */
    public static UserData getUserDataInSP() {
        if (mUserData == null) {
            String json = PreferenceUtils.getStringParam(KEY_USER, "");
            if (!TextUtils.isEmpty(json)) {
                mUserData = new Gson().fromJson(json, UserData.class);
            }
            if (mUserData == null) {
                mUserData = new UserData();
            }
        }
        return mUserData;
    }

    /**
     * Returns the same cached object as getUserDataInSP, not a separate instance.
     */
    public static UserData getInstance() {
        return getUserDataInSP();
    }

    /**
     * Clears both layers: the cache becomes a blank object and the stored string becomes empty, so
     * a later cold start also yields a blank UserData instead of the old profile. References
     * obtained earlier still point at the old object.
     */
    public static void removeUserInfo() {
        mUserData = new UserData();
        PreferenceUtils.saveParam(KEY_USER, "");
    }

    /**
     * Makes this object the cached one and overwrites the stored JSON with every instance field;
     * Gson skips the static fields. Saving an instance other than the one getInstance returned
     * replaces the shared one.
     */
    public void saveUserInfo() {
        mUserData = this;
        PreferenceUtils.saveParam(KEY_USER, new Gson().toJson(this));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMerStatus() {
        return merStatus;
    }

    public void setMerStatus(String merStatus) {
        this.merStatus = merStatus;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getManage() {
        return manage;
    }

    public void setManage(String manage) {
        this.manage = manage;
    }

    public String getRecommendedSource() {
        return recommendedSource;
    }

    public void setRecommendedSource(String recommendedSource) {
        this.recommendedSource = recommendedSource;
    }

    public String getCmAgentNo() {
        return cmAgentNo;
    }

    public void setCmAgentNo(String cmAgentNo) {
        this.cmAgentNo = cmAgentNo;
    }

    public String getAgentControl() {
        return agentControl;
    }

    public void setAgentControl(String agentControl) {
        this.agentControl = agentControl;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getShowSuperRebate() {
        return showSuperRebate;
    }

    public void setShowSuperRebate(String showSuperRebate) {
        this.showSuperRebate = showSuperRebate;
    }

    /**
     * keyChannel and YSmerchantNo have getters but no setters, so within this class they change
     * only when Gson loads saved JSON.
     */
    public String getKeyChannel() {
        return keyChannel;
    }

    public String getYSmerchantNo() {
        return YSmerchantNo;
    }

    public void setBp_type(String bp_type) {
        this.bp_type = bp_type;
    }

    public boolean isPay_pwd() {
        return pay_pwd;
    }

    public void setPay_pwd(boolean pay_pwd) {
        this.pay_pwd = pay_pwd;
    }

    public String getShowSuperPush() {
        return showSuperPush;
    }

    public void setShowSuperPush(String showSuperPush) {
        this.showSuperPush = showSuperPush;
    }

    public void setSuperPushBpId(String superPushBpId) {
        this.superPushBpId = superPushBpId;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public void setSuperPushMsg(String superPushMsg) {
        this.superPushMsg = superPushMsg;
    }

    public String getShowMyCard() {
        return showMyCard;
    }

    public void setShowMyCard(String showMyCard) {
        this.showMyCard = showMyCard;
    }

    public void setPerAgent(String perAgent) {
        this.perAgent = perAgent;
    }

    public void setHpId(String hpId) {
        this.hpId = hpId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setRiskControl(String riskControl) {
        this.riskControl = riskControl;
    }

    public void setAnswerControl(String answerControl) {
        this.answerControl = answerControl;
    }
}

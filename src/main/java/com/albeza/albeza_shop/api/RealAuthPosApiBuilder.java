/*
 * Submits a real-name check of bank card, mobile number, ID number, name and SMS code for the
 * stored merchant. start makes an order number from the current time plus three random digits and
 * packs all fields into a query string and a map. AllUtils.setReqParam turns these into the single
 * "data" parameter, a fixed "type" is added, and the request is posted asynchronously. onResponse
 * receives a JsonHeader rather than a raw string, and its succeed flag picks between a fixed
 * success message and the server's error text.
 */
package com.albeza.albeza_shop.api;

import android.support.annotation.NonNull;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds personal data copied from the Builder at build time; later changes to the Builder do not
 * reach an instance that is already built.
 */
public class RealAuthPosApiBuilder {

    private Object mTag;
    private  String verifyCode;
    private  String cardNo;
    private  String realName;
    private  String mobile;
    private  String idCard;
    private ResultCallBack mResultCallBack;

    private RealAuthPosApiBuilder(Builder builder) {
        cardNo = builder.cardNo;
        verifyCode = builder.verifyCode;
        realName = builder.realName;
        mobile = builder.mobile;
        idCard = builder.idCard;
        mTag = builder.tag;
        mResultCallBack = builder.resultCallBack;
    }

    public static Builder with() {
        return new Builder();
    }

    public void start(){
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }
        // The time pattern gives 14 digits and createRandom(3) adds 3 more, so the order number is
        // 17 characters; two calls in the same second differ only in a suffix with 1000 possible
        // values.
        String orderNO=TimeUtil.getCurrentTime("yyyyMMddHHmmss")+createRandom(3);

        // Starts from the base parameters; the personal fields go only inside "data", not as
        // separate keys.
        Map<String, String> params = ApiUtil.getParams();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cardNo", cardNo); // 银行卡号
        paramMap.put("mobileNo", mobile);//手机号
        paramMap.put("merchantNo", UserData.getUserDataInSP().getMerchantNo()); // 商户号
        paramMap.put("orderNo",orderNO); // 订单号
        paramMap.put("bizName","PURCHASE");
        paramMap.put("verifyCode",verifyCode); // 手机验证码
        paramMap.put("idCred",idCard);//身份证号
        paramMap.put("name",realName); //姓名
        String query= "";
        // HashMap iteration order is not fixed, so the key order in query can vary between runs.
        // Every pair ends with "&", e.g. "name=A&cardNo=1&". A null value is written as the text
        // "null".
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            query = query + entry.getKey() + "=" + entry.getValue() + "&";
        }
        // Both the joined query and the map are handed over; how they are combined is decided
        // inside setReqParam.
        params.put("data", AllUtils.setReqParam(query, paramMap));

        // Fixed request type code, sent with every verification.
        params.put("type", "100031");

        OkHttpClientManager.postAsyn(ApiUtil.ver_user_url, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                // Every transport error reports the fixed text 网络错误 ('network error'), whatever
                // the exception.
                mResultCallBack.onFailure(mTag, "网络错误");
            }

            @Override
            public void onResponse(JsonHeader response) {
                // When true, the caller gets the fixed text 认证成功 ('verification succeeded');
                // otherwise the server's errMsg is forwarded.
                if (response.getHeader().getSucceed()){
                    mResultCallBack.onSucceed(mTag, "认证成功");
                }else{
                    mResultCallBack.onFailure(mTag,response.getHeader().getErrMsg());
                }
            }
        },ApiUtil.ver_user_url);
    }

    /**
     * Each setter stores its value without checking it, so unset fields reach the map as null.
     */
    public static class Builder {

        private Object tag;
        private  String verifyCode;
        private  String cardNo;
        private  String realName;
        private  String mobile;
        private  String idCard;
        private ResultCallBack resultCallBack;

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }
        public Builder setCardNo(String cardNo) {
            this.cardNo = cardNo;
            return this;
        }

        public Builder setRealName(String realName) {
            this.realName = realName;
            return this;
        }
        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }
        public Builder setIdCard(String idCard) {
            this.idCard = idCard;
            return this;
        }
        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public RealAuthPosApiBuilder build() {
            return new RealAuthPosApiBuilder(this);
        }

    }

    /**
     * Both methods receive the tag set on the Builder, or null if none was set.
     */
    public interface ResultCallBack {
        void onFailure(Object requestTag, String errMsg);
        void onSucceed(Object requestTag, String message);
    }

    /**
     * 生成num位随机数
     */
    public static String createRandom(int num) {
        // A new Random is made on each call and num digits from 0 to 9 are appended as text, so
        // leading zeros stay: num 3 can give "007", and num 0 or less returns an empty string.
        Random random = new Random();
        String digits = "";
        for (int i = 0; i < num; i++) {
            digits += random.nextInt(10);
        }
        return digits;
    }

}

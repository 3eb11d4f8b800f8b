/*
 * Saves the merchant's self-chosen acquiring merchant: start posts the given acqMerchantNo
 * together with the stored merchant number asynchronously. The reply is parsed into AcqMerSubInfo
 * and only its header is read. A failed header sends its error text to onFailure, and a successful
 * one sends the same errMsg field to onSucceed. Callers build through with(), set the callback
 * before start, and may attach a tag that is passed back unchanged.
 */
package com.albeza.albeza_shop.api;

import android.support.annotation.NonNull;

import com.albeza.albeza_shop.model.AcqMerSubInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 保存自选收单商户
 */
public class SaveAcqMerSubApiBuilder {

    /**
     * Forwarded exactly as set; nothing here checks it for null or blank before sending.
     */
    private String acqMerchantNo;
    private Object mTag;
    private ResultCallBack mResultCallBack;

    private SaveAcqMerSubApiBuilder(Builder builder) {
        acqMerchantNo = builder.acqMerchantNo;
        mTag = builder.tag;
        mResultCallBack = builder.resultCallBack;
    }

    public static Builder with() {
        return new Builder();
    }

    /**
     * Each call posts a new request with the same fields, so calling start twice sends the save
     * twice.
     */
    public void start() {
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("acqMerchantNo", acqMerchantNo);
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.saveSelfChooseAcqMer_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Every transport error, timeout or not, reports the fixed text 加载超时，请重试 ('load
                // timed out, please retry').
                mResultCallBack.onFailure(mTag, "加载超时，请重试");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("SaveAcqMerSubApiBuilder", "response = " + response);
                try {
                    Gson gson = new Gson();
                    AcqMerSubInfo infos = gson.fromJson(response, AcqMerSubInfo.class);
                    // A null parse result from an empty response, or a missing header, throws here
                    // into the catch.
                    if (!infos.getHeader().isSucceed()) {
                        mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
                    } else {
                        // The success message is the header's errMsg, which may be empty or null
                        // on success.
                        mResultCallBack.onSucceed(mTag, infos.getHeader().getErrMsg());
                    }

                } catch (Exception e) {
                    // Also reached when onSucceed throws inside the try, in which case the caller
                    // receives onFailure after onSucceed.
                    mResultCallBack.onFailure(mTag, "获取数据异常");
                }
            }
        });
    }

    public static class Builder {

        private Object tag;
        private String acqMerchantNo;
        private ResultCallBack resultCallBack;

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setAcqMerchantNo(String acqMerchantNo) {
            this.acqMerchantNo = acqMerchantNo;
            return this;
        }

        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public SaveAcqMerSubApiBuilder build() {
            return new SaveAcqMerSubApiBuilder(this);
        }

    }

    public interface ResultCallBack {

        void onFailure(Object requestTag, String errMsg);

        void onSucceed(Object requestTag, String errMsg);
    }
}

/*
 * Sends one asynchronous POST carrying the stored merchant number to the clear-choose-acq endpoint
 * and reports the outcome through a caller-supplied callback. Callers chain with(), an optional
 * setTag, setResultCallBack and build, then call start; the builder's values are copied into the
 * instance when it is built. The succeed flag in the response header picks which callback runs,
 * and any parse error is reported as a failure.
 */
package com.albeza.albeza_shop.api;

import android.support.annotation.NonNull;

import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 清除所有派精
 */
public class ClearChooseAcqApiBuilder {

    /**
     * Opaque value passed back unchanged to every callback, so one listener can tell several
     * requests apart.
     */
    private Object mTag;
    private ResultCallBack mResultCallBack;

    private ClearChooseAcqApiBuilder(Builder builder) {
        mTag = builder.tag;
        mResultCallBack = builder.resultCallBack;
    }

    public static Builder with() {
        return new Builder();
    }

    public void start() {
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.clearChooseAcq_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Every transport error, timeout or not, reports the fixed text 加载超时，请重试 ('load
                // timed out, please retry').
                mResultCallBack.onFailure(mTag, "加载超时，请重试");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("ClearChooseAcqApiBuilder", "response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader infos = gson.fromJson(response, JsonHeader.class);
                    // An empty response parses to null in Gson, and that null, or a missing
                    // header, throws here and lands in the catch below.
                    if (!infos.getHeader().getSucceed()) {
                        mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
                    } else {
                        // On success the header's errMsg field is passed on as the message, so it
                        // may carry server text or be null.
                        mResultCallBack.onSucceed(mTag, infos.getHeader().getErrMsg());
                    }

                } catch (Exception e) {
                    // Also reached when onSucceed itself throws inside the try, so that caller
                    // then receives onFailure as well.
                    mResultCallBack.onFailure(mTag, "获取数据异常");
                }
            }
        });
    }

    public static class Builder {

        private Object tag;
        private ResultCallBack resultCallBack;

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public ClearChooseAcqApiBuilder build() {
            return new ClearChooseAcqApiBuilder(this);
        }

    }

    public interface ResultCallBack {

        void onFailure(Object requestTag, String errMsg);

        void onSucceed(Object requestTag, String errMsg);
    }
}

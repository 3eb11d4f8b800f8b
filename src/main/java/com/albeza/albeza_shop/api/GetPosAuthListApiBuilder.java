/*
 * Fetches one page of authorization records for the stored merchant number and hands the parsed
 * content list to a callback. The builder supplies the page value, which is sent as "p", a tag
 * echoed back on each callback, and the callback itself, which is required. start posts
 * asynchronously and parses the reply with Gson into PosAuthInfo. A failed header yields its error
 * text, a successful one yields body.content, and an exception while parsing or inside the
 * callback becomes a generic failure.
 */
package com.albeza.albeza_shop.api;

import android.support.annotation.NonNull;

import com.albeza.albeza_shop.model.PosAuthInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 *     授权记录
 */
public class GetPosAuthListApiBuilder {

    /**
     * Sent as-is as the "p" parameter; it stays null when setPageSize is never called.
     */
    private String mPageSize;
    private Object mTag;
    private ResultCallBack mResultCallBack;

    private GetPosAuthListApiBuilder(Builder builder) {
        mPageSize = builder.pageSize;
        mTag = builder.tag;
        mResultCallBack = builder.resultCallBack;
    }

    public static Builder with() {
        return new Builder();
    }

    public void start() {
        // Checked before building params so a missing callback fails fast instead of losing the
        // result.
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("p", mPageSize);
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.getposauthlist_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The exception is not inspected; every transport error gets the same retry text.
                mResultCallBack.onFailure(mTag, "加载超时，请重试");
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("MerchantTypeApiBuilder", "response = " + response);
                try {
                    Gson gson = new Gson();
                    PosAuthInfo infos = gson.fromJson(response, PosAuthInfo.class);
                    // A null parse result or a missing header throws here and is reported through
                    // the catch.
                    if (!infos.getHeader().isSucceed()) {
                        mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
                    } else {
                        // A null body throws and becomes the generic failure, but a null or empty
                        // content list is passed to onSucceed unchanged, so callers must handle
                        // both.
                        List<PosAuthInfo.BodyBean.ContentBean> contentBeanList = infos.getBody().getContent();
                        mResultCallBack.onSucceed(mTag, contentBeanList);
                    }

                } catch (Exception e) {
                    // Covers malformed JSON and also anything thrown by onSucceed, which then
                    // produces a second callback.
                    mResultCallBack.onFailure(mTag, "获取数据异常");
                }

            }
        });
    }

    public static class Builder {

        private Object tag;
        private String pageSize;
        private ResultCallBack resultCallBack;

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
        /**
         * Takes a String, so the page value is sent exactly as the caller formats it.
         */
        public Builder setPageSize(String pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public GetPosAuthListApiBuilder build() {
            return new GetPosAuthListApiBuilder(this);
        }

    }

    public interface ResultCallBack {

        void onFailure(Object requestTag, String errMsg);

        void onSucceed(Object requestTag, List<PosAuthInfo.BodyBean.ContentBean> contentBeanList);
    }
}

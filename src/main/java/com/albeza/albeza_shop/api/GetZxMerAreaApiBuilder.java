/*
 * Loads the merchant's area list: start posts the stored merchant number asynchronously, parses
 * the reply into AreaInfo and passes its body list to the callback. The Context given to with() is
 * kept only to look up the localized error strings for network and parse failures. A failed header
 * goes to onFailure. A successful reply whose body list is null or empty triggers no callback at
 * all.
 */
package com.albeza.albeza_shop.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AreaInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 *      获取商户地区
 */
public class GetZxMerAreaApiBuilder {


    /**
     * Held for the life of the request so that both error branches can resolve string resources.
     */
    private Context mContext;
    private Object mTag;
    private ResultCallBack mResultCallBack;

    private GetZxMerAreaApiBuilder(Builder builder) {
        mContext = builder.context;
        mTag = builder.tag;
        mResultCallBack = builder.resultCallBack;
    }


    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void start(){
        // The callback is required because every branch below reports through it.
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());

        OkHttpClientManager.postAsyn(ApiUtil.get_ZxMerArea_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Every transport failure maps to the same network_err resource text, whatever the
                // exception.
                mResultCallBack.onFailure(mTag, mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("GetZxMerAreaApiBuilder", "response = " + response);
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty response, and the header access below then
                    // throws into the catch.
                    AreaInfo infos = gson.fromJson(response, AreaInfo.class);
                    if (!infos.getHeader().isSucceed()) {
                        mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
                    } else {
                        List<AreaInfo.BodyBean> bodyBeanList = infos.getBody();
                        // Only a non-empty list reaches onSucceed; a null or empty list leaves the
                        // caller with no callback, so a screen waiting on this request cannot
                        // count on one arriving.
                        if(bodyBeanList!=null && !bodyBeanList.isEmpty()){
                            mResultCallBack.onSucceed(mTag, bodyBeanList);
                        }

                    }

                } catch (Exception e) {
                    // Covers malformed JSON, a null parse result, a missing header and exceptions
                    // thrown by onSucceed.
                    mResultCallBack.onFailure(mTag, mContext.getString(R.string.exception_getdata));
                }

            }
        });
    }

    public static class Builder {

        private Context context;
        private Object tag;
        private ResultCallBack resultCallBack;

        /**
         * Context is a constructor argument rather than a setter, so it is filled before any other
         * builder step.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public GetZxMerAreaApiBuilder build() {
            return new GetZxMerAreaApiBuilder(this);
        }

    }

    public interface ResultCallBack {

        void onFailure(Object requestTag, String errMsg);

        void onSucceed(Object requestTag, List<AreaInfo.BodyBean> bodyBeanList);
    }
}

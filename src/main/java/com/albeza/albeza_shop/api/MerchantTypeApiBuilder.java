/*
 * Requests the merchant type list, optionally narrowed by a group code, and returns the parsed
 * AcqMerTypeInfo2 body list through a callback. The builder collects a Context for resource
 * strings, a tag, the group code and the callback. start adds the stored merchant number, a fixed
 * superGather flag and the group code to the base params, then posts asynchronously. A reply with
 * a successful header and non-empty data goes to onSucceed; a header failure, empty data, a
 * network error or a parse error goes to onFailure.
 */
package com.albeza.albeza_shop.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.AcqMerTypeInfo2;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

/**
 *      获取商户类型
 */
public class MerchantTypeApiBuilder {


    private Context mContext;
    private Object mTag;
    /**
     * Starts at -1 but is always overwritten in the constructor by the builder's value, which also
     * defaults to -1.
     */
    private int groupCode = -1;
    private ResultCallBack mResultCallBack;

    private MerchantTypeApiBuilder(Builder builder) {
        mContext = builder.context;
        mTag = builder.tag;
        groupCode = builder.groupCode;
        mResultCallBack = builder.resultCallBack;
    }


    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void start(){
        if (mResultCallBack == null) {
            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
        }

        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // Sent on every call, with a value equal to its own key.
        params.put("superGather", "superGather");
        // -1 is sent as an empty string and any other value as its decimal text, e.g.
        // setGroupCode(12) sends "12", while never calling it sends "".
        params.put("groupCode",groupCode ==-1 ? "" : String.valueOf(groupCode));

        OkHttpClientManager.postAsyn(ApiUtil.get_merchant_type_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The network_err resource is used for every transport failure, so timeouts and
                // refused connections look the same to the caller.
                mResultCallBack.onFailure(mTag, mContext.getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("MerchantTypeApiBuilder", "response = " + response);
                try {
                    Gson gson = new Gson();
                    AcqMerTypeInfo2 infos = gson.fromJson(response, AcqMerTypeInfo2.class);
                    // A null parse result from an empty response, or a missing header, throws here
                    // and is handled by the catch.
                    if (!infos.getHeader().isSucceed()) {
                        mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
                    } else {
                        List<AcqMerTypeInfo2.BodyBean> data = infos.getBody();
                        // A null or empty list counts as a failure with a fixed message rather
                        // than an empty success, so onSucceed only ever sees at least one entry.
                        if(data!=null && !data.isEmpty()){
                            mResultCallBack.onSucceed(mTag, data);
                        }else{
                            mResultCallBack.onFailure(mTag, "暂无优惠券");
                        }
                    }

                } catch (Exception e) {
                    // Reached on bad JSON, a null parse result, a missing header, or an exception
                    // thrown by either callback method inside the try.
                    mResultCallBack.onFailure(mTag, mContext.getString(R.string.exception_getdata));
                }

            }
        });
    }

    public static class Builder {

        private Object tag;
        private Context context;
        // -1 means no group code is sent
        private int groupCode = -1;
        private ResultCallBack resultCallBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * No range check is made; any int other than -1 is forwarded as text.
         */
        public Builder setGroupCode(int groupCode) {
            this.groupCode = groupCode;
            return this;
        }

        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
            this.resultCallBack = resultCallBack;
            return this;
        }

        public MerchantTypeApiBuilder build() {
            return new MerchantTypeApiBuilder(this);
        }

    }

    public interface ResultCallBack {

        void onFailure(Object requestTag, String errMsg);

        void onSucceed(Object requestTag, List<AcqMerTypeInfo2.BodyBean> bodyBeanList);
    }
}

/*
 * Wraps three form POST endpoints behind a lazily created singleton. Each public method passes its
 * own name and endpoint URL to post, which forwards to OkHttpClientManager and labels failures
 * with that name, so one callback can tell which call failed. Both callbacks arrive on the main
 * thread because the manager posts them there.
 */
package com.albeza.albeza_shop.utils;

import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 短信验证码、校验验证码、省市区限制 三个公用接口
 */
public class NetUtil {
    private static NetUtil mInstance;

    public static synchronized NetUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NetUtil();
        }
        return mInstance;
    }

    //获取手机验证码
    public void getMsgCodeHttp(Map<String, String> params, NetCallback<String> callback) {
        post("getMsgCodeHttp", ApiUtil.card_newcreatemobilecode_url, params, callback);
    }

    //验证手机验证码
    public void registerApiHttp(Map<String, String> params, NetCallback<String> callback) {
        post("registerApiHttp", ApiUtil.exam_captcha_url, params, callback);
    }

    //查询省市区地址限制
    public void getAddressHttp(Map<String, String> params, NetCallback<String> callback) {
        post("getAddressHttp", ApiUtil.getAddressLimit_url, params, callback);
    }

    private void post(final String callName, String url, Map<String, String> params, final NetCallback<String> callback) {
        // Because this anonymous subclass is ResultCallback<String>, the manager skips Gson and
        // hands over the raw body. The request tag defaults to the URL.
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                callback.onError(callName, e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });
    }

    public interface NetCallback<T> {
        void onError(String callName, Exception e);

        void onResponse(T response);
    }
}

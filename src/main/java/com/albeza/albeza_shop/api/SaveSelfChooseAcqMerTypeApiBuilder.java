/*
 * Sends the merchant type chosen by the logged-in merchant to the server and reports the outcome
 * through a callback. The nested Builder collects a type value, an optional tag and a callback,
 * and build copies them into a new instance. start then adds the type and merchant number to the
 * shared base parameters and posts them asynchronously. Gson parses the response into an info
 * object, and its header decides whether onSucceed or onFailure runs.
 */
package com.albeza.albeza_shop.api;

import android.support.annotation.NonNull;

import com.albeza.albeza_shop.model.SaveselfChooseAcqmerTypeInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

public class SaveSelfChooseAcqMerTypeApiBuilder {

	 private String mSys_value;
	 private Object mTag;
	 private ResultCallBack mResultCallBack;

	 private SaveSelfChooseAcqMerTypeApiBuilder(Builder builder) {
         mSys_value= builder.sys_value;
         mTag = builder.tag;
         mResultCallBack = builder.resultCallBack;
	 }

	 public static Builder with() {
	        return new Builder();
	 }
	 
	 public void start() {
	        // Every outcome path calls the callback, so start refuses to run without one; tag and
	        // type may be left unset and then travel as null.
	        if (mResultCallBack == null) {
	            throw new IllegalStateException("===ResultCallBack is null,you can must implement.===");
	        }
	        Map<String, String> params = ApiUtil.getParams();
			params.put("type",mSys_value);
			// The merchant number is read from stored user data when start runs, not when the
			// builder is built.
			params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
			OkHttpClientManager.postAsyn(ApiUtil.saveselfchooseacqmertype_url,params, new OkHttpClientManager.ResultCallback<String>() {
	            @Override
	            public void onError(Request request, Exception e) {
	            	// Any request error maps to the same fixed timeout message, and the exception
	            	// itself is not passed on.
	            	mResultCallBack.onFailure(mTag, "加载超时，请重试");
	            }

	            @Override
				public void onResponse(String response) {		
					LogUtils.d("MerchantTypeApiBuilder", "response = "+response);
					
					try {
									
						Gson gson = new Gson();
						SaveselfChooseAcqmerTypeInfo infos = gson.fromJson(response, SaveselfChooseAcqmerTypeInfo.class);
						// If the response is empty, fromJson yields null and reading the header
						// throws; the catch below reports that as the fixed data error.
						if (!infos.getHeader().isSucceed()) {
							mResultCallBack.onFailure(mTag, infos.getHeader().getErrMsg());
						} else {
						    // On success the header's error-message text is still what the caller
						    // receives as the message.
						    mResultCallBack.onSucceed(mTag, infos.getHeader().getErrMsg());
						}
					} catch (Exception e) {
						mResultCallBack.onFailure(mTag, "获取数据异常");
					}
				}
			});
	 }

	/**
	 * Both methods receive the tag given to the builder, so one callback can tell several requests
	 * apart.
	 */
	public interface ResultCallBack {

	        /**
	         * 成功
	         */
	        void onSucceed(Object tag, String message);

	        /**
	         * 失败
	         */
	        void onFailure(Object tag,String message);
	 }

	public static class Builder {
	        
	    	private String sys_value;
			private Object tag;
			private ResultCallBack resultCallBack;

	        /**
	         * 唯一标识，可不填
	         */
	        public Builder setTag(Object tag) {
	            this.tag = tag;
	            return this;
	        }

	        public Builder setSys_value(String sys_value) {
	            this.sys_value = sys_value;
	            return this;
	        }
	        /**
	         * 回调接口必须填
	         */
	        public Builder setResultCallBack(@NonNull ResultCallBack resultCallBack) {
	            this.resultCallBack = resultCallBack;
	            return this;
	        }
	 
	        /**
	         * build does no checks; the callback requirement is enforced only later, in start.
	         */
	        public  SaveSelfChooseAcqMerTypeApiBuilder build() {
	        	return new  SaveSelfChooseAcqMerTypeApiBuilder(this);
	        }
	 }

}

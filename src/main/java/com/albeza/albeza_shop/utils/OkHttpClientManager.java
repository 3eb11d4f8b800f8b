/*
 * Builds OkHttp requests (form POST, multipart upload, GET), runs them asynchronously on one
 * shared client, and hands results to ResultCallback objects on the main thread. Every request
 * goes through buildRequest, which rewrites the host via changeUrl and attaches a tag. It then
 * goes through deliver, which enqueues the call, turns non-2xx responses into errors and converts
 * the body to the callback's generic type. sendSuccess and sendFailed post to a main-looper
 * Handler and drop the result if the call was cancelled, so cancel(tag) silences pending
 * callbacks. getSync is the only blocking path and bypasses the callback machinery.
 */
package com.albeza.albeza_shop.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求：表单/文件上传/GET，结果在主线程回调。tag 默认为 url，用于 cancel
 */
public class OkHttpClientManager {
    /**
     * Created once by getInstance. The static helpers all go through it, so they share one client
     * and its timeouts.
     */
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private Gson mGson;

    private OkHttpClientManager() {
        // Timeouts are 15 s to connect and 30 s for each read or write.
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Bound to the main looper so callbacks can touch views.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 设置了 change_key 时，把默认服务器地址换成 core_url
     */
    public String changeUrl(String url) {
        // -1 means no switch was configured; any other value enables the rewrite.
        int changeKey = PreferenceUtils.getIntParam("change_key", -1);
        if (changeKey != -1 && url != null && url.startsWith(ApiUtil.API_HOST_URL)) {
            String core_url = PreferenceUtils.getStringParam("core_url");
            if (!TextUtils.isEmpty(core_url)) {
                // Only the host prefix is replaced: API_HOST_URL + "user/info" becomes core_url +
                // "user/info". URLs outside that host, or an empty core_url, pass through
                // unchanged.
                url = core_url + url.substring(ApiUtil.API_HOST_URL.length());
            }
        }
        return url;
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback) {
        // The tag is the URL as passed in, before changeUrl, so cancel must use that same string.
        postAsyn(url, params, callback, url);
    }

    public static void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback, Object tag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key or value are dropped rather than failing.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                    empty = false;
                }
            }
        }
        // When nothing was added, an empty form body is still sent so the request stays a POST; a
        // null body in buildRequest would make it a GET.
        RequestBody body = empty ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "") : builder.build();
        getInstance().deliver(getInstance().buildRequest(url, body, tag), callback);
    }

    /**
     * 单文件上传，name 为表单字段名，同时带上公共参数
     */
    public static void postAsyn(String url, File file, String name, ResultCallback<String> callback, Object tag) throws IOException {
        // Common parameters from ApiUtil.getParams go along as form fields beside the file.
        postAsyn(url, new File[]{file}, new String[]{name}, ApiUtil.getParams(), callback, tag);
    }

    public static void postAsyn(String url, File[] files, String[] keys, Map<String, String> params, ResultCallback<String> callback) throws IOException {
        postAsyn(url, files, keys, params, callback, url);
    }

    public static void postAsyn(String url, File[] files, String[] keys, Map<String, String> params, ResultCallback<String> callback, Object tag) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // keys needs at least as many entries as files, since keys[i] names the part for files[i].
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            // Checked before anything is enqueued, so a missing path or a directory throws to the
            // caller instead of reaching onError.
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
            // Content type is guessed from the extension, e.g. photo.jpg gives image/jpeg. Unknown
            // extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody fileBody = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
            builder.addFormDataPart(keys[i], file.getName(), fileBody);
        }
        getInstance().deliver(getInstance().buildRequest(url, builder.build(), tag), callback);
    }

    public static void getAsyn(String url, ResultCallback<?> callback, Object tag) {
        getInstance().deliver(getInstance().buildRequest(url, null, tag), callback);
    }

    /**
     * 同步 GET，须在子线程调用
     */
    public static Response getSync(String url, Object tag) throws IOException {
        // Returns the raw Response with no status check and no hop to the main thread; the caller
        // reads and closes the body.
        return getInstance().mOkHttpClient.newCall(getInstance().buildRequest(url, null, tag)).execute();
    }

    public static void cancel(Object tag) {
        // Cancels every call carrying this tag; their results are then dropped by the isCanceled
        // checks in sendSuccess and sendFailed.
        getInstance().mOkHttpClient.cancel(tag);
    }

    private Request buildRequest(String url, RequestBody body, Object tag) {
        // A null body leaves the builder's default GET.
        Request.Builder builder = new Request.Builder().url(changeUrl(url)).tag(tag);
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    private void deliver(Request request, final ResultCallback callback) {
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(call, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads and closes the body. It runs before the status check, so
                    // error responses are drained too.
                    String string = response.body().string();
                    if (!response.isSuccessful()) {
                        // Non-2xx statuses become an IOException so they reach onError with the
                        // status code and URL in the message.
                        throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
                    }
                    // mType comes from the callback's type argument. String callbacks get the raw
                    // text and any other type is parsed with Gson; a JSON mismatch lands in the
                    // catch below.
                    if (callback.mType == String.class) {
                        sendSuccess(call, string, callback);
                    } else {
                        sendSuccess(call, mGson.fromJson(string, callback.mType), callback);
                    }
                } catch (Exception e) {
                    sendFailed(call, response.request(), e, callback);
                }
            }
        });
    }

    private void sendFailed(final Call call, final Request request, final Exception e, final ResultCallback callback) {
        // Logged on the OkHttp worker thread before switching threads.
        LogUtils.d("OkHttpClientManager", request.urlString() + " : " + e);
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // A call cancelled after its result arrived, but before this runnable runs, is
                // still suppressed here.
                if (!call.isCanceled()) {
                    callback.onError(request, e);
                }
            }
        });
    }

    private void sendSuccess(final Call call, final Object object, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onResponse(object);
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {
        /**
         * Resolved once in the constructor and read by deliver to pick raw text or Gson parsing.
         */
        Type mType;

        public ResultCallback() {
            // Works for a subclass that names T in its extends clause, as an anonymous new
            // ResultCallback<List<Item>>() {} does; then mType is List<Item>. A subclass whose
            // superclass is not parameterized falls back to String.class.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0])
                    : String.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}

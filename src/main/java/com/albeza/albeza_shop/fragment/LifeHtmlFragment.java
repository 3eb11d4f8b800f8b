/*
 * Shows a web-based finance page for the signed-in merchant and routes every link the page opens.
 * initView finds the views and fires a service-info request. eventOnClick configures the WebView,
 * installs a URL-routing client, a progress/geolocation client and a download listener, then calls
 * getMonthMoney, which loads the page with the merchant number and a monthly amount. Links are
 * routed three ways: app-download links launch an installed app or load in place, links containing
 * jinRongURL load in this view, and all others open in WebViewActivity. onDestroy clears and
 * destroys the WebView.
 */
package com.albeza.albeza_shop.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.Util;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活功能
 *
 */
public class LifeHtmlFragment extends BaseFragment {

    // 默认金融服务地址
    String jinRongURL = "http://www.payshop.example/chaojikuai-jinrong/view-html/financial.html?";
    // 下载应用的链接标识
    String loadTypeFlag = "epay/appdownload?type=Android";
    /**
     * A URL containing either this or loadTypeFlag counts as an app download link;
     * shouldOverrideUrlLoading checks both with contains, so either one alone is enough.
     */
    String loadApkFlag = "epay/upload/app";
    // 当加载的URL中包含如下字段的时候会携带新的标题过来,根据此进行拦截
    String titleFlag = "yfbTitle";
    // 超级收单的包名
    String albezaLoanPackage = "cn.albeza.credit";
    // 超级收单的 入口Activity
    String launcherAct = "cn.albeza.credit.activity.SplashActivity";
    // 跳转过去需要的Intent

    Intent mIntent = null;

    /**
     * Its left button is made invisible in initView, so this screen shows no back action in the
     * title bar.
     */
    private TitleBar titleBar;
    /**
     * The single view that every page of this screen loads into; it is configured in eventOnClick
     * and destroyed in onDestroy.
     */
    WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_life_html;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        titleBar.setShowLeft(View.INVISIBLE);
        mWebView = getViewById(R.id.webView);
        // Asynchronous; the WebView setup and the page load in eventOnClick do not wait for this
        // response.
        getServiceInfo();
    }

    @Override
    protected void eventOnClick() {

        // Settings and clients are installed before getMonthMoney loads the first URL, so that
        // first page already runs with JavaScript, DOM storage and geolocation enabled.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许JavaScript打开window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // An app-private directory named "database" becomes the geolocation database path.
        String dir = this.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //指定定位数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        //启用WebView地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        showProgressDialog();

        // Every link the page tries to open comes through here. Because the method always returns
        // true, the WebView never navigates by itself, and each branch must load or launch
        // explicitly.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtils.d("点击的url=" + url);
                // An app-download link goes to the external app when it is installed. If the app
                // is missing, the same link loads in this view.
                if (url.contains(loadTypeFlag) || url.contains(loadApkFlag)) {
                    // 检查机器有没有超级收单,有的话直接跳转到该应用
                    if (Util.isMobile_spExist(mContext, albezaLoanPackage)) {
                        // Starts the external app's entry Activity explicitly by package and class
                        // name, passing the current merchant number as the "merchantNo" extra.
                        ComponentName comp = new ComponentName(albezaLoanPackage, launcherAct);
                        mIntent = new Intent();
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        mIntent.putExtra("merchantNo", UserData.getInstance().getMerchantNo());
                        startActivity(mIntent);
                    } else {
                        // 没超级收单 ,直接使用该URL在webView中加载
                        view.loadUrl(url);
                    }
                } else {
                    // 金融页面在当前webView中加载，其他页面另开页面展示
                    if (url.contains(jinRongURL)) {
                        // A link containing jinRongURL as a substring stays in this view, so the
                        // finance page can navigate within itself.
                        view.loadUrl(url);
                    } else {
                        // Any other link leaves this screen and opens in WebViewActivity.
                        parseLoadURL(url);
                    }
                }
                // True tells the WebView the URL has been handled here, so it does not also load
                // it.
                return true;
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loading dialog closes once progress reaches 80 percent, before the page has
                // fully finished.
                if (progress >= 80) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location to the requesting origin without remembering the choice (retain
                // = false), so the grant is made again on each prompt.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // Downloads started by the page are passed to the system as a VIEW intent instead of being
        // fetched inside the WebView.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());


        // Loads the first page only after the whole WebView setup above is done.
        getMonthMoney();
    }

    // 带标题字段的URL解析出标题，否则标题为空，都用WebViewActivity打开
    private void parseLoadURL(String url) {

        // Only a URL that contains titleFlag gets a title. Everything after that marker plus one
        // more character is URL-decoded as the title, and the full URL is still passed unchanged.
        if (url.contains(titleFlag)) {
            int index = url.indexOf(titleFlag);
            // "yfbTitle" is 8 characters, so index + 9 also skips the character after it. For
            // example, "...yfbTitle=%E7%90%86" gives "%E7%90%86", which decodes to the title text.
            String title = url.substring(index + 9);
            bundle = new Bundle();
            try {
                bundle.putString("title", URLDecoder.decode(title, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putString("url", url);

            ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
        } else {
            bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("url", url);
            ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
        }

    }

    /**
     * Builds the finance URL from the stored merchant number and a monthly amount. Guests, who
     * have no merchant number, skip the network call.
     */
    private void getMonthMoney() {
        // 没有商户号（游客）的情况下 ,直接以金额0.00访问
        if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
            // The guest URL has an empty merchantNo value and the fixed amount 0.00. The title-bar
            // color is converted by Util.changeColor and passed as bgcolor.
            mWebView.loadUrl(jinRongURL + "merchantNo=" + UserData.getUserDataInSP().getMerchantNo() + "&amount=0.00&bgcolor=" + Util.changeColor(mContext, R.color.titlebar_bg_color));
        } else {
            // 登录用户
            Map<String, String> params = ApiUtil.getParams();
            params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
            showProgressDialog();
            // For a logged-in merchant, the month-amount request runs first. If it reports an
            // error (onError), no page is loaded at all.
            OkHttpClientManager.postAsyn(ApiUtil.month_money_url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    LogUtils.d("getServiceInfo  onError : ");

                }

                @Override
                public void onResponse(final String response) {
                    LogUtils.d("getServiceInfo : response = " + response);


                    // Stays "0.00" unless the header reports success and body.totalAmount parses.
                    // Because of that, a failed or malformed reply still loads the page with zero.
                    String amount = "0.00";
                    try {
                        JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                        if (jsonHeader.getHeader().getSucceed()) {
                            JSONObject obj = new JSONObject(response);
                            JSONObject body = obj.getJSONObject("body");
                            amount = body.getString("totalAmount");
                        } else {
                            dismissProgressDialog();
                            showToast(jsonHeader.getHeader().getErrMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dismissProgressDialog();
                        // Runs on every response, whether it succeeded or not. For example,
                        // merchant M1 with totalAmount "12.50" loads jinRongURL +
                        // "merchantNo=M1&amount=12.50&bgcolor=…".
                        mWebView.loadUrl(jinRongURL + "merchantNo=" + UserData.getUserDataInSP().getMerchantNo() + "&amount=" + amount + "&bgcolor=" + Util.changeColor(mContext, R.color.titlebar_bg_color));
                    }

                }


            }, ApiUtil.get_pub_data);
        }
    }


    /**
     * Requests service configuration for this app. On failure it logs and closes the dialog, or
     * shows the server's error message.
     */
    private void getServiceInfo() {
        Map<String, String> params = ApiUtil.getParams();
        // name "SERVICE_URL", the configured appNo and position "3" select which service entries
        // the server returns.
        params.put("name", "SERVICE_URL");
        params.put("appNo", ConfigPorperties.getInstance().getAppNo());
        params.put("position", "3");

        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.service_info_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                LogUtils.d("getServiceInfo  onError : ");
            }

            @Override
            public void onResponse(final String response) {
                LogUtils.d("getServiceInfo : response = " + response);

                try {
                    JsonHeader jsonHeader = new Gson().fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject body = obj.getJSONObject("body");
                        JSONArray services = body.getJSONArray("services");
                        String serviceResponse = services.toString();
                    } else {
                        dismissProgressDialog();
                        showToast(jsonHeader.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissProgressDialog();
                }
            }


        }, ApiUtil.get_pub_data);
    }

    // 下载链接交给系统打开
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Any download the page starts is handed to whichever app handles a VIEW intent for that
         * URL.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the WebView's caches, history, form data and SSL choices before destroy(). The
        // view must not be used after destroy().
        mWebView.freeMemory();
        mWebView.clearSslPreferences();
        mWebView.clearView();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearMatches();
        mWebView.removeAllViews();
        mWebView.destroy();
        dismissProgressDialog();
    }

}

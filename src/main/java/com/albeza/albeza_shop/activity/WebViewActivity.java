/*
 * Shows a web page whose title and address come from the intent extras, with an optional
 * customer-service button. The address, and every link the page follows, passes through
 * OkHttpClientManager.changeUrl and loads in the same WebView. The back key walks the page history
 * before it leaves the screen. The title bar's right button opens SessionDetailsActivity only when
 * both isNeedOpenKF and isHasOpenKF are true.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.view.TitleBar;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity {
    private TitleBar titleBar;
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        mWebView = getViewById(R.id.webView);
        // url stays empty when there are no extras, and then no page loads and no progress dialog
        // appears.
        String url = "";
        if (bundle != null) {
            titleBar.setTitleText(bundle.getString("title"));
            url = OkHttpClientManager.getInstance().changeUrl(bundle.getString("url"));
            //客服入口
            if (bundle.getBoolean("isNeedOpenKF") && bundle.getBoolean("isHasOpenKF")) {
                titleBar.setRightText("在线客服");
            }
        }
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on so pages that use script or localStorage work
        // inside the app.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is rewritten with changeUrl and kept in this WebView. Returning
                // true stops the WebView's own handling of the original address.
                view.loadUrl(OkHttpClientManager.getInstance().changeUrl(url));
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress dialog closes once loading reaches 80 percent rather than at page
                // finish. Later progress calls are harmless because dismissProgressDialog does
                // nothing when the dialog is already closed.
                if (progress >= 80) {
                    dismissProgressDialog();
                }
            }
        });
        LogUtils.d("WebViewActivity url=" + url);
        if (!TextUtils.isEmpty(url)) {
            showProgressDialog();
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the check made in initView, so the button does nothing on pages where
                // the service entry was not enabled.
                if (bundle == null || !bundle.getBoolean("isNeedOpenKF") || !bundle.getBoolean("isHasOpenKF")) {
                    return;
                }
                String phone = UserData.getUserDataInSP().getPhone();
                String merchantno = UserData.getUserDataInSP().getMerchantNo();
                Intent it = new Intent(mContext, SessionDetailsActivity.class);
                it.putExtra("hostNum", getString(R.string.app_hostNum));
                // The chat customer id is the merchant number, or the phone number when no
                // merchant number is stored.
                it.putExtra("custId", TextUtils.isEmpty(merchantno) ? phone : merchantno);
                it.putExtra("imUserNick", phone);
                startActivity(it);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the screen
        // handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

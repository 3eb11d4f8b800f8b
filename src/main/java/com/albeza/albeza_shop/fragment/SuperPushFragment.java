/*
 * Shows a merchant's promotion-earnings screen. Each time the fragment starts, it posts the
 * merchant number to the profit endpoint, fills in total profit, today's profit and merchant
 * count, and keeps the returned balance for later use. Setup loads a notice page into the embedded
 * WebView and requests share texts, which are cached in the ShareInfo singleton that the two share
 * buttons read. Every click first checks the merchant status stored in UserData, and only status
 * "4" lets the click reach its handler. The handlers open income, merchant, QR-code or detail
 * screens, share, or fetch withdrawal rules and open the withdrawal screen with the cached
 * balance.
 */
package com.albeza.albeza_shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.MerchantTxActivity;
import com.albeza.albeza_shop.activity.MyMerchantActivity;
import com.albeza.albeza_shop.activity.TotalIncomeActivity;
import com.albeza.albeza_shop.activity.WebViewActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ShareInfo;
import com.albeza.albeza_shop.model.TXRateInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.ConfigPorperties;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPushFragment extends BaseFragment implements View.OnClickListener, TitleBar.RightBtnOnClickListener {

    private TitleBar titleBar;
    private WebView webView;
    private View profitLayout;
    private View myMerLayout;
    private TextView profitTv;
    private TextView myMerTv;
    private TextView todayProfitTv;
    private LinearLayout layTodayProfit;
    private TextView txtTodayProfit;
    private TextView txtDetail;
    private Button wechatBtn;
    private Button friendsBtn;
    private Button qrCodeBtn;
    /**
     * Formatted balance from the last successful profit response, passed to the withdrawal screen.
     * It stays "0.00" until a response with a non-empty balance arrives, so a withdrawal opened
     * before that receives "0.00".
     */
    private String balance = "0.00";
    private Intent intent;
    /**
     * Shared by the QR-code and detail cases; each case assigns a new Bundle, so extras from an
     * earlier click never carry over.
     */
    Bundle bundle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enterprise_new;
    }

    /**
     * Runs on view creation, wiring the views and then starting the share-text request; the share
     * buttons test the ShareInfo titles that this request fills and only toast a warning while
     * those titles are empty.
     */
    @Override
    protected void initView() {
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        webView = (WebView) getViewById(R.id.webView);
        profitLayout = getViewById(R.id.layout_profit);
        myMerLayout = getViewById(R.id.layout_merchant);
        todayProfitTv = (TextView) getViewById(R.id.today_profit);
        txtDetail = (TextView) getViewById(R.id.detail_txt);
        profitTv = (TextView) getViewById(R.id.tv_totalProfit);
        myMerTv = (TextView) getViewById(R.id.tv_my_merchant);
        layTodayProfit = (LinearLayout) getViewById(R.id.layout_today_profit);
        wechatBtn = (Button) getViewById(R.id.btn_share_wechat);
        friendsBtn = (Button) getViewById(R.id.btn_share_friends);
        qrCodeBtn = (Button) getViewById(R.id.btn_share_code);
        initWebView();
        //分享信息
        reqShareMsg();
    }

    /**
     * Profit figures are requested on every start rather than once in initView, so they are
     * refetched when the user returns from another screen.
     */
    @Override
    public void onStart() {
        getSuperPushProfitApi();
        super.onStart();
    }

    /**
     * The fragment is the one listener for every clickable view and the title bar's right button,
     * so onClick tells them apart by view id.
     */
    @Override
    protected void eventOnClick() {
        titleBar.setRightBtnOnClickListener(this);
        txtDetail.setOnClickListener(this);
        profitLayout.setOnClickListener(this);
        myMerLayout.setOnClickListener(this);

        wechatBtn.setOnClickListener(this);
        friendsBtn.setOnClickListener(this);
        qrCodeBtn.setOnClickListener(this);
        layTodayProfit.setOnClickListener(this);
    }

    /**
     * Posts the stored merchant number and fills the summary views. Gson reads only the header to
     * decide success, then the body is read again with org.json. All four getString calls run
     * before any view is touched, so a missing key throws JSONException and leaves every view and
     * the balance unchanged. Both success and error paths dismiss the progress dialog.
     */
    public void getSuperPushProfitApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_push_profit, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);
                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        JSONObject jo = new JSONObject(response);
                        JSONObject json = jo.getJSONObject("body");
                        String totalProfit = json.getString("totalProfit");
                        String todayProfit = json.getString("todayProfit");
                        String totalMerchant = json.getString("totalMerchantNum");
                        String totalBalance = json.getString("balance");

                        // An empty value skips the update, so the view keeps whatever text it
                        // already shows.
                        if (!TextUtils.isEmpty(totalProfit)) {
                            profitTv.setText(totalProfit);
                        }

                        if (!TextUtils.isEmpty(todayProfit)) {
                            todayProfitTv.setText(todayProfit);
                        }

                        if (!TextUtils.isEmpty(totalMerchant)) {
                            myMerTv.setText(totalMerchant);
                        }
                        if(!TextUtils.isEmpty(totalBalance)){
                            balance= MathUtil.twoNumber(totalBalance);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Gate for every click. With any status other than "4", no merchant number stored opens
        // AllUtils.showDialog, and otherwise showExamDialog is given the status. Ids not matched
        // by the switch do nothing.
        if (!"4".equals(UserData.getUserDataInSP().getMerStatus())) {
            if (TextUtils.isEmpty(UserData.getUserDataInSP().getMerchantNo())) {
                AllUtils.showDialog(getActivity());
            } else {
                AllUtils.showExamDialog(mContext, UserData.getUserDataInSP().getMerStatus());
            }
        } else {
            switch (v.getId()) {
                case R.id.layout_profit:
                    goActivity(TotalIncomeActivity.class);
                    break;
                case R.id.layout_merchant:
                    goActivity(MyMerchantActivity.class);
                    break;
                case R.id.btn_share_code://返回二维码
                    bundle = new Bundle();
                    // The QR page is the share page on the API host with the current user id as
                    // recommendedUserId.
                    String url = ApiUtil.API_HOST_URL + "superPushClient/superPushShare?recommendedUserId=" + UserData.getUserDataInSP().getUserId();
                    int changeKey = PreferenceUtils.getIntParam("change_key", -1);//还原成就服务器地址
                    // Any stored change_key other than the -1 default swaps the host prefix for
                    // the saved core_url; with API_HOST_URL = H and core_url = C, H +
                    // "superPushClient/…" becomes C + "superPushClient/…".
                    if (changeKey != -1) {
                        String core_url = PreferenceUtils.getStringParam("core_url");
                        url = url.replace(ApiUtil.API_HOST_URL, core_url);
                    }
                    bundle.putString("url", url);
                    bundle.putString("title", mContext.getResources().getString(R.string.we_enterprise));
                    goActivity(WebViewActivity.class, bundle);
                    break;
                case R.id.btn_share_wechat://分享微信
                    toShareToFriend();
                    break;
                case R.id.btn_share_friends://朋友圈
                    toSharePicToZone();
                    break;

                case R.id.layout_today_profit:
                    showToast(mContext.getString(R.string.super_today_profit_hint));
                    break;
                case R.id.detail_txt://活动详情
                    bundle = new Bundle();
                    bundle.putString("url", ApiUtil.super_push_wcy_details);
                    bundle.putString("title", mContext.getResources().getString(R.string.activity_details));
                    goActivity(WebViewActivity.class, bundle);
                    break;
                // The title bar's right button leads to the withdrawal request, not to a page of
                // its own.
                case R.id.tv_right://提现规则
                    withdrawalsRules();
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs. The withdrawal screen is started with RESULTCODE_SUPER_TX, but its result is not
        // read here.
        LogUtils.d(getClass().getName() + "--onActivityResult");
    }

    /**
     * Shares to SHARE_MEDIA.WEIXIN only when a friend title is cached, using the description as
     * text, the friend title as title, the cached share URL as target and the share icon as
     * thumbnail; the outcome is reported through umShareListener.
     */
    private void toShareToFriend() {
        if (TextUtils.isEmpty(ShareInfo.getInstance().getTitleFriend())) {
            showToast(getString(R.string.share_msg_warn_hint));
        } else {
            UMImage thumb = new UMImage(getContext(), ApiUtil.super_push_wechat_share_icon);
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withText(ShareInfo.getInstance().getDes())
                    .withTitle(ShareInfo.getInstance().getTitleFriend())
                    .withTargetUrl(ShareInfo.getInstance().getShareurl())
                    .withMedia(thumb)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * Same flow for SHARE_MEDIA.WEIXIN_CIRCLE, but keyed on the zone title, which serves as both
     * text and title; the description is not sent.
     */
    private void toSharePicToZone() {
        if (TextUtils.isEmpty(ShareInfo.getInstance().getTitleZone())) {
            showToast(getString(R.string.share_msg_warn_hint));
        } else {
            UMImage thumb = new UMImage(getContext(), ApiUtil.super_push_wechat_share_icon);
            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText(ShareInfo.getInstance().getTitleZone())
                    .withTitle(ShareInfo.getInstance().getTitleZone())
                    .withTargetUrl(ShareInfo.getInstance().getShareurl())
                    .withMedia(thumb)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    /**
     * Shared by both share actions; it toasts a fixed message for success, error or cancel and
     * ignores which platform reported it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享被取消");
        }
    };

    /**
     * Configures the WebView before its first load: JavaScript and window opening, DOM storage,
     * database, and geolocation with its data kept in the app-private "database" directory.
     * LOAD_NO_CACHE makes every load of the notice page go to the network.
     */
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置在js中调用window.open并且打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops the system
                // from handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // A load error of another page falls back to the super-push notice page; a failing
            // notice page is not loaded again.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                if (!ApiUtil.super_push_notice.equals(failingUrl))
                    webView.loadUrl(ApiUtil.super_push_notice);
            }
        });
        // The notice page is the only page loaded at setup; the error handler above falls back to
        // it.
        webView.loadUrl(ApiUtil.super_push_notice);

    }

    //提现规则
    public void withdrawalsRules() {
        // Posts the merchant number; on success, builds the inputs for MerchantTxActivity and
        // starts it for result. The header is parsed outside the try, while a JSONException from
        // the body only prints a trace and opens nothing.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.super_withdrawals, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissProgressDialog();
                        showToast(getString(R.string.network_err));
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        dismissProgressDialog();
                        Gson gson = new Gson();
                        JsonHeader header = gson.fromJson(response, JsonHeader.class);
                        if (!header.getHeader().getSucceed()) {
                            showToast(header.getHeader().getErrMsg());
                        } else {
                            try {
                                JSONObject jo = new JSONObject(response);
                                JSONObject json= jo.getJSONObject("body");
                                String bankNo=json.getString("bankNo");
                                // Keeps at most the last four characters: "6222001234" gives
                                // "1234". Math.max stops a negative index for short values, so
                                // "12" stays "12". The label then reads bankName + "(1234)".
                                bankNo=bankNo.substring(Math.max(0,bankNo.length()-4));
                                bankNo=json.getString("bankName")+"("+bankNo+")";

                                // The nested serviceRate object is serialised back to text so Gson
                                // can map it onto TXRateInfo.
                                String serviceRateStr=json.getJSONObject("serviceRate").toString();
                                TXRateInfo txRateInfo=gson.fromJson(serviceRateStr,TXRateInfo.class);
                                // singleMinAmount comes from the top level of the body, not from
                                // serviceRate, and replaces whatever Gson set. BigDecimal.valueOf
                                // uses the double's string form, so 10.5 becomes exactly 10.5.
                                txRateInfo.setSingleMinAmount(BigDecimal.valueOf(json.getDouble("singleMinAmount")));
                                System.out.println("txRateInfo.getSingleMinAmount()="+txRateInfo.getSingleMinAmount());
                                intent = new Intent(mContext, MerchantTxActivity.class);
                                // The balance is the field from the latest profit response, not a
                                // value from this response.
                                intent.putExtra("balance", balance);
                                intent.putExtra("bank_no", bankNo);
                                intent.putExtra("tx_rate_info",txRateInfo);
                                intent.putExtra("tag","my_merchant");
                                startActivityForResult(intent, BaseCons.RESULTCODE_SUPER_TX);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Posts the merchant number and the configured app number. Each title or content key is copied
     * into ShareInfo only when present, so an absent key keeps the value already cached. The share
     * URL is always rebuilt from the current user id, and the image URL is cleared. Any exception,
     * including a Gson parse failure, is only printed.
     */
    private void reqShareMsg() {
        Map<String, String> param = ApiUtil.getParams();
        param.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        param.put("appNo", ConfigPorperties.getInstance().getAppNo());
        OkHttpClientManager.postAsyn(ApiUtil.getShareInfo_url, param, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                dismissProgressDialog();
                try {
                    Gson gson = new Gson();
                    JsonHeader header = gson.fromJson(response, JsonHeader.class);

                    if (!header.getHeader().getSucceed()) {
                        showToast(header.getHeader().getErrMsg());
                    } else {
                        JSONObject jo = new JSONObject(response);
                        JSONObject json = jo.getJSONObject("body");

                        if (json.has("shareWechatTitle")) {
                            ShareInfo.getInstance().setTitleFriend(json.getString("shareWechatTitle"));
                        }
                        if (json.has("shareContent")) {
                            ShareInfo.getInstance().setDes(json.getString("shareContent"));
                        }
                        if (json.has("shareFriendTitle")) {
                            ShareInfo.getInstance().setTitleZone(json.getString("shareFriendTitle"));
                        }
                        // The share link is super_push_wechat_share with the user id appended
                        // directly, without a separator.
                        ShareInfo.getInstance().setShareurl(ApiUtil.super_push_wechat_share + UserData.getUserDataInSP().getUserId());
                        ShareInfo.getInstance().setImgurl("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

/*
 * The merchant's message center, loaded page by page through the "p" parameter starting at 1.
 * merMessageApi fetches currPage, and the reply's firstPage flag decides whether the list is
 * replaced or extended. The lastPage flag blocks further load-more. A successful reply also stores
 * the total message count in preferences under the user's phone and sends a local "no_red"
 * broadcast. An empty-state image is shown on failures and empty pages. Tapping a message that has
 * a link opens it in WebViewActivity.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.albeza.box.alipay.CustomApplcation;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.MessageAdapter;
import com.albeza.albeza_shop.model.MerMessage;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */
public class MessageActivity extends ABBaseRefreshActivity {

    /**
     * Page sent as "p". Refresh resets it to 1, load-more adds one, and a failure takes it back,
     * never below 1.
     */
    private int currPage=1;
    private List<MerMessage.Content> content;
    private ImageView iv_nothing;
    /**
     * Set from the last successful reply; while true, load-more only shows a toast.
     */
    boolean lastPage=false;
    String TAG = "MessageActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        super.initView();
        iv_nothing = (ImageView) getViewById(R.id.iv_nothing);
        iv_nothing.setVisibility(View.GONE);
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        // Enables both pull gestures and routes load-more to this activity's onLoadMore.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setOnLoadListener(this);
    }

    @Override
    public ABBaseAdapter<MerMessage.Content> getListAdapter() {
        return new MessageAdapter(mContext);
    }

    @Override
    public String getTitleString() {
        // Every call to getTitleString also starts a fetch of the current page.
        merMessageApi();
        return getString(R.string.mer_message);
    }

    @Override
    public void onMyRefresh() {
        // The list is not cleared here; the reply's firstPage flag makes it replace the contents.
        currPage=1;
        merMessageApi();
    }

    @Override
    public void onLoadMore() {
        if (lastPage) {
            showToast("已经是最后一页了");
            checkoutRefreshIsOver();
        } else {
            currPage++;
            merMessageApi();
        }
    }

    private void merMessageApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("p", ""+currPage);
        OkHttpClientManager.postAsyn(ApiUtil.mer_message_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "Exception = "+e.toString());
               dismissProgressDialog();
                checkoutRefreshIsOver();
                // A failed next page is asked for again on the next load-more.
                if (currPage > 1) currPage--;
                iv_nothing.setVisibility(View.VISIBLE);
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                LogUtils.d("merMessageApi : response = " + response);
                Gson gson = new Gson();
                Log.i(TAG, response.toString());
                try {
                    MerMessage merMessage = gson.fromJson(response, MerMessage.class);
                    if (!merMessage.getHeader().getSucceed()) {
                        iv_nothing.setVisibility(View.VISIBLE);
                        if (currPage > 1) currPage--;
                        showToast(merMessage.getHeader().getErrMsg());
                    } else {
                        // With no body, the empty image is shown and the list keeps its current
                        // rows.
                        if (merMessage.getBody()==null){
                            iv_nothing.setVisibility(View.VISIBLE);
                            return;
                        }
                        content = merMessage.getBody().getContent();

                        //把总消息个数存入到本地
                        int totalElements = merMessage.getBody().getTotalElements();
                        // The key ends with the user's phone, so each logged-in phone keeps its
                        // own count.
                        PreferenceUtils.saveParam("key_totalelenments"+UserData.getUserDataInSP().getPhone(),totalElements);

                        //发送本地广播
                        Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
                        intent.putExtra("tag","no_red");
                        LocalBroadcastManager.getInstance(CustomApplcation.getInstance()).sendBroadcast(intent);

                        if (content==null || content.size()==0){
                            iv_nothing.setVisibility(View.VISIBLE);
                        }else {
                            iv_nothing.setVisibility(View.GONE);
                        }
                        // The server's flags, not currPage, decide between replace and append, and
                        // they also set lastPage.
                        boolean firstPage =   merMessage.getBody().getFirstPage();
                         lastPage =   merMessage.getBody().getLastPage();
                        if (firstPage){
                            listAdapter.setList(content);
                        }else {
                            listAdapter.addAll(content);
                        }
                    }
                } catch (Exception e) {
                    iv_nothing.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.exception_getdata));
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MerMessage.Content content  = (MerMessage.Content) listAdapter.getItem(position);
        String link = content.getLink();
        // Messages without a link do nothing when tapped; linked ones open with the fixed title
        // "消息详情".
        if (!TextUtils.isEmpty(link)){
            Bundle bundle = new Bundle();
            bundle.putString("url", link);
            bundle.putString("title", "消息详情");
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel(ApiUtil.mer_message_url);
    }

}

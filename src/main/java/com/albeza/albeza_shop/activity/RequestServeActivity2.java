/*
 * Lists a merchant's products that match a device serial number, which the user either types and
 * submits from the keyboard or scans with CaptureActivity after a permission check. Each new
 * serial goes through reSetListAdapter, which empties the list, resets the page to 1 and calls
 * reqProduct. reqProduct posts the merchant number, phone, serial, product type and page, then
 * replaces the list on a first-page response or appends on later pages, advancing currPage each
 * time. Pull-down refresh calls reqProduct again until the server reports the last page, and an
 * empty result switches to a not-found view.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.box.alipay.PayManger;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.CollectServeAdapter;
import com.albeza.albeza_shop.model.ContentBean;
import com.albeza.albeza_shop.model.ServerApplyInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ScreenSwitch;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestServeActivity2 extends ABBaseRefreshActivity implements View.OnClickListener {

    private LinearLayout  layoutDevice, layoutScan;
    private EditText scanTxt;
    private ImageView btnBindScan;
    private List<ContentBean> contentBeans;
    /**
     * Set from each successful response; once true, pull-down refresh stops requesting.
     */
    boolean lastPage = false;//是否到最后一页
    /**
     * The page number the next reqProduct call will send; a successful non-empty load raises it by
     * one.
     */
    int currPage = 1;//当前页


    private PayManger payManger;
    private String ksn="";//设备SN
    private Drawable notFoundDraw;
    private Drawable noConnectDraw;
    private View noConnectRl;
    private TextView tipsTv;
    /**
     * The serial sent as "sn"; it is also stamped on every loaded item via setLocalScanCode.
     */
    private String scanContent="";//设备的sn号
    private String bpType="0";//产品类型  0 全部  1 个体商户 2 实体商户
    // Spinner Drop down elements
    private ArrayList<String> mList;
    private Spinner mSpinner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_serve2;
    }

    @Override
    protected void initView() {
        super.initView();
        scanTxt = getViewById(R.id.lrt_into_code);       // 输入设备号
        btnBindScan = getViewById(R.id.btn_scan_code);
        layoutDevice = getViewById(R.id.ll_device_apply);
        layoutScan = getViewById(R.id.ll_code_apply);
        noConnectRl= getViewById(R.id.rl_no_connect);
        tipsTv= getViewById(R.id.tv_failed_tips);
        mList = new ArrayList<>();

        noConnectDraw = getResDrawable(R.drawable.default_one);
        noConnectDraw.setBounds(0, 0, noConnectDraw.getMinimumWidth(), noConnectDraw.getMinimumHeight());
        notFoundDraw = getResDrawable(R.drawable.not_found_img);
        notFoundDraw.setBounds(0, 0, notFoundDraw.getMinimumWidth(), notFoundDraw.getMinimumHeight());

        if (!TextUtils.isEmpty(ksn)) {
            reSetListAdapter();
        }
    }

    private void setData() {

        mList.add("全部");
        mList.add("个体商户");
        mList.add("实体商户");

    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        scanTxt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
         //设置只下拉刷新
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        scanTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard search action or an Enter key event; an empty field shows
                // a prompt instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    scanContent=scanTxt.getText().toString();
                    if (TextUtils.isEmpty(scanContent)){
                        showToast("请输入机具信息");
                    }else {
                        reSetListAdapter();
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        btnBindScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermission();
            }
        });
    }


    /**
     * 设置相机权限
     */
    private void setPermission() {
        try {
            // The static listener is assigned before checkPermission so its result can reach it;
            // on success the scanner opens with request code 101, which onActivityResult handles.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                    Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(openCameraIntent, 101);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            // Request code 100 must match the check in onRequestPermissionsResult.
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage read/write and camera permissions are all requested before the scanner opens.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * 重新刷新ListAdapter
     */
    private void reSetListAdapter() {
        // Clears the old results and starts again from page 1, so a new serial never mixes with
        // pages from the previous one.
        listAdapter.removeAll();
        currPage = 1;
        reqProduct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries data is handled, and the result code is not checked; request
        // 101 reads the scanner's "codedContent" extra.
        if (data != null)
            switch (requestCode) {
                case  101:
                    scanContent= data.getStringExtra("codedContent");
                    scanTxt.setText(scanContent);
                    if (!TextUtils.isEmpty(scanContent)){
                        reSetListAdapter();
                    }else{
                        showToast("返回内容为空");
                    }
                    break;
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are passed on only for the request code used in setPermission.
        if (requestCode == 100) {
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    /**
     * 请求产品列表
     */
    private void reqProduct() {
        // Merchant number and phone come from the stored user data; p is currPage as a string,
        // e.g. "1" right after reSetListAdapter.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("sn", scanContent);
        params.put("bpType", bpType);
        params.put("p", currPage + "");
        showProgressDialog();

        // The URL is also used as the request tag, which onDestroy uses to cancel a pending call.
        OkHttpClientManager.postAsyn(ApiUtil.server_getMerProduct_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                checkoutRefreshIsOver();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("reqServerDetail : onResponse = " + response);
                dismissProgressDialog();
                checkoutRefreshIsOver();
                try {
                    // 解析json
                    ServerApplyInfo merInfo = new Gson().fromJson(response, ServerApplyInfo.class);
                    if (!merInfo.getHeader().isSucceed()) {
                        showToast(merInfo.getHeader().getErrMsg());
                        if(!TextUtils.isEmpty(ksn)){
                            showNotFound();
                        }
                    } else {
                        // A first-page response replaces the adapter's list and a later page is
                        // appended; in both cases currPage goes up by one and the list view is
                        // shown again.
                        contentBeans = merInfo.getBody().getRes().getContent();
                        // 判断是否为最后一页
                        lastPage = merInfo.getBody().getRes().isLastPage();
                         //是否为第一页
                        boolean isFirstPage = merInfo.getBody().getRes().isFirstPage();

                        if (isFirstPage){//第一页
                            if (contentBeans != null && contentBeans.size()==0) {
                                showNotFound();
                            } else {//获取第一页数据或者是刷新数据
                                //设置其扫描的机具号
                                for (ContentBean bean : contentBeans) {
                                        bean.setLocalScanCode(scanContent);
                                }
                                listAdapter.setList(contentBeans);
                                currPage++;
                                mSwipeLayout.setVisibility(View.VISIBLE);
                                noConnectRl.setVisibility(View.GONE);
                            }
                        }else {//不是第一页
                            // An empty later page also switches to the not-found view and hides
                            // the list loaded so far.
                            if (contentBeans != null && contentBeans.size()==0) {
                                showNotFound();
                            } else {
                                for (ContentBean bean : contentBeans) {
                                    bean.setLocalScanCode(scanContent);
                                }
                                listAdapter.addAll(contentBeans);
                                currPage++;
                                mSwipeLayout.setVisibility(View.VISIBLE);
                                noConnectRl.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception_getdata));
                }
            }
        }, ApiUtil.server_getMerProduct_url);
    }

    /**
     * Hides the list and shows the tips area with the not-found image above the message.
     */
    public void showNotFound() {
        mSwipeLayout.setVisibility(View.GONE);
        noConnectRl.setVisibility(View.VISIBLE);
        tipsTv.setCompoundDrawables(null, notFoundDraw, null, null);
        tipsTv.setText(getString(R.string.service_not_found));
    }
    
    @Override
    public ABBaseAdapter getListAdapter() {
        return new CollectServeAdapter(this, 1);
    }

    @Override
    public String getTitleString() {
        return getResources().getString(R.string.serve_request);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMyRefresh() {
        // 判断是否为最后一页，如果是则不加载
        if (lastPage){
            checkoutRefreshIsOver();
        }else {
            reqProduct();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped product's link in WebViewActivity, titled with its bp_name.
        ContentBean contentBean = (ContentBean) listAdapter.getItem(position);
        bundle = new Bundle();
        bundle.putString("url", contentBean.getLink());
        bundle.putString("title", contentBean.getBp_name());
        ScreenSwitch.switchActivity(mContext, WebViewActivity.class, bundle, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any product request still pending under the URL tag so its callback does not run
        // after the screen is gone.
        OkHttpClientManager.cancel(ApiUtil.server_getMerProduct_url);
    }
}

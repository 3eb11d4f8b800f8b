/*
 * Runs the first step of merchant onboarding. The user types or scans a terminal serial number,
 * and getMerPro posts it with a merchant-type filter and a page number, fills the inherited list
 * with service products and tracks the selected product in bp_id and bp_type. On "next", saveData
 * checks the selection and fills an IntoInfo, then calls reqAddress, which on success calls
 * getRequireItem. Only when both succeed is IntoInfo saved and IntoStep2Activity2 started. ksn,
 * psn, merchantType, currPage, lastMerchantType, regType, agentNo and parentNode are fields shared
 * by these asynchronous callbacks, and the stored "intoInfo" entry is removed both on start and on
 * destroy.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.IntoSerAdapter;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.NewCityinfo;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.ServiceInfo;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.NetUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.shop_library.adapter.ABBaseAdapter;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.whos.swiperefreshandload.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进件注册
 */
public class IntoRegActivity2 extends ABBaseRefreshActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Permissions checked before the scanner opens; setPermission passes request code 100, which
     * onRequestPermissionsResult matches.
     */
    private static final String[] PERMISSIONS= {
            "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"
    };

    private TitleBar titleBar;
    private IntoInfo info;
    private EditText scanTxt;
    private ImageView btnBindScan;
    private Button nextBtn;
    /**
     * ksn is the terminal serial from typed input or a scan result, psn is the pasmNo set by
     * simpleRegister, and agentNo comes from each successful product response and is sent by
     * getRequireItem.
     */
    private String ksn,psn, agentNo;
    /**
     * bp_id and bp_type hold the selected product; they are reset to "" when a lookup fails or the
     * merchant type changes, and saveData stops while bp_id is empty.
     */
    private String bp_id;
    private String bp_type;
    private String parentNode;
    private View noConnectRl;
    private Drawable noConnectDraw,notFoundDraw;//无网络和无服务项目时的视图
    private TextView tipsTv;
    private SwipeRefreshLayout refreshLayout;
    private List<String> typeList;
    private ArrayAdapter<String> typeAdapter;
    boolean lastPage = false, isFirst = true;
    /**
     * One-based page number sent as "p"; every new lookup resets it to 1 and only onLoadMore
     * increments it.
     */
    int currPage = 1;
    /**
     * merchantType is sent as bpType; onItemSelected maps the labels 全部, 个体 and 实体 to "0", "1" and
     * "2".
     */
    private String merchantType = "0",lastMerchantType = "0";
    private List<PhotoInfo.Body> ariList, prayerList;
    private List<ServiceInfo.Body.Res.Content> intoSerList;
    private ServiceInfo.Body.Res.Content content;
    /**
     * 0 registers by terminal serial (ksn), 1 by pasmNo (psn) after simpleRegister succeeds;
     * saveData branches on this value.
     */
    private int regType = 0;
    private String address, area;
    /**
     * Rebuilt on every successful getRequireItem response and left null when prayerList is empty.
     */
    Bundle mBundle = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_into_register2;
    }

    @Override
    protected void initView() {
        super.initView();
        // Removes the stored "intoInfo" entry on start; onDestroy removes it again.
        SPUtils.removeHistory("intoInfo");
        titleBar = (TitleBar) getViewById(R.id.titleBar);

        scanTxt = (EditText) getViewById(R.id.lrt_into_code);

        btnBindScan = (ImageView) getViewById(R.id.btn_scan_code);

        nextBtn = (Button) getViewById(R.id.btn_into_next);

        noConnectRl = getViewById(R.id.rl_no_connect);
        tipsTv = (TextView) getViewById(R.id.tv_failed_tips);
        noConnectDraw = getResDrawable(R.drawable.default_one);
        // setCompoundDrawables in getMerPro draws with the drawable's own bounds, so the bounds
        // must be set here or the icon has zero size.
        noConnectDraw.setBounds(0, 0, noConnectDraw.getMinimumWidth(), noConnectDraw.getMinimumHeight());

        notFoundDraw = getResDrawable(R.drawable.not_found_img);
        notFoundDraw.setBounds(0, 0, notFoundDraw.getMinimumWidth(), notFoundDraw.getMinimumHeight());
    }

    @Override
    protected void eventOnClick() {
        super.eventOnClick();
        btnBindScan.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        typeList = new ArrayList<>();
        // These labels are matched literally by the switch in onItemSelected, so renaming one here
        // needs the same change there.
        typeList.add("全部");
        typeList.add("个体");
        typeList.add("实体");
        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, typeList);

        /*如果机具编号通过输入法输入，点击回车键的时候通过此处的回调进行数据请求*/
        scanTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                //判断是否是搜索键或回车键
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // 添加获取服务产品事件处理
                    ksn = scanTxt.getText().toString();
                    if(TextUtils.isEmpty(ksn)) {
                        showToast("请输入机具信息");
                    } else {
                        // A new terminal lookup always starts from the first page of the "all"
                        // merchant type.
                        merchantType = "0";
                        currPage = 1;
                        getMerPro();
                    }
                }
                // Returning false leaves the event to the default editor handling as well.
                return false;
            }
        });
    }

    /** 获取服务产品ListView中的数据项点击事件 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped row from the adapter, marks it applied and copies its id and type into
        // the fields; the loop below clears the flag on rows with a different bp_id.
        ServiceInfo.Body.Res.Content content = (ServiceInfo.Body.Res.Content) parent.getAdapter().getItem(position);
        bp_id = content.getBp_id();
        LogUtils.d("bp_id : response = "+bp_id);
        content.setIsApply(true);
        bp_type = content.getBp_type();
        // Rows are compared by bp_id, so rows sharing the tapped id all stay applied.
        for(ServiceInfo.Body.Res.Content bpInfo: intoSerList) {
            if(!bpInfo.getBp_id().equals(content.getBp_id())) {
                bpInfo.setIsApply(false);
            }
        }
        listAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_code:// 扫码入驻
                // The scanner is opened only through the permission listener, which starts it with
                // request code 102.
                setPermission();
                break;
            case R.id.btn_into_next:// 下一步
                saveData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without an Intent is ignored for every request code, so a scan that returns no
        // data changes nothing.
        if(data != null) {
            switch (requestCode) {
                case 100:// 扫描Sn
                    ksn = data.getStringExtra("_ksn");
                    if(ksn != null) {// 请求终端所支持的服务产品信息
                        // Old rows are cleared before the new lookup, so the previous terminal's
                        // products are not shown while the request runs.
                        listAdapter.removeAll();
                        merchantType = "0";
                        currPage = 1;
                        getMerPro();
                    }
                    break;
                case 101:
                    // Request 101 returns a chosen product; every row in intoSerList is re-flagged
                    // so only rows with that bp_id show as applied.
                    bp_id = data.getStringExtra("bpid");
                    bp_type = data.getStringExtra("type");
                    for(ServiceInfo.Body.Res.Content bpInfo: intoSerList) {
                        if(bpInfo.getBp_id().equals(bp_id)) {
                            bpInfo.setIsApply(true);
                        } else {
                            bpInfo.setIsApply(false);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                case 102:// 扫码结果
                    String tempScanContent = data.getStringExtra("codedContent");
                    // ksn takes the scanned text even when it is empty, so after an empty scan
                    // saveData stops at its ksn check.
                    ksn = tempScanContent;
                    scanTxt.setText(tempScanContent);
                    if (!TextUtils.isEmpty(tempScanContent)) {
                        listAdapter.removeAll();
                        merchantType = "0";
                        currPage = 1;
                        getMerPro();
                    } else {
                        showToast("返回内容为空");
                    }
                    break;
            }
        }
    }

    //有回调
    private void setPermission(){

        try {
            // The listener is stored in a static field of CheckPermissionUtil before
            // checkPermission runs; onSuccess starts CaptureActivity for result 102 and onFailure
            // shows a toast.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(intent, 102);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext, getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
                }
            };

            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request started by setPermission (code 100) is forwarded to verifyPermissions.
        if (requestCode == 100) {
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    //服务请求产品数据
    private void getMerPro(){

        // The base parameters from ApiUtil get three more keys; for example ksn "A1", merchantType
        // "1" and currPage 2 send sn=A1, bpType=1, p=2.
        Map<String, String> params = ApiUtil.getParams();

        showProgressDialog("获取服务产品中，请稍等");

        params.put("sn", ksn);
        params.put("bpType", merchantType);
        params.put("p", currPage+"");

        OkHttpClientManager.postAsyn(ApiUtil.get_mer_pro_url, params, new OkHttpClientManager.ResultCallback<ServiceInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(ServiceInfo response) {
                dismissProgressDialog();
                // A failed response clears the list and resets type, page and selection, so
                // saveData cannot continue until a later lookup succeeds.
                if (!response.getHeader().getSucceed()) {
                    showToast(response.getHeader().getErrMsg());
                    listAdapter.removeAll();
                    merchantType = "0";
                    currPage = 1;
                    bp_id = "";
                    bp_type = "";
                } else {
                    if (response.getBody() != null) {
                        // intoSerList is replaced by a fixed-size view over each response's array,
                        // so it holds only the rows of the latest response.
                        intoSerList = Arrays.asList(response.getBody().getRes().getContent());

                        // lastPage is read by onLoadMore, and the server's firstPage flag decides
                        // whether the list is replaced or appended.
                        lastPage = response.getBody().getRes().getLastPage();
                        boolean firstPage = response.getBody().getRes().getFirstPage();
                        if (firstPage) {
                            listAdapter.setList(intoSerList);
                        } else {
                            // lastMerchantType holds the merchantType of the last successful response. A later
                            // page of the same type is appended, and a different type replaces the
                            // list.
                            if (lastMerchantType.equals(merchantType)) {
                                listAdapter.addAll(intoSerList);

                            } else {
                                listAdapter.setList(intoSerList);
                            }

                        }
                        if (intoSerList != null && intoSerList.size() > 0) {
                            // Every successful non-empty load that replaces the list selects the
                            // first row programmatically; an appended page keeps the user's choice.
                            // That makes onItemClick set bp_id and bp_type from row 0 and clear the
                            // applied flag on the other rows.
                            if (firstPage || !lastMerchantType.equals(merchantType)) {
                                listView.performItemClick(null, 0, 0);
                            }
                            // A non-empty result shows the list and hides the no-connection view.
                            mSwipeLayout.setVisibility(View.VISIBLE);
                            noConnectRl.setVisibility(View.GONE);
                        } else {
                            // An empty result hides the list and shows the not-found icon and text
                            // in the shared tips view.
                            mSwipeLayout.setVisibility(View.GONE);
                            noConnectRl.setVisibility(View.VISIBLE);
                            tipsTv.setCompoundDrawables(null, notFoundDraw, null, null);
                            tipsTv.setText(getString(R.string.service_not_found));
                        }
                        // Update lastMerchantType only after the list has been set or appended, so the check
                        // above compares against the previous response's type.
                        lastMerchantType = merchantType;

                        // Overwritten by every successful response that has a body; saveData
                        // copies both into IntoInfo.
                        agentNo = response.getBody().getAgentNo();
                        parentNode = response.getBody().getParentNode();
                        LogUtils.d("merInfo.getBody().getParentNode()=" + response.getBody().getParentNode());
                    }
                }
            }

        });
    }

    /**
     * Posts the simpleInlet flag to the product URL. On success it stores body.pasmNo in psn,
     * switches regType to 1 and reloads the first page of all products. A missing key throws
     * JSONException, which is only printed, so no message is shown.
     */
    private void simpleRegister() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("simpleInlet", "simpleInlet");
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_mer_pro_url, params,new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));

            }

            @Override
            public void onResponse(String  response) {
                dismissProgressDialog();
                if (response != null) {
                    Log.d("simple", " simple: "+response);
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject header = object.getJSONObject("header");
                        if(header.getBoolean("succeed")){
                            JSONObject body = object.getJSONObject("body");
                            psn = body.getString("pasmNo");
                            regType = 1;
                            merchantType = "0";
                            currPage = 1;
                            getMerPro();
                        }else{
                            String errMsg = header.getString("errMsg");
                            showToast(errMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * 校验并保存进件信息
     * */
    private void saveData() {
        // Per-mode checks: mode 0 needs bp_id and ksn, and mode 1 needs psn; in mode 1 the bp_id
        // check below is the first one that applies.
        switch (regType) {
            case 0:
                if (TextUtils.isEmpty(bp_id)) {
                    showToast("请先获取并选择业务产品");
                    return;
                }
                if(TextUtils.isEmpty(ksn)) {
                    showToast("请先获取机具编号");
                    return;
                }
                break;
            case 1:
                if (TextUtils.isEmpty(psn)) {
                    showToast("请先扫码");
                    return;
                }
                break;
        }

        if (TextUtils.isEmpty(bp_id)) {
            showToast("请申请收款服务");
        } else {
            // The stored IntoInfo is reused when present, otherwise a new one is made; the field
            // is filled here but persisted only in getRequireItem after both later requests
            // succeed.
            info = SPUtils.getIntoInfo();
            if (info == null) {
                info = new IntoInfo();
            }
            switch (regType) {
                case 0:
                    // The first argument tells IntoInfo whether the value is a terminal serial (0)
                    // or a pasmNo (1).
                    info.setSnOrPasmNo(0, ksn);
                    break;
                case 1:
                    info.setSnOrPasmNo(1, psn);
                    break;
            }
            info.setMerchantType(bp_type);
            info.setBpId(bp_id);
            info.setAgentNo(agentNo);
            info.setParentNode(parentNode);
            // The progress dialog opened by reqAddress stays up through getRequireItem, whose
            // callbacks dismiss it.
            reqAddress();
        }
    }

    // 拍照模板
    private void getRequireItem() {

        // Requests the photo requirements for the current agent and product; the response decides
        // which lists step 2 receives.
        Map<String, String> params = ApiUtil.getParams();
        params.put("agentNo", agentNo);
        params.put("bpId", bp_id);
        OkHttpClientManager.postAsyn(ApiUtil.get_require_item, params,new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network error only closes the dialog and shows no message, leaving the user on
                // this screen.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String  response) {
                try {
                    LogUtils.d("response = "+response);
                    if(  response == null){
                        return;
                    }
                    JSONObject object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");

                    JSONObject body = object.getJSONObject("body");

                    if (header.getBoolean("succeed")) {

                        JSONArray ariArray = body.getJSONArray("ariList");
                        int length = ariArray.length();
                        // Any previously stored ariList is removed first, with its size passed to
                        // removeList. When the new array is empty, the old entries are still
                        // removed and nothing new is saved.
                        List<PhotoInfo.Body> tempAriList = SPUtils.getList("ariList");

                        if(tempAriList != null && tempAriList.size() >0){
                            SPUtils.removeList(tempAriList.size(),"ariList");
                        }
                        if(ariArray != null && ariArray.length() != 0){
                            TypeToken<List<PhotoInfo.Body>> ariTt = new TypeToken<List<PhotoInfo.Body>>() {
                            };
                            ariList = new Gson().fromJson(ariArray.toString(), ariTt.getType());
                            SPUtils.saveList("ariList", ariList);
                        }
                        JSONArray prayerArray = body.getJSONArray("prayerList");
                        mBundle = null;
                        if(prayerArray != null && prayerArray.length() != 0){
                            TypeToken<List<PhotoInfo.Body>> praTt = new TypeToken<List<PhotoInfo.Body>>() {
                            };
                            prayerList = new Gson().fromJson(prayerArray.toString(), praTt.getType());
                            Log.d("prayer", "prayerList1 --> " +prayerList.size());
                            // A new bundle is created only when prayerList is non-empty.
                            // Otherwise mBundle is null, and goActivity receives that.
                            mBundle = new Bundle();
                            mBundle.putSerializable("prayerList", (Serializable) prayerList);
                        }

                        // IntoInfo is saved only here, after the address and requirements requests
                        // both succeeded, and just before step 2 starts.
                        SPUtils.saveIntoInfo(info);
                        AllUtils.addActivity(IntoRegActivity2.this);
                        goActivity(IntoStep2Activity2.class, mBundle);
                    } else {
                        showToast(header.getString("errMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, server failure and JSONException alike, so the dialog
                // always closes once a response arrives; a null response returns earlier and
                // leaves it open.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取地址
     * */
    private void reqAddress(){
        showProgressDialog();
        // The address request sends only the base parameters.
        NetUtil.getInstance().getAddressHttp(ApiUtil.getParams(), new NetUtil.NetCallback<String>() {
            @Override
            public void onError(String error, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.address_get_error));
            }

            @Override
            public void onResponse(String response) {
                try {
                    NewCityinfo newCityinfo = new Gson().fromJson(response, NewCityinfo.class);
                    if(newCityinfo.getHeader().isSucceed()){
                        // The three address values are saved under these preference keys before
                        // getRequireItem is called, so they are stored before step 2 starts.
                        PreferenceUtils.saveParam("add_ci_ty", newCityinfo.getBody().getCity());
                        PreferenceUtils.saveParam("add_province", newCityinfo.getBody().getProvinces());
                        PreferenceUtils.saveParam("add_all" , newCityinfo.getBody().getAll());
                        getRequireItem();
                    }else{
                        dismissProgressDialog();
                        showToast(newCityinfo.getHeader().getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(getString(R.string.address_get_error));
                }

            }
        });
    }


    // 商户类型
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a type resets page and selection and reloads. An unmatched label leaves all
        // fields unchanged, but getMerPro still runs with the current values.
        String item = (String) parent.getAdapter().getItem(position);
        switch (item) {
            case "全部":
                merchantType = "0";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
            case "个体":
                merchantType = "1";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
            case "实体":
                merchantType = "2";
                currPage = 1;
                bp_id = "";
                bp_type = "";
                break;
        }
        // After a type change getMerPro replaces the list, and when the result is non-empty it
        // auto-clicks row 0, which sets bp_id and bp_type again.
        getMerPro();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public ABBaseAdapter getListAdapter() {
        // Supplies the list adapter to the base activity; onItemClick casts its items to
        // ServiceInfo.Body.Res.Content.
        return new IntoSerAdapter(this);
    }

    @Override
    public String getTitleString() {
        return mContext.getResources().getString(R.string.succeed_perfect);
    }

    /**
     * Pull-to-refresh does nothing here; only load-more fetches data.
     */
    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onLoadMore() {
        // On the last page only the loading indicator is finished; otherwise currPage goes up (for
        // example from 1 to 2, sending p=2) and checkoutRefreshIsOver runs right after the
        // asynchronous request starts, not when it returns.
        if (lastPage) {
            checkoutRefreshIsOver();
        } else {
            currPage++;
            getMerPro();
            checkoutRefreshIsOver();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the stored "intoInfo" entry before the base class is destroyed, matching the
        // removal in initView.
        SPUtils.removeHistory("intoInfo");
        super.onDestroy();
    }
}

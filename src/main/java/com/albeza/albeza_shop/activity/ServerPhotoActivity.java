/*
 * Lets a user re-supply the photos a server has flagged, then hands the updated list back to the
 * screen that started it. initView copies the item list from the launch bundle, sorts it into a
 * fixed order and binds it to the grid. Tapping an item with status "2" opens a capture screen
 * whose request code is the item's position, and onActivityResult writes the returned file path
 * back into that item. A face item's result first goes through two asynchronous server calls, a
 * switch check and then an upload, which either store the image or clear it and open a failure
 * screen. The confirm button returns the list, bank number and failure flag once every status "2"
 * item has a file path.
 */
package com.albeza.albeza_shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PhotoServerAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.view.ScrollGridView;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 照片提交
 */
public class ServerPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Sorted copy of the launch list; positions in it double as request codes for the capture
     * screens, so it must not be reordered while a capture is pending.
     */
    private List<ServerPhotoInfo.BodyBean.ItemPhotoBean> datas;

    private ScrollGridView scrollGridView;
    private Button btnConfirm;
    private PhotoServerAdapter adapter;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * Parallel to paiXu: the item whose id equals paiXu[i] gets defaultImage[i] as its example
     * picture, so both arrays must keep the same length and order.
     */
    private int[] defaultImage = {R.drawable.sfzzm,R.drawable.sfzfm,R.drawable.scsfz,R.drawable.yhkzm,R.drawable.yyzz,R.drawable.mtz,R.drawable.dnz,R.drawable.icon_auth_shoushi0};
    /**
     * Display order by item id; ids not listed here are dropped by setDataSort, and "16" being
     * last places the face item at the end of the list.
     */
    private String[] paiXu = {"9","10","8","11","12","13","14","16"};
    /**
     * Set only from an item-11 result when isCheck is true and isFailed is false; returned with
     * the list on confirm.
     */
    private String bankNo = "";
    private ServerPhotoInfo.BodyBean.ItemPhotoBean info;
    private String type = "";

    private CheckBox failedCb;
    private LinearLayout failedLayout;
    private boolean isCheck = false;
    /**
     * Mirrors the unchecked state of failedCb; forwarded to every capture screen and returned on
     * confirm.
     */
    private boolean isFailed = false;
    private String livenessResult = "";
    private boolean checkSuccess = false;
    /**
     * Position of the item awaiting a liveness verdict, or -1 when none is pending; the server
     * callbacks index datas with it.
     */
    private int livenessPosition = -1;
    private String livenessImagePath = "";
    private String autoChannel = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_photo;
    }

    @Override
    protected void initView() {
        // The cast assumes an ArrayList under "photo"; a missing entry makes the ArrayList
        // constructor throw here.
        datas = new ArrayList<>((ArrayList<ServerPhotoInfo.BodyBean.ItemPhotoBean>)bundle.getSerializable("photo"));
        autoChannel = bundle.getString("autoChannel", "");
        isFailed = bundle.getBoolean("isFailed",false);
        type = bundle.getString("tag");
        scrollGridView = (ScrollGridView) getViewById(R.id.sgv_into_photos);
        btnConfirm = (Button) getViewById(R.id.btn_into_next);
        failedCb = (CheckBox) getViewById(R.id.cb_scan_failed);
        failedLayout = (LinearLayout) getViewById(R.id.layout_scan_failed);
        adapter = new PhotoServerAdapter(mContext,type);
        scrollGridView.setAdapter(adapter);
        // Sorting must come before setList so the adapter and the request codes both see the final
        // positions.
        setDataSort();
        adapter.setList(datas);
        checkIsShowBtn();

    }

    @Override
    protected void eventOnClick(){
        scrollGridView.setOnItemClickListener(this);
        btnConfirm.setOnClickListener(this);
        // Only the last iteration's value survives: because paiXu puts "16" last, isCheck ends
        // true exactly when the sorted list holds a face item, e.g. ids 9, 11, 16 give true and 9,
        // 11 give false; an empty list leaves it false.
        for(ServerPhotoInfo.BodyBean.ItemPhotoBean bean:datas){
            isCheck =  "16".equals(bean.getMri_id());
        }

        failedCb.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_into_next:
                // Confirm only succeeds when checkTakePhoto finds no status "2" item still lacking
                // a file path; the list travels back as a Serializable extra.
                if (checkTakePhoto()){
                    Intent intent = new Intent();
                    intent.putExtra("photo",(Serializable)datas);
                    intent.putExtra("bankNo",bankNo);
                    intent.putExtra("isFailed",isFailed);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    if ("fail".equals(type)){
                        showToast(getString(R.string.server_no_update));
                    }else {
                        showToast(getString(R.string.server_no_write));
                    }

                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only items with status "2" open a capture screen; taps on other items do nothing.
        if ("2".equals(datas.get(position).getStatus())){
            Bundle bundle = new Bundle();
            String filepath = datas.get(position).getFilaPath();
            if (!TextUtils.isEmpty(filepath)) {
                bundle.putString("filePath", filepath);
            }
            // After setDataSort every id comes from paiXu, so each one parses, e.g. "11" gives 11.
            bundle.putInt("itemId", Integer.parseInt(datas.get(position).getMri_id()));
            bundle.putString("itemName", datas.get(position).getItem_name());
            bundle.putString("photo", datas.get(position).getPhoto());
            bundle.putString("remark",datas.get(position).getRemark());
            bundle.putBoolean("isCheck",isCheck);
            bundle.putBoolean("isFailed",isFailed);
            if ("16".equals(datas.get(position).getMri_id())) { // 人脸识别操作
                bundle.putString("tag", autoChannel);
                // The request code is the grid position, which onActivityResult uses to find the
                // item again.
                goActivityForResult(HumanVerActivity.class, bundle, position);
            } else {
                goActivityForResult(ChooseImageActivity.class, bundle, position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave every item unchanged.
        if (resultCode == RESULT_OK && data != null){
            livenessResult = data.getStringExtra("livenessfilePath");
            // getStringExtra yields null when the extra is absent and isEmpty treats null as
            // empty, so any result without a liveness file takes this branch and stores that null
            // or empty value on the item.
            if (TextUtils.isEmpty(livenessResult)) { // 非活体检测
                info = datas.get(requestCode);
                info.setLivenessResult(livenessResult);
                info.setFilaPath(data.getStringExtra("filePath"));

                adapter.notifyDataSetChanged();
                // bankNo is taken only from item 11's result, and only when isCheck is true and
                // the failure box is still checked.
                if (data.getIntExtra("itemId",0)==11&&isCheck && !isFailed){
                    bankNo = data.getStringExtra("bankNo");
                }
            } else {  // 活体检测
                // Position and path are kept in fields because the item is updated later, inside
                // the server callbacks.
                livenessPosition = requestCode;
                livenessImagePath = data.getStringExtra("filePath");
                setCancelable(false);// 设置dialog 点击其他区域回退无效
                showProgressDialog();
                // Starts the two-step check; the progress dialog stays up until one of the
                // callbacks dismisses it.
                reqCheckActivitySwitch();

            }
        }

    }


    /**
     * Builds a new list by scanning paiXu in order and, for each id, appending every item with
     * that id and stamping its example picture. Example: ids 13, 9, 99 become 9 then 13, with
     * defaultImage[0] and defaultImage[5]; 99 is dropped, and duplicate ids are all kept. An item
     * with a null id throws in equals.
     */
    private void setDataSort(){
        List<ServerPhotoInfo.BodyBean.ItemPhotoBean> tempDatas = new ArrayList<>();
        int totalSize = paiXu.length;
        int dataSize = datas.size();
        for(int i=0;i<totalSize;i++){
            for (int j=0;j<dataSize;j++){
                if(datas.get(j).getMri_id().equals(paiXu[i])){
                    datas.get(j).setExample_photo(defaultImage[i]);
                    tempDatas.add(datas.get(j));
                }
            }
        }
        // This empties this screen's copy of the intent's list, never the list in the intent
        // bundle, before the field is pointed at the sorted copy.
        datas.clear();
        datas = tempDatas;
    }

    /**
     * Starts disabled; the first status "2" item enables the button, swaps its background, shows
     * and checks the failure box, then ends the loop. Items before it hide the box, so it ends
     * visible if any item has status "2" and hidden otherwise; an empty list leaves its visibility
     * as laid out.
     */
    private void checkIsShowBtn(){
        btnConfirm.setEnabled(false);
        if ("fail".equals(type)){
            btnConfirm.setText("提交修改");
        }else {
            btnConfirm.setText("提交修改");
        }
        if (datas!=null){
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean:datas){
                if ("2".equals(bean.getStatus())){
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.next_btn_bg_select);
                    failedLayout.setVisibility(View.VISIBLE);
                    // Checking the box runs onCheckedChanged only if the listener is already
                    // attached; if so, a checked box keeps isFailed false and shows no dialog.
                    failedCb.setChecked(true);
                    break;
                }else {
                    failedLayout.setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * Returns false at the first status "2" item without a file path and true otherwise; an empty
     * list yields true and a null list false. Items cleared by a failed liveness check have an
     * empty path and so block confirm again.
     */
    private boolean checkTakePhoto(){
        boolean result = false;
        if (datas!=null){
            for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean:datas){
                if ("2".equals(bean.getStatus()) && TextUtils.isEmpty(bean.getFilaPath())){
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Collects every non-null path in list order, including empty strings left by a failed
     * liveness check; it reuses the shared info field as its loop variable.
     */
    private List<String> getFilesPath(){
        List<String> filePaths = new ArrayList<>();
        for(int i=0;i<datas.size();i++){
            info = datas.get(i);
            if (info.getFilaPath() != null) {
                filePaths.add(info.getFilaPath());
            }
        }
        return filePaths;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking sets isFailed and opens the notice dialog; checking again only clears the
            // flag.
            isFailed = !isChecked;
            if (isFailed){
                dialogMerAppShow();
            }
    }

    /**
     * Builds a fixed-size notice at 80% of the display width and 40% of its height, e.g. 864 by
     * 768 on a 1080 by 1920 display. Back presses and outside taps do not close it; only its
     * confirm button dismisses it.
     */
    private void dialogMerAppShow() {
        builder = new AlertDialog.Builder(mContext,R.style.AlertDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.into_photo_dialog, null);
        Button btn_sure = (Button) view.findViewById(R.id.btn_screen_confirm);
        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (width * 0.8); // 宽度
        lp.height = (int) (height*0.4); // 高度
        dialogWindow.setAttributes(lp);// 设置生效
        dialog.setCancelable(false);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 人脸识别开关检查
     */
    private void reqCheckActivitySwitch() {
        // Asks whether activity "018" is switched on for this merchant. A "1" switch moves on to
        // the upload with the progress dialog still shown; any other value, including a missing
        // key, stores the image without upload. A failed header or unparsable body counts as a
        // rejection, and a transport error as a timeout.
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("activityNo", "018");
        OkHttpClientManager.postAsyn(ApiUtil.checkActivitySwitch_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                timeOutLivenessAction();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject json = new JSONObject(response);
                        JSONObject body = json.getJSONObject("body");
                        String strSwitch = null;
                        if (body.has("switch")) {
                            strSwitch = body.getString("switch");
                        }
                        if (TextUtils.equals("1", strSwitch)) { // 开关开启，进行活体检测
                            reqHackHttp();
                        } else { // 如果当前网点没有上线人脸识别功能
                            // With the switch off, the pending image is stored exactly as if the
                            // upload had passed.
                            dismissProgressDialog();
                            checkSuccess = true;
                            info = datas.get(livenessPosition);
                            info.setLivenessResult(livenessResult);
                            info.setFilaPath(livenessImagePath);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        dismissProgressDialog();
                        failLivenessAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    failLivenessAction();
                }
            }
        }, ApiUtil.checkActivitySwitch_url);
    }

    /**
     * 网络请求开始活体检测
     */
    private void reqHackHttp() {
        // Uploads the liveness file under the key "livenessResult" along with the phone number and
        // channel. The call path from onActivityResult only arrives here with a non-empty
        // livenessResult, so the single file slot is filled on that path.
        Map<String, String> params = ApiUtil.getParams();
        params.put("mobilephone", UserData.getUserDataInSP().getPhone());
        params.put("autoMbpChannel", autoChannel);
        File[] files = new File[1];
        String[] keys = new String[1];
        if (!TextUtils.isEmpty(livenessResult)) {
            files[0] = new File(livenessResult);
            keys[0] = "livenessResult";
        }

        try {
            OkHttpClientManager.postAsyn(ApiUtil.hack_url, files, keys,  params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    timeOutLivenessAction();
                }

                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed up front, so each branch below only has to update
                    // the item or open the failure screen.
                    dismissProgressDialog();
                    try {
                        Gson gson = new Gson();
                        JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                        if (jsonHeader.getHeader().getSucceed()) {
                            JSONObject json = new JSONObject(response);
                            JSONObject body = json.getJSONObject("body");
                            String hackFlag = null;
                            // Only a "hackFalg" value of "1" accepts the image; a missing key
                            // leaves hackFlag null, which counts as a failure.
                            if (body.has("hackFalg")) {
                                hackFlag = body.getString("hackFalg");
                            }
                            if (TextUtils.equals("1", hackFlag)) {
                                checkSuccess = true;
                                info = datas.get(livenessPosition);
                                info.setLivenessResult(livenessResult);
                                info.setFilaPath(livenessImagePath);
                                adapter.notifyDataSetChanged();
                            } else {
                                // 活体识别失败
                                failLivenessAction();
                            }
                        } else {
                            failLivenessAction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d(getString(R.string.exception_getdata));
                        failLivenessAction();
                    }
                }
            }, ApiUtil.hack_url);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(getString(R.string.exception_getdata));
            dismissProgressDialog();
            failLivenessAction();
        }
    }

    /**
     * Used for transport errors: clears the pending item's image so checkTakePhoto blocks confirm
     * again, resets the pending position, and opens the failure screen with tag "1". It replaces
     * the inherited bundle field that initView read from.
     */
    private void timeOutLivenessAction() {
        checkSuccess = false;
        info = datas.get(livenessPosition);
        info.setLivenessResult("");
        info.setFilaPath("");
        adapter.notifyDataSetChanged();
        livenessPosition = -1;
        livenessImagePath = "";
        bundle = new Bundle();
        bundle.putString("tag","1");
        goActivity(IntoLivenessFailActivity.class,bundle);
    }

    /**
     * Same reset as timeOutLivenessAction, but tag "0" marks a rejected or unreadable result
     * rather than a network error.
     */
    private void failLivenessAction() {
        checkSuccess = false;
        info = datas.get(livenessPosition);
        info.setLivenessResult("");
        info.setFilaPath("");
        adapter.notifyDataSetChanged();
        livenessPosition = -1;
        livenessImagePath = "";
        bundle = new Bundle();
        bundle.putString("tag","0");
        goActivity(IntoLivenessFailActivity.class,bundle);
    }
}

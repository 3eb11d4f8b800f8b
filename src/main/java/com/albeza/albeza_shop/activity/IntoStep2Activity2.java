/*
 * Second merchant onboarding step: collects the merchant, legal person, ID number, settlement
 * card, branch, industry, area and address, plus a list of required photos. The photo list joins
 * saved document photos with business-site photos passed in the bundle, and each row's position
 * doubles as its request code. Branch lookup needs a card check first, which supplies the bank
 * name. Submission runs checkInput, then checkBaseInfo on the server, then a multipart
 * saveIntoInfo, and on success it stores the new merchant number and opens the commit-success
 * page.
 */
package com.albeza.albeza_shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.adapter.PhotoAdapter;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.IntoInfo;
import com.albeza.albeza_shop.model.PhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.SPUtils;
import com.albeza.albeza_shop.view.ScrollGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 进件第二步：基本信息、结算卡、经营地区和照片，提交后进入提交成功页
 */
public class IntoStep2Activity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept apart from the photo request codes, which are list positions starting at 0.
     */
    private static final int REQUEST_CITY = 200;

    private EditText edtMerName, edtLawyer, edtIdCard, edtBankNo, edtAddress;
    private TextView tvBankName, tvBranch, tvMcc, tvCity;
    private PhotoAdapter photoAdapter;
    private List<PhotoInfo.Body> photoList = new ArrayList<>();
    private IntoInfo info;
    /**
     * bankName is filled by checkBankCard, while cnapsCode and mcc are filled only by picking from
     * the dialogs. checkInput treats an empty cnapsCode or mcc as not chosen, so typing in the
     * views alone does not pass.
     */
    private String bankName = "", cnapsCode = "", mcc = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_into_step2;
    }

    @Override
    protected void initView() {
        edtMerName = getViewById(R.id.edt_mer_name);
        edtLawyer = getViewById(R.id.edt_lawyer);
        edtIdCard = getViewById(R.id.edt_id_card);
        edtBankNo = getViewById(R.id.edt_bank_no);
        edtAddress = getViewById(R.id.edt_address);
        tvBankName = getViewById(R.id.tv_bank_name);
        tvBranch = getViewById(R.id.tv_branch);
        tvMcc = getViewById(R.id.tv_mcc);
        tvCity = getViewById(R.id.tv_city);
        info = SPUtils.getIntoInfo();
        // ariList: 证件与银行卡照片；prayerList: 经营场所照片
        List<PhotoInfo.Body> ariList = SPUtils.getList("ariList");
        // Document photos come first and site photos follow, so positions and upload order follow
        // that order.
        photoList.addAll(ariList);
        // Site photos are optional; without them only the saved document photos are required.
        if (bundle != null && bundle.getSerializable("prayerList") != null) {
            photoList.addAll((List<PhotoInfo.Body>) bundle.getSerializable("prayerList"));
        }
        ScrollGridView photoGrid = getViewById(R.id.sgv_photos);
        photoAdapter = new PhotoAdapter(mContext);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(this);
        photoAdapter.setList(photoList);
    }

    @Override
    protected void eventOnClick() {
        tvBranch.setOnClickListener(this);
        tvMcc.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        setViewOnclickListener(R.id.btn_commit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_branch:
                checkBankCard();
                break;
            case R.id.tv_mcc:
                getMcc();
                break;
            case R.id.tv_city:
                startActivityForResult(new Intent(mContext, CityScreenAct.class), REQUEST_CITY);
                break;
            case R.id.btn_commit:
                if (checkInput()) {
                    checkBaseInfo();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle extras = new Bundle();
        PhotoInfo.Body body = photoList.get(position);
        if (!TextUtils.isEmpty(body.getFilaPath())) {
            extras.putString("filePath", body.getFilaPath());
        }
        extras.putInt("itemId", body.getItem_id());
        // The row position is the request code, so onActivityResult can update that same row.
        goActivityForResult(ChooseImageActivity.class, extras, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing result leaves the row and the fields unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CITY) {
            tvCity.setText(data.getStringExtra("tag"));
        } else if (requestCode < photoList.size()) {
            photoList.get(requestCode).setFilaPath(data.getStringExtra("filePath"));
            photoAdapter.notifyDataSetChanged();
            // 银行卡照片带回的卡号填入结算卡号
            String bankNo = data.getStringExtra("bankNo");
            // The card number read from a photo is filled in only when the field is empty, so a
            // number already typed is not overwritten.
            if (!TextUtils.isEmpty(bankNo) && TextUtils.isEmpty(edtBankNo.getText())) {
                edtBankNo.setText(bankNo);
            }
        }
    }

    private String text(TextView tv) {
        return tv.getText().toString().trim();
    }

    /**
     * Checks run in screen order and stop at the first failure with its own toast. Every photo row
     * must have a path before it returns true.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(text(edtMerName))) {
            showToast("请输入商户名称");
        } else if (TextUtils.isEmpty(text(edtLawyer))) {
            showToast("请输入法人姓名");
        } else if (CardTools.getInstance().checkCard(text(edtIdCard))) {
            showToast("请输入正确身份证号");
        } else if (TextUtils.isEmpty(cnapsCode)) {
            showToast("请选择开户支行");
        } else if (TextUtils.isEmpty(mcc)) {
            showToast("请选择经营行业");
        } else if (TextUtils.isEmpty(text(tvCity))) {
            showToast("请选择经营地区");
        } else if (TextUtils.isEmpty(text(edtAddress))) {
            showToast("请输入详细地址");
        } else {
            for (PhotoInfo.Body body : photoList) {
                if (TextUtils.isEmpty(body.getFilaPath())) {
                    showToast(getString(R.string.server_no_write));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 校验结算卡并取开户行，再按开户行和地区查询支行
     */
    private void checkBankCard() {
        String bankNo = text(edtBankNo);
        if (TextUtils.isEmpty(bankNo)) {
            showToast("请输入结算卡号");
            return;
        }
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("accountNo", bankNo);
        OkHttpClientManager.postAsyn(ApiUtil.check_bank_card, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                // Stores the bank name returned for this card, then goes straight to the branch
                // list.
                bankName = response.getJSONObject("body").getString("bankName");
                tvBankName.setText(bankName);
                getBranch();
            }
        });
    }

    private void getBranch() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("bankName", bankName);
        // The city text is read when this runs, so the branch query uses whatever area is chosen
        // at that moment, or an empty string.
        params.put("city", text(tvCity));
        OkHttpClientManager.postAsyn(ApiUtil.get_branch, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                final JSONArray array = response.getJSONArray("body");
                // The names are built in array order, so the picked index also indexes the JSON
                // array for the code.
                String[] names = new String[array.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = array.getJSONObject(i).getString("bank_name");
                }
                new AlertDialog.Builder(mContext).setTitle("选择开户支行").setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            tvBranch.setText(array.getJSONObject(which).getString("bank_name"));
                            // Only a pick sets cnapsCode; dismissing the dialog leaves the earlier
                            // choice or the empty string.
                            cnapsCode = array.getJSONObject(which).getString("cnaps_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        });
    }

    private void getMcc() {
        showProgressDialog();
        OkHttpClientManager.postAsyn(ApiUtil.get_mcc, ApiUtil.getParams(), new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) throws JSONException {
                final JSONArray array = response.getJSONArray("body");
                String[] names = new String[array.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = array.getJSONObject(i).getString("mcc_name");
                }
                new AlertDialog.Builder(mContext).setTitle("选择经营行业").setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            tvMcc.setText(array.getJSONObject(which).getString("mcc_name"));
                            // The shown name and the submitted mcc code come from the same array
                            // entry.
                            mcc = array.getJSONObject(which).getString("mcc");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        });
    }

    private void checkBaseInfo() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantName", text(edtMerName));
        params.put("lawyer", text(edtLawyer));
        params.put("id_card_no", text(edtIdCard));
        OkHttpClientManager.postAsyn(ApiUtil.check_base_info, params, new ApiCallback() {
            @Override
            protected void onSucceed(JSONObject response) {
                saveIntoInfo();
            }
        });
    }

    /**
     * 资料与全部照片一并提交，照片字段名为 photo+item_id
     */
    private void saveIntoInfo() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantName", text(edtMerName));
        params.put("lawyer", text(edtLawyer));
        params.put("id_card_no", text(edtIdCard));
        params.put("accountNo", text(edtBankNo));
        params.put("bankName", bankName);
        params.put("branchName", text(tvBranch));
        params.put("cnapsCode", cnapsCode);
        params.put("mcc", mcc);
        // The city and the detail are joined with a hyphen; for example, city "A" and detail
        // "No.1" give "A-No.1".
        params.put("address", text(tvCity) + "-" + text(edtAddress));
        // Without saved step-one info, the device and agent fields are left out of the request.
        if (info != null) {
            params.put("sn", info.getSn());
            params.put("pasmNo", info.getPasmNo());
            params.put("merchantType", info.getMerchantType());
            params.put("bpId", info.getBpId());
            params.put("agentNo", info.getAgentNo());
            params.put("parentNode", info.getParentNode());
        }
        File[] files = new File[photoList.size()];
        String[] keys = new String[photoList.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(photoList.get(i).getFilaPath());
            // Each file's form key is "photo" followed by its item id; for example, item id 3
            // gives "photo3".
            keys[i] = "photo" + photoList.get(i).getItem_id();
        }
        try {
            OkHttpClientManager.postAsyn(ApiUtil.save_into_info, files, keys, params, new ApiCallback() {
                @Override
                protected void onSucceed(JSONObject response) throws JSONException {
                    JSONObject merInfo = response.getJSONObject("body");
                    UserData userData = UserData.getUserDataInSP();
                    userData.setMerchantNo(merInfo.getString("merchantNo"));
                    userData.setMerStatus(merInfo.getString("status"));
                    userData.setMerchantName(text(edtMerName));
                    userData.saveUserInfo();
                    // Registers this screen with AllUtils before leaving, and it is not finished
                    // here.
                    AllUtils.addActivity(IntoStep2Activity2.this);
                    goActivity(IntoCommitActivity.class);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // When the upload cannot be sent, the progress dialog is closed and the user is told
            // it failed.
            dismissProgressDialog();
            showToast(getString(R.string.server_no_update));
        }
    }
}

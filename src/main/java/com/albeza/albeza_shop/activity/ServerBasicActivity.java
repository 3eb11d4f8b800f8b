/*
 * Shows the merchant's basic data from the bundle's "merinfo" and lets the id-card number be
 * corrected when the review item with Mri_id "6" has status "2". The button reads the typed number
 * into idCardNo, and checkUpdate validates it against that item. If the item needs a server check,
 * reqCheckIDCard posts the number and, on success, runs checkUpdate again so it writes the number
 * into the item. The review list is changed in place and returned under "merinfo" with RESULT_OK.
 * idCardNo, isIdNo and isNeedCheckIDCard carry state between these calls, so their order matters.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerBasicActivity extends BaseActivity implements View.OnClickListener {
    EditText edtxt_merName;
    EditText edtxt_name;
    EditText edtxt_idCard;
    EditText edtxt_ksn;
    Button btnConfirm;
    /**
     * Read only for display; changes go into datasAccount, not here.
     */
    private ServerPhotoInfo.BodyBean.MerInfoBean datas;
    /**
     * The review items from the "account" entry; checkUpdate edits them in place, and the same
     * list is sent back to the caller.
     */
    private List<ServerPhotoInfo.BodyBean.ItemPrayerBean> datasAccount;
    private String type;
    /**
     * Set only from the server's reply; while false, checkUpdate accepts a number but does not
     * write it into the item.
     */
    private boolean isIdNo = false;// 身份证验证
    /**
     * Becomes true in checkUpdate for item "6" with status "2" and is never reset here.
     */
    private boolean isNeedCheckIDCard  = false;//是否需要验证身份证
    private String idCardNo = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_basic;
    }

    @Override
    protected void initView() {
        edtxt_merName = getViewById(R.id.tv_shmc);
        edtxt_name = getViewById(R.id.tv_name);
        edtxt_idCard = getViewById(R.id.tv_certid);
        edtxt_ksn = getViewById(R.id.tv_ksn);
        btnConfirm = getViewById(R.id.btn_next);
        datas = (ServerPhotoInfo.BodyBean.MerInfoBean) bundle.getSerializable("merinfo");
        datasAccount = (ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean>) bundle.getSerializable("account");
        type = bundle.getString("tag");
        edtxt_merName.setText(datas.getMerchant_name());
        edtxt_name.setText(datas.getLawyer());
        edtxt_ksn.setText(datas.getSn());
        // The button stays disabled unless some item "6" has status "2".
        btnConfirm.setEnabled(false);
        if ("fail".equals(type)){
            btnConfirm.setText("提交修改");
        }else{
            btnConfirm.setText("提交");
        }
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean aDatasAccount : datasAccount) {
            // For item "6", status "2" makes the field editable in red and enables the button; any
            // other status only fills the masked number and leaves the field's enabled state as
            // the layout sets it.
            if ("6".equals(aDatasAccount.getMri_id())) {
                if ("2".equals(aDatasAccount.getStatus())) {
                    edtxt_idCard.setTextColor(getResources().getColor(R.color.red));
                    edtxt_idCard.setEnabled(true);
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.next_btn_bg_select);
                    // The field shows the stored number masked; the button takes the typed number
                    // from the field into idCardNo for the checks and the request.
                    idCardNo = datas.getId_card_no();
                    edtxt_idCard.setText(CardTools.hideIdCardNumWithStar(idCardNo));
                } else {
                    idCardNo = datas.getId_card_no();
                    edtxt_idCard.setText(CardTools.hideIdCardNumWithStar(idCardNo));
                }
            }
        }
    }

    @Override
    protected void eventOnClick() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The trimmed field text replaces idCardNo on each click, so an unedited field
                // gives the masked text, not the stored number.
                idCardNo = edtxt_idCard.getText().toString().trim();
                if(checkUpdate()){
                    // isNeedCheckIDCard is only set inside checkUpdate, so that check has to run
                    // first.
                    if(isNeedCheckIDCard){
                        reqCheckIDCard();
                    }else{
                        // No item needs a server check, so the list goes back unchanged right
                        // away.
                        Intent intent = new Intent();
                        intent.putExtra("merinfo", (Serializable) datasAccount);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
                break;
        }
    }

    /**
     * 判断数据是否更改
     */
    private boolean checkUpdate() {
        // Returns false and stops at the first rejected case. A true result from checkCard is
        // treated as an invalid number. An item not yet updated is also rejected when the typed
        // text equals its stored content. Example: the first click has isIdNo false, so a valid
        // new number passes without being written, and isNeedCheckIDCard becomes true; after the
        // server accepts it, the second call writes the content and sets isUpdate.
        boolean ret = true;
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean aDatasAccount : datasAccount) {
            if ("6".equals(aDatasAccount.getMri_id())) {
                //判断值是否更新过
                if ("2".equals(aDatasAccount.getStatus())) {
                    isNeedCheckIDCard = true;
                    if(aDatasAccount.isUpdate()){
                        if(CardTools.getInstance().checkCard(idCardNo)){
                            ret = false;
                            showToast("请输入正确身份证号");
                            break;
                        }else{
                            if(isIdNo){
                                aDatasAccount.setContent(idCardNo);
                                aDatasAccount.setIsUpdate(true);
                            }
                        }
                    }else{
                        if (aDatasAccount.getContent().equals(idCardNo)) {
                            ret = false;
                            if ("fail".equals(type)){
                                showToast("请修改身份证号码");
                            }else{
                                showToast("请输入身份证号码");
                            }
                            break;
                        }else{
                            if(CardTools.getInstance().checkCard(idCardNo)){
                                ret = false;
                                showToast("请输入正确身份证号");
                                break;
                            }else{
                                if(isIdNo){
                                    aDatasAccount.setContent(idCardNo);
                                    aDatasAccount.setIsUpdate(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    //验证身份证号码接口
    private void reqCheckIDCard(){
        // Builds on ApiUtil.getParams() and adds only "id_card_no"; the progress dialog is
        // dismissed on every reply path, including a network error.
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("id_card_no", idCardNo);
        OkHttpClientManager.postAsyn(ApiUtil.check_id_no, params, new OkHttpClientManager.ResultCallback<JsonHeader>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(JsonHeader response) {
                dismissProgressDialog();
                // A null response just closes the dialog and leaves the screen as it is.
                if (response != null) {
                    // Stores the server verdict so that the checkUpdate call below writes the
                    // number.
                    isIdNo = response.getHeader().getSucceed();
                    Log.d("step2", " 身份证验证: " + response.getHeader().getSucceed());
                    if (isIdNo) {
                        //验证通过
                        checkUpdate();
                        Intent intent = new Intent();
                        intent.putExtra("merinfo", (Serializable) datasAccount);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A rejected number shows the server's own error text, and the screen
                        // stays open for another try.
                        showToast(response.getHeader().getErrMsg());
                    }
                }
            }
        },ApiUtil.check_id_no);
    }

}

/*
 * Shows one insurance policy from the serialized body bean placed under "ZJX_DETAIL_KEY_FLAG" by
 * RecordDetailActivity. initView fills the text views from that bean. Two links open
 * WebViewActivity on the explanation URL with suffix "1" or "0". Tapping the phone number opens a
 * confirm dialog, which either places a call or sends the user to this app's settings when the
 * CALL_PHONE permission is missing.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.NewCusDialog;
import com.albeza.albeza_shop.model.ZjxTransOrderDetailRsBean;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.shop_library.view.TitleBar;

public class RecordInsuranceDetailActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;

    private TextView tv_desc_value;
    private TextView tv_insurance_no_value;//保险单号
    private TextView tv_insurance_status_value; //保险状态
    private TextView tv_insurance_war_value; //保单防伪号
    private TextView tv_insurance_pre_value;
    private TextView tv_bd_status_value;
    private TextView tv_insurance_appointtime_value;
    private TextView tv_insurance_startime_value;
    private TextView tv_insurance_endtime_value;
    private TextView tv_insurance_time;
    private TextView tv_insurance_time_value;

    private TextView tv_toabout;//关于
    private TextView tv_insurance_telephone;//客服电话
    private TextView tv_insurance_clause;//保险条款
    private TextView tv_claim_process;//理赔流程

    private TextView tv_order_account_value;

    private ZjxTransOrderDetailRsBean mZjxTransOrderDetailRsBean;
    private ZjxTransOrderDetailRsBean.BodyBean mBodyBean;

    /**
     * Holds the label from the most recent GetBdTypeMsg call.
     */
    private String BdType_msg = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_insurance;
    }

    @Override
    protected void initView() {
        titleBar = getViewById(R.id.title_bar);
        tv_desc_value = getViewById(R.id.tv_desc_value);
        tv_insurance_no_value = getViewById(R.id.tv_insurance_no_value);
        tv_insurance_status_value = getViewById(R.id.tv_insurance_status_value);
        tv_insurance_war_value = getViewById(R.id.tv_insurance_war_value);
        tv_insurance_pre_value = getViewById(R.id.tv_insurance_pre_value);
        tv_bd_status_value = getViewById(R.id.tv_bd_status_value);
        tv_insurance_appointtime_value = getViewById(R.id.tv_insurance_appointtime_value);
        tv_insurance_startime_value = getViewById(R.id.tv_insurance_startime_value);
        tv_insurance_endtime_value = getViewById(R.id.tv_insurance_endtime_value);
        tv_insurance_time = getViewById(R.id.tv_insurance_time);
        tv_insurance_time_value = getViewById(R.id.tv_insurance_time_value);
        tv_toabout = getViewById(R.id.tv_toabout);
        tv_insurance_telephone = getViewById(R.id.tv_insurance_telephone);
        tv_insurance_clause = getViewById(R.id.tv_insurance_clause);
        tv_claim_process = getViewById(R.id.tv_claim_process);
        tv_order_account_value = getViewById(R.id.tv_order_account_value);

        // If the bean is absent, setData is skipped and the views keep their layout text.
        mBodyBean = (ZjxTransOrderDetailRsBean.BodyBean) bundle.getSerializable("ZJX_DETAIL_KEY_FLAG");
        titleBar.setTitleText("保单详情");

        SpannableStringBuilder style=new SpannableStringBuilder("由前海财险承担，查看《保险条款》");
        // Indices 0 to 10 color the leading ten characters gray, and 10 to 16 color the final six
        // (the bracketed clause title) blue. The indices are tied to this exact sixteen-character
        // text, so editing the text means recomputing them.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")), 0,10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#56B9F0")), 10,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        tv_toabout.setText(style);

        if(mBodyBean != null) {
            setData(mBodyBean);
        }

    }

    @Override
    protected void eventOnClick() {
        tv_insurance_clause.setOnClickListener(this);
        tv_claim_process.setOnClickListener(this);
        tv_insurance_telephone.setOnClickListener(this);
    }

    private void setData(ZjxTransOrderDetailRsBean.BodyBean mBodyBean) {
        // Concatenating with "" turns each getter result into a String before setText.
        tv_desc_value.setText(""+mBodyBean.getProName());//描述
        tv_insurance_no_value.setText(""+mBodyBean.getBx_order_no());//保险单号
        tv_insurance_status_value.setText(GetBdTypeMsg(mBodyBean.getBx_type()));//保险状态
        tv_insurance_war_value.setText(""+mBodyBean.getThird_order_no());//保单防伪号
        tv_insurance_pre_value.setText(""+mBodyBean.getN_fee());//交易保费
        // The policy status view is always cleared, and the claim window text is fixed rather than
        // taken from the bean.
        tv_bd_status_value.setText("");//保单状态
        tv_insurance_appointtime_value.setText("24小时内");//赔付申请时效
        tv_insurance_startime_value.setText(""+mBodyBean.getT_begin_time());//生效时间
        tv_insurance_endtime_value.setText(""+mBodyBean.getT_end_time());//止保时间
        tv_insurance_time_value.setText(""+mBodyBean.getCreate_time());//投保时间
        // The number gets a leading space here; onClick trims it off before use.
        tv_insurance_telephone.setText(" "+mBodyBean.getPhone());//客服电话
        tv_order_account_value.setText(""+mBodyBean.getN_prm());//保险账号

    }


    /**
     * Same code-to-label mapping as RecordDetailActivity: a single space for null or unknown
     * codes.
     */
    private String GetBdTypeMsg(String bdType) {

        if ("SUCCESS".equals(bdType)) {
            BdType_msg = "投保成功";
        } else if ("FAILED".equals(bdType)) {
            BdType_msg = "投保失败";
        } else if ("INIT".equals(bdType)) {
            BdType_msg = "初始化";
        } else if ("OVERLIMIT".equals(bdType)) {
            BdType_msg = "已退保";
        } else {
            BdType_msg = " ";
        }
        return BdType_msg;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_insurance_clause:
                Bundle clauseBundle = new Bundle();
                clauseBundle.putString("title","保险条款");
                // Terms and claim process share one base URL and differ only in the appended "1"
                // or "0".
                clauseBundle.putString("url", ApiUtil.get_zjxExplanation+"1");
                goActivity(WebViewActivity.class,clauseBundle);
                break;
            case R.id.tv_claim_process:
                Bundle processBundle = new Bundle();
                processBundle.putString("title","理赔流程");
                processBundle.putString("url",ApiUtil.get_zjxExplanation+"0");
                goActivity(WebViewActivity.class,processBundle);
                break;
            case R.id.tv_insurance_telephone:
                // Trimming drops the leading space added in setData, and dashes are stripped so
                // only the digits reach the dialog. An empty number opens nothing.
                if(!TextUtils.isEmpty(tv_insurance_telephone.getText().toString().trim())) {
                    showHelpDialog(tv_insurance_telephone.getText().toString().trim().replace("-", ""));
                }

                break;
        }

    }

    /**
     * 显示拔打电话
     */
    private void showHelpDialog(final String information) {
        // The dialog title shows the number, and the content area is hidden.
        final NewCusDialog mNewCusDialog = new NewCusDialog(mContext);
        mNewCusDialog.getTitle().setText(information);
        mNewCusDialog.getContent().setVisibility(View.GONE);
        mNewCusDialog.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked at confirm time. Without it, the app shows a toast and
                // opens the app-details settings screen for a fixed package id, and no call is
                // made. With it, ACTION_CALL dials a tel: URI. Either way the dialog is dismissed.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    //权限有没有申请到
                    showToast("请先设置拨打电话权限");
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "com.albeza.albeza_shop_ypos", null));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + information));
                    mContext.startActivity(intent);
                }
                mNewCusDialog.dismiss();

            }
        });
        mNewCusDialog.show();
    }



}

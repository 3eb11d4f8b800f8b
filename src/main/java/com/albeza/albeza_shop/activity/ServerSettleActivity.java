/*
 * Shows a merchant's settlement-account items and lets three sub-screens edit photos, basic info
 * and business info before one combined submission. initView draws the account list from the
 * bundle, then chains two requests. The server-detail request fills photos, management and
 * merInfo; after it, the face-check channel request fills autoChannel and closes the progress
 * dialog. Each sub-screen receives the relevant list and returns an edited one through
 * onActivityResult, which replaces the field. commit gathers only items flagged as updated, plus
 * newly picked photo files, posts them as one multipart request, and picks the endpoint from the
 * caller's tag.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.ServerPhotoInfo;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.CardTools;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 结算卡及服务门店信息：照片(103)、基本信息(104)、经营信息(105)逐项修改后一并提交审核
 */
public class ServerSettleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows drawn by showAccount and scanned by commit for an updated id-card number. The list is
     * initialised from the bundle, so the screen requires an account extra.
     */
    private ArrayList<ServerPhotoInfo.BodyBean.ItemPrayerBean> account;
    /**
     * Null until the detail request succeeds; onClick uses this null to refuse opening any
     * sub-screen before the data has loaded.
     */
    private ArrayList<ServerPhotoInfo.BodyBean.ItemPhotoBean> photos;
    private ArrayList<ServerPhotoInfo.BodyBean.ManagementBean> management;
    private ServerPhotoInfo.BodyBean.MerInfoBean merInfo;
    /**
     * Tag from the caller, passed on to every sub-screen; in commit, the value fail selects the
     * second update endpoint.
     */
    private String type;
    /**
     * Empty until the channel request succeeds. It also stays empty if that request fails or the
     * body has no such field.
     */
    private String autoChannel = "";
    /**
     * Set only from the photo screen's result; commit sends it only when it is non-empty.
     */
    private String bankNo = "";
    /**
     * Passed out to the photo screen and replaced by the value that screen returns.
     */
    private boolean isFailed = false;
    private LinearLayout accountLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_settle;
    }

    @Override
    protected void initView() {
        // Copied into a new ArrayList so the field is a mutable list of the declared type and can
        // be put back into a Bundle as Serializable.
        account = new ArrayList<>((List<ServerPhotoInfo.BodyBean.ItemPrayerBean>) bundle.getSerializable("account"));
        type = bundle.getString("tag");
        accountLayout = getViewById(R.id.ll_account);
        // The arrows appear whenever the caller put any showRight string, whatever its value.
        int arrow = bundle.getString("showRight") == null ? View.GONE : View.VISIBLE;
        getViewById(R.id.tv_photo_arrow).setVisibility(arrow);
        getViewById(R.id.tv_basic_arrow).setVisibility(arrow);
        getViewById(R.id.tv_bus_arrow).setVisibility(arrow);
        // The account rows are drawn from the bundle straight away, while the other sections wait
        // for reqServerDetail.
        showAccount();
        reqServerDetail();
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.ll_photo_info, this);
        setViewOnclickListener(R.id.ll_basic_info, this);
        setViewOnclickListener(R.id.ll_bus_info, this);
        setViewOnclickListener(R.id.btn_commit, this);
    }

    private void showAccount() {
        // Cleared first because this method also runs after the basic-info screen returns;
        // otherwise the rows would be added twice.
        accountLayout.removeAllViews();
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean bean : account) {
            String content = bean.getContent() == null ? "" : bean.getContent();
            String label;
            // Only the six listed item ids get a row; the continue in default skips every other
            // id.
            switch (bean.getMri_id()) {
                case BaseCons.Mer_id_accType:
                    label = "账户类型";
                    break;
                case BaseCons.Mer_id__khm:
                    label = "开户名";
                    break;
                case BaseCons.Mer_id__khAcc:
                    label = "结算卡号";
                    // Card and id numbers are shown masked, while the bean keeps the unmasked
                    // content, which is what commit sends.
                    content = CardTools.hideCardNumWithStar(content);
                    break;
                case BaseCons.Mer_id__khqc:
                    label = "开户支行";
                    break;
                case BaseCons.Mer_id__canps:
                    label = "联行号";
                    break;
                case BaseCons.Mer_id__idcard:
                    label = "身份证号";
                    content = CardTools.hideIdCardNumWithStar(content);
                    break;
                default:
                    continue;
            }
            TextView tv = new TextView(mContext);
            tv.setPadding(24, 16, 24, 16);
            tv.setText(label + "：" + content);
            // Items with status 2 are shown in red; all other statuses keep the default text
            // colour.
            if ("2".equals(bean.getStatus())) {
                tv.setTextColor(getResColor(R.color.red));
            }
            accountLayout.addView(tv);
        }
    }

    /**
     * 照片、经营信息与基本资料
     */
    private void reqServerDetail() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.queryServerDetail_url, params, new OkHttpClientManager.ResultCallback<ServerPhotoInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(ServerPhotoInfo response) {
                // On success the dialog stays open because reqAutoChannel dismisses it; only the
                // failure paths here close it.
                if (!response.getHeader().isSucceed()) {
                    dismissProgressDialog();
                    showToast(response.getHeader().getErrMsg());
                    return;
                }
                photos = new ArrayList<>(response.getBody().getItemPhoto());
                management = new ArrayList<>(response.getBody().getManagement());
                merInfo = response.getBody().getMerInfo();
                // The two requests are chained rather than run in parallel, so one dialog covers
                // both and photos is set before autoChannel can be.
                reqAutoChannel();
            }
        }, ApiUtil.queryServerDetail_url);
    }

    /**
     * 人脸识别通道
     */
    private void reqAutoChannel() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.getAutoMbpChannel_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed channel request only closes the dialog; autoChannel keeps its empty
                // default and no toast is shown.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    // optString returns an empty string when the key is missing; a missing body or
                    // malformed JSON throws, and the exception is only logged.
                    autoChannel = new JSONObject(response).getJSONObject("body").optString("autoMbpChannel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ApiUtil.getAutoMbpChannel_url);
    }

    @Override
    public void onClick(View v) {
        // Commit is allowed before the details arrive because commit treats null photos and
        // management as empty lists.
        if (v.getId() == R.id.btn_commit) {
            commit();
            return;
        }
        // photos serves as the loaded flag, because the detail response sets all three lists
        // together.
        if (photos == null) {
            showToast(getString(R.string.exception_getdata));
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("tag", type);
        switch (v.getId()) {
            case R.id.ll_photo_info:
                extras.putSerializable("photo", photos);
                extras.putString("autoChannel", autoChannel);
                extras.putBoolean("isFailed", isFailed);
                goActivityForResult(ServerPhotoActivity.class, extras, BaseCons.RESULTCODE_PHOTO);
                break;
            case R.id.ll_basic_info:
                extras.putSerializable("merinfo", merInfo);
                extras.putSerializable("account", account);
                goActivityForResult(ServerBasicActivity.class, extras, BaseCons.RESULTCODE_BASIC);
                break;
            case R.id.ll_bus_info:
                extras.putSerializable("opetate", management);
                goActivityForResult(ServerBusActivity.class, extras, BaseCons.RESULTCODE_BUS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen or missing data leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case BaseCons.RESULTCODE_PHOTO:
                photos = new ArrayList<>((List<ServerPhotoInfo.BodyBean.ItemPhotoBean>) data.getSerializableExtra("photo"));
                bankNo = data.getStringExtra("bankNo");
                isFailed = data.getBooleanExtra("isFailed", false);
                break;
            case BaseCons.RESULTCODE_BASIC:
                // Only the basic-info result changes the visible rows, so only this case redraws
                // them.
                account = new ArrayList<>((List<ServerPhotoInfo.BodyBean.ItemPrayerBean>) data.getSerializableExtra("merinfo"));
                showAccount();
                break;
            case BaseCons.RESULTCODE_BUS:
                management = new ArrayList<>((List<ServerPhotoInfo.BodyBean.ManagementBean>) data.getSerializableExtra("opetate"));
                break;
        }
    }

    /**
     * 只提交改过的项：身份证号、经营地址、新选的照片（字段名 photo+mri_id）
     */
    private void commit() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        boolean changed = false;
        // An item is sent when its mri_id matches the id-card constant and its update flag is set;
        // if several items match, the last one's content wins in the map.
        for (ServerPhotoInfo.BodyBean.ItemPrayerBean bean : account) {
            if (BaseCons.Mer_id__idcard.equals(bean.getMri_id()) && bean.isUpdate()) {
                params.put("id_card_no", bean.getContent());
                changed = true;
            }
        }
        // If the detail request never succeeded, management is null; it is then iterated as an
        // empty list, so this loop adds nothing.
        for (ServerPhotoInfo.BodyBean.ManagementBean bean : management == null ? new ArrayList<ServerPhotoInfo.BodyBean.ManagementBean>() : management) {
            if (BaseCons.Mer_id__address.equals(bean.getMri_id()) && bean.isUpdate()) {
                params.put("address", bean.getContent());
                changed = true;
            }
        }
        // bankNo alone does not count as a change; it only goes out together with another change
        // or a photo.
        if (!TextUtils.isEmpty(bankNo)) {
            params.put("bankNo", bankNo);
        }
        List<File> files = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Only photos with a local file path are uploaded, each under the key photo followed by
        // its mri_id, so an mri_id of 12 gives the key photo12.
        for (ServerPhotoInfo.BodyBean.ItemPhotoBean bean : photos == null ? new ArrayList<ServerPhotoInfo.BodyBean.ItemPhotoBean>() : photos) {
            if (!TextUtils.isEmpty(bean.getFilaPath())) {
                files.add(new File(bean.getFilaPath()));
                keys.add("photo" + bean.getMri_id());
            }
        }
        // Nothing is sent when there is no id-card change, no address change and no photo.
        if (!changed && files.isEmpty()) {
            showToast("资料未修改");
            return;
        }
        showProgressDialog();
        // Any tag other than fail, including null, uses the first update endpoint.
        String url = "fail".equals(type) ? ApiUtil.updateServerMerInfoTwo_url : ApiUtil.updateServerMerInfo_url;
        try {
            // files and keys are filled in the same loop, so their arrays line up index by index.
            OkHttpClientManager.postAsyn(url, files.toArray(new File[0]), keys.toArray(new String[0]), params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissProgressDialog();
                    showToast(getString(R.string.network_err));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    JsonHeader header = new Gson().fromJson(response, JsonHeader.class);
                    showToast(header.getHeader().getErrMsg());
                    // The header message is shown on success and on failure alike; only success
                    // moves on and closes this screen.
                    if (header.getHeader().getSucceed()) {
                        // 资料重新进入审核，由提交成功页刷新商户状态
                        goActivity(IntoCommitActivity.class);
                        finish();
                    }
                }
            }, url);
        } catch (IOException e) {
            // This postAsyn overload declares IOException; when it throws, no callback runs, so
            // the dialog opened above is closed here.
            e.printStackTrace();
            dismissProgressDialog();
            showToast(getString(R.string.server_no_update));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two loading requests are cancelled; the commit request is not cancelled here.
        OkHttpClientManager.cancel(ApiUtil.queryServerDetail_url);
        OkHttpClientManager.cancel(ApiUtil.getAutoMbpChannel_url);
    }
}

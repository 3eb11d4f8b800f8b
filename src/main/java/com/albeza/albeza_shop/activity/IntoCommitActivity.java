/*
 * Shows the submission-done screen; both the next button and the back key query the merchant's
 * status and then return to HomeActivity. When the status query succeeds, the returned status is
 * written into the saved UserData before navigating. A header failure shows the server message and
 * stays on this screen. A null response or null parsed model skips the save and still navigates
 * home.
 */
package com.albeza.albeza_shop.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.MerStatusModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 提交成功页面
 */
public class IntoCommitActivity extends BaseActivity implements View.OnClickListener {
    private Button nextBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_succ;
    }

    @Override
    protected void initView() {
        nextBtn = (Button) getViewById(R.id.btn_into_next);
    }

    @Override
    protected void eventOnClick() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.get_mer_status_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissProgressDialog();
                showToast(getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // A null response or model skips the status update but still falls through to
                // HomeActivity.
                if (response != null) {
                    MerStatusModel model = new Gson().fromJson(response, MerStatusModel.class);
                    if (model != null) {
                        if (model.getHeader().getSucceed()) {
                            UserData userRegInfo = UserData.getUserDataInSP();
                            userRegInfo.setMerStatus(model.getBody().getStatus());
                            userRegInfo.saveUserInfo();
                        } else {
                            Toast.makeText(mContext, model.getHeader().getErrMsg(), Toast.LENGTH_SHORT).show();
                            // Returning here keeps the user on this screen, with the error shown,
                            // instead of going home.
                            return;
                        }
                    }
                }
                goActivity(HomeActivity.class);
                AllUtils.finishActivity();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The view argument is unused, so null is passed. finish runs right away, without
            // waiting for the status request to return.
            onClick(null);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending status request by its URL tag when the screen is destroyed.
        OkHttpClientManager.cancel(ApiUtil.get_mer_status_url);
    }
}

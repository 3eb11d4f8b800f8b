/*
 * Hosts the home tabs as fragments inside one container and checks for new messages on each
 * resume. The shop tab uses one of two fragment classes depending on a flag in the stored user
 * data. The super-push tab is hidden unless its flag is "1". switchFragment builds a hide/add/show
 * transaction that each caller commits, and checkMessageApi compares the server's message count
 * with a stored count to broadcast a red-dot signal. The request is tagged with the class name so
 * onDestroy can cancel it.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioGroup;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.fragment.LifeHtmlFragment;
import com.albeza.albeza_shop.fragment.MyFragment;
import com.albeza.albeza_shop.fragment.ShopFragment;
import com.albeza.albeza_shop.fragment.ShopFragment2;
import com.albeza.albeza_shop.fragment.SuperPushFragment;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 首页：店铺、我的企业、生活、我的
 */
public class HomeActivity extends BaseActivity {
    private RadioGroup rg_tab;
    private Fragment shopFragment, superPushFragment, lifeFragment, myFragment;
    /**
     * The fragment now visible; switchFragment hides it before showing another.
     */
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        rg_tab = getViewById(R.id.rg_tab);
        //卡片认证商户使用店铺页2
        if ("1".equals(UserData.getUserDataInSP().getShowMyCard())) {
            shopFragment = new ShopFragment2();
        } else {
            shopFragment = new ShopFragment();
        }
        superPushFragment = new SuperPushFragment();
        lifeFragment = new LifeHtmlFragment();
        myFragment = new MyFragment();
        if (!"1".equals(UserData.getUserDataInSP().getShowSuperPush())) {
            getViewById(R.id.rb_super_push).setVisibility(View.GONE);
        }
        // The shop tab is shown first; tapping the already checked shop radio fires no change, so
        // it is not re-added.
        switchFragment(shopFragment).commit();
    }

    @Override
    protected void eventOnClick() {
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_shop:
                        switchFragment(shopFragment).commit();
                        break;
                    case R.id.rb_super_push:
                        switchFragment(superPushFragment).commit();
                        break;
                    case R.id.rb_life:
                        switchFragment(lifeFragment).commit();
                        break;
                    case R.id.rb_my:
                        switchFragment(myFragment).commit();
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only when the per-phone preference is true, so each logged-in phone has
        // its own switch.
        if (PreferenceUtils.getBooleanParam("is_show_msg" + UserData.getUserDataInSP().getPhone())) {
            checkMessageApi();
        }
    }

    /**
     * 有新消息时通知各页面显示小红点
     */
    private void checkMessageApi() {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("p", "1");
        OkHttpClientManager.postAsyn(ApiUtil.mer_message_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getJSONObject("header").getBoolean("succeed")) {
                        String phone = UserData.getUserDataInSP().getPhone();
                        int total = object.getJSONObject("body").getInt("totalElements");
                        // The latest total is always stored under the _last key, while the
                        // comparison uses the separate key_totalelenments key. For example, a
                        // stored 5 and a server total of 7 send the red broadcast, and a total of
                        // 5 sends nothing.
                        PreferenceUtils.saveParam("key_totalelenments_last" + phone, total);
                        if (total > PreferenceUtils.getIntParam("key_totalelenments" + phone)) {
                            // A local broadcast with this action and tag "red" lets any screen
                            // that registered for it show the unread dot.
                            Intent intent = new Intent("com.albeza.albeza_shop.activity.MessageActivity");
                            intent.putExtra("tag", "red");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("checkMessageApi " + e.getMessage());
                }
            }
        }, "HomeActivity");
    }

    /**
     * Returns the transaction uncommitted, and callers must call commit. A fragment is added once
     * with its class name as tag and afterwards only shown or hidden, so its view state survives
     * tab switches. Selecting the current fragment skips the hide and just shows it.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment != targetFragment) {
            transaction.hide(currentFragment);
        }
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.fl_home, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpClientManager.cancel("HomeActivity");
    }
}

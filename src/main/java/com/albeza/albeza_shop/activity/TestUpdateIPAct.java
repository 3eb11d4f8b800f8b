/*
 * Lets a tester pick a server option and a core URL, both kept in preferences. initView restores
 * the saved choice and URL; with nothing saved it falls back to the default button and
 * ApiUtil.API_HOST_URL. Save maps the checked button back to its stored key, normalises the URL
 * and clears the cached public key.
 */
package com.albeza.albeza_shop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.shop_library.utils.PreferenceUtils;

/**
 * 切换服务器（测试用）
 */
public class TestUpdateIPAct extends BaseActivity {
    private RadioGroup rg_ip;
    private EditText et_core_url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_update_ip;
    }

    @Override
    protected void initView() {
        rg_ip = getViewById(R.id.rg_ip);
        et_core_url = getViewById(R.id.et_core_url);
        // Keys 0, 1 and 2 select the online, test and LAN buttons; -1 or any other value selects
        // the default button.
        int key = PreferenceUtils.getIntParam("change_key", -1);
        if (key == 0) {
            rg_ip.check(R.id.rb_online);
        } else if (key == 1) {
            rg_ip.check(R.id.rb_test);
        } else if (key == 2) {
            rg_ip.check(R.id.rb_lan);
        } else {
            rg_ip.check(R.id.rb_default);
        }
        et_core_url.setText(PreferenceUtils.getStringParam("core_url", ApiUtil.API_HOST_URL));
    }

    @Override
    protected void eventOnClick() {
        setViewOnclickListener(R.id.btn_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int key;
                switch (rg_ip.getCheckedRadioButtonId()) {
                    case R.id.rb_online:
                        key = 0;
                        break;
                    case R.id.rb_test:
                        key = 1;
                        break;
                    case R.id.rb_lan:
                        key = 2;
                        break;
                    default:
                        key = -1;
                        break;
                }
                String url = et_core_url.getText().toString().trim();
                // A URL is required only for the three explicit choices; with the default choice
                // an empty URL is accepted and saved.
                if (key != -1 && TextUtils.isEmpty(url)) {
                    showToast("请输入服务器地址");
                    return;
                }
                // A final slash is added to any non-empty URL that lacks one; an empty value is
                // saved as empty.
                if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                    url = url + "/";
                }
                PreferenceUtils.saveParam("change_key", key);
                PreferenceUtils.saveParam("core_url", url);
                //公钥随服务器变化，重新获取
                MyApplication.publicKey = "";
                showToast("已切换服务器");
                finish();
            }
        });
    }
}

/*
 * Serves as the login screen, hosting a login fragment and a register fragment in one container
 * and swapping them when the user taps the tabs. switchFragment adds each fragment once and
 * afterwards only hides or shows it, with currentFragment recording which one is on top; callers
 * must commit the transaction it returns. The tab handlers also move the underline and swap the
 * forgot-password link with the agreement row. On creation it asks for storage, camera, location
 * and Bluetooth permissions. Pressing Back clears the stored user and ends the process.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.dialog.PublicMsgDialog;
import com.albeza.albeza_shop.fragment.LoginFragment;
import com.albeza.albeza_shop.fragment.RegisterFragment;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.AppUpdateUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.PreferenceUtils;

/**
 * 登录界面
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView tv_login, tv_register, tv_forget_pwd,tv_xy;
    private CheckedTextView checked_agreement;
    /**
     * Starts as an empty Fragment rather than null, so the very first switchFragment call passes
     * it to hide; after each switch it holds the fragment just added or shown.
     */
    private Fragment currentFragment = new Fragment();
    private Fragment loginFragment,registerFragment;
    private boolean isFirst;
    private LinearLayout ll_xy;

    private final static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.BLUETOOTH};
    /**
     * Public and static, so the flag outlives any single instance of this screen and can be read
     * through the class; it starts true and each tap on cb_xy flips it.
     */
    public static boolean isAgree=true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login2;
    }

    @Override
    public boolean isShowCustomView() {
        return false;
    }

    @Override
    protected void initView() {
        setPermission();
        PreferenceUtils.saveParam("customerkey",false);
        loginFragment= LoginFragment.getInstance();
        registerFragment= RegisterFragment.getInstance();
        tv_login = (TextView) this.getViewById(R.id.tv_login);
        tv_register = (TextView) this.getViewById(R.id.tv_register);
        tv_forget_pwd = (TextView) this.getViewById(R.id.tv_forget_pwd);
        checked_agreement = (CheckedTextView) this.getViewById(R.id.cb_xy);
        tv_xy=(TextView) this.getViewById(R.id.tv_xy);
        ll_xy = (LinearLayout) this.getViewById(R.id.ll_xy);
         // switchFragment only builds the transaction, so the initial login fragment appears only
         // because of this commit.
         switchFragment(loginFragment).commit();
        LogUtils.d(" registerID = JPushInterface.getRegistrationID(mContext)=" + JPushInterface.getRegistrationID(mContext));
    }

    @Override
    protected void eventOnClick() {
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        checked_agreement.setOnClickListener(this);
        tv_xy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            // 跳转到注册
            case R.id.tv_register:
                // Register tab: the underline moves to the register label, and
                // setVisibilityforgetPwd(false) hides the forgot-password link and shows the
                // agreement row.
                setTextDrawable(tv_login, false);
                setTextDrawable(tv_register, true);
                setVisibilityforgetPwd(false);
                switchFragment(registerFragment).commit();
                break;
            // 找回密码
            case R.id.tv_forget_pwd:
            	// Password recovery reuses RegisterActivity2, marked by intent_flag set to
            	// reset_pwd instead of a screen of its own.
            	bundle = new Bundle();
                bundle.putString("intent_flag", "reset_pwd");
                goActivity(RegisterActivity2.class, bundle);
                break;
                // 跳转到登录
            case R.id.tv_login:
                setTextDrawable(tv_login, true);
                setTextDrawable(tv_register, false);
                setVisibilityforgetPwd(true);
                switchFragment(loginFragment).commit();
                break;
            case R.id.cb_xy:
                // The view's check state is set from the flag after toggling so the two stay in
                // step; for example, true becomes false and the box is unchecked.
                isAgree=!isAgree;
                checked_agreement.setChecked(isAgree);
                break;
            case R.id.tv_xy:{
                bundle=new Bundle();
                bundle.putString("url", mContext.getString(R.string.app_xieyi));
                bundle.putString("title","用户协议");
                goActivity(WebViewActivity.class,bundle);
                break;
            }
            default:
                    break;
        }
    }

    /**
     * Starts the update flow and returns true only when AppUpdateUtil.downFlag is non-empty and
     * not "0"; a flag of "1" triggers it, while "" or "0" returns false.
     */
    private boolean isUpdateApp() {
        boolean flag=false;
        if(!TextUtils.isEmpty(AppUpdateUtil.downFlag)&&!"0".equals(AppUpdateUtil.downFlag)){
            AppUpdateUtil.doNewVersionUpdate(mContext);
            flag=true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentFragment=null;
        // Cancels pending requests keyed by the login and public-data URLs once the screen is
        // destroyed.
        OkHttpClientManager.cancel(ApiUtil.login_url);
        OkHttpClientManager.cancel(ApiUtil.get_pub_data);
    }

    private void setPermission() {
        try{
            // The listener is a static field on CheckPermissionUtil, so each call replaces the
            // previous one; a refusal only shows a toast and the screen stays usable.
            CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    Toast.makeText(mContext,getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            // Request code 100 must match the value checked in onRequestPermissionsResult for the
            // grant results to reach verifyPermissions.
            CheckPermissionUtil.checkPermission(this, PERMISSIONS, getViewById(R.id.layout_login_parent), 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==100){
            CheckPermissionUtil.verifyPermissions(grantResults);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole app after clearing stored user info, rather than returning to an
        // earlier screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            UserData.removeUserInfo();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void createDialog() {

        PublicMsgDialog publicMsgDialog = new PublicMsgDialog(mContext, null);
        publicMsgDialog.show();
    }

    /**
     * 设置忘记密码按钮可见
     */
    private void setVisibilityforgetPwd(boolean isFlag) {
        // Each call changes both views at once, so the forgot-password link and the agreement row
        // are never shown together: true suits the login tab and false the register tab.
        if (isFlag) {
        		ll_xy.setVisibility(View.GONE);
                tv_forget_pwd.setVisibility(View.VISIBLE);
        }else {
				ll_xy.setVisibility(View.VISIBLE);
                tv_forget_pwd.setVisibility(View.GONE);
        }
    }

    /**
     * **************** 懒加载Fragment *****************
     */

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        // The first time a fragment is targeted, it is added under its class name as tag and the
        // current one is hidden; later targets are simply shown, so each fragment keeps its state.
        // Trace: initView adds login, tapping register adds register and hides login, tapping
        // login again hides register and shows login.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }

    /**
     * 改变文字的下划线
     *
     * @param flag true 选择 ，false = 不选择
     */
    private void setTextDrawable(TextView textDrawable, boolean flag) {
        // A selected label gets the line_select drawable under its text plus a blue colour; an
        // unselected one loses the drawable and returns to the dialog message colour.
        Drawable drawable = getResources().getDrawable(R.drawable.line_select);
        if (flag) {
            textDrawable.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            textDrawable.setCompoundDrawablePadding(5);
            textDrawable.setTextColor(getResColor(R.color.text_color_ff0f4c95));

        } else {
            textDrawable.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            textDrawable.setCompoundDrawablePadding(5);
            textDrawable.setTextColor(getResColor(R.color.dialog_message_textColor));
        }
    }
}

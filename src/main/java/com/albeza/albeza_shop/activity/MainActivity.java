/*
 * Acts as a full-screen splash that waits 1.5 seconds and then opens either the guide or the login
 * screen, finishing itself in both cases. While the splash shows, Back is swallowed. sendException
 * starts at the same time, uploading any files in the external log directory and deleting them
 * only when the server reports success. The permission helper uses request code 100, which is the
 * only code passed on in onRequestPermissionsResult.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABAppUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends Activity {
    private RelativeLayout layout_main;
    private Context mContext;
/**
 * Phone-state and overlay permissions for setPermission, requested under code 100.
 */
private final static String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,Manifest.permission.SYSTEM_ALERT_WINDOW};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Android requires window features to be requested before setContentView, so this call and
        // the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());
        initView();
        eventOnClick();

    }

    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    protected void initView() {
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        // The redirect is posted on the root layout with a 1500 ms delay, which is how long the
        // splash stays visible.
        layout_main.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                // The guide is shown only for these two package names, and only when the stored
                // "is_use" value (default "1.0") differs from the current app version. For
                // example, version 2.0 with nothing stored compares "2.0" to "1.0" and opens the
                // guide; every other package goes straight to login.
                if (("com.albeza.albeza_shop_ylst".equals(getPackageName())
                        ||"com.albeza.albeza_shop_sqb".equals(getPackageName()))&&!ABAppUtil.getAppVersion(mContext).equals(PreferenceUtils.getStringParam("is_use","1.0"))) {
                   intent = new Intent(MainActivity.this, GuideActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(MainActivity.this, LoginActivity2.class);
                    startActivity(intent);
                }
                // Finishing here keeps the splash out of the back stack, so Back on the next
                // screen does not return to it.
                finish();
            }
        }, 1500);
        // The upload is asynchronous, so it runs alongside the delayed redirect instead of holding
        // it up.
        sendException();
    }

    protected void eventOnClick() {

    }
    private void setPermission() {
        try{
        CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    // If the permission is refused, the splash closes before the toast explaining
                    // how to enable the phone permission.
                    finish();
                    Toast.makeText(MainActivity.this,"您拒绝获取电话权限，请到应用管理处开启电话权限", Toast.LENGTH_SHORT).show();
                }
            };

            CheckPermissionUtil.checkPermission(this, PERMISSIONS, null, 100);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes Back so the user cannot leave before the redirect fires.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==100){
			CheckPermissionUtil.verifyPermissions(grantResults);
		}
	}
    private void sendException() {
        // The common request parameters are extended with the platform and the app type from
        // resources.
        Map<String, String> map = ApiUtil.getParams();
        map.put("source", "android");
        map.put("appType", mContext.getString(R.string.app_type));
        final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/albeza_shop/";
        try {
            final File file = new File(logDir);
            // File.listFiles returns null when the directory is missing or unreadable; the null
            // and length checks skip the upload in that case.
            final File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                // The names come from a second listing of the same directory and are sent
                // alongside the files array.
                String[] names = file.list();
                OkHttpClientManager.postAsyn(ApiUtil.app_log_url, files, names, map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.d("TAG", e + "");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("TAG", response);
                        try {
                            // An unparseable reply or a missing "success" key throws into the
                            // empty catch, so the log files are kept for a later upload.
                            JSONObject result = new JSONObject(response);
                            if (result.getBoolean("success")) {
                                // Only the files listed for this upload are deleted, so files
                                // written after the upload started stay for the next one. Files
                                // are removed only when the server returns success true.
                                for (File logFile : files) {
                                    logFile.delete();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

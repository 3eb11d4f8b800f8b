/*
 * Base for the app's screens. It gives each screen one shared progress dialog, toasts, view and
 * navigation helpers, and ApiCallback for the server's header/body replies. Subclasses supply the
 * layout, build their views in initView and set up clicks in eventOnClick. Helpers such as
 * getViewById work only from initView on, once the content view is set. The progress dialog is
 * created on first use, reused, and dismissed by ApiCallback on each reply and again in onDestroy.
 */
package com.albeza.albeza_shop.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.utils.BaseCons;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate sets mContext and bundle (the intent extras), shows getLayoutId(), then runs initView()
 * and eventOnClick(). Every screen closes on the local broadcast BaseCons.BROADCAST_EXIT_APP.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity mContext;
    protected Bundle bundle;
    private ProgressDialog mProgressDialog;
    /**
     * Defaults to true, so back or an outside tap closes the progress dialog unless the screen
     * calls setCancelable(false).
     */
    private boolean mCancelable = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so a destroyed screen stops receiving
     * the exit broadcast.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void eventOnClick();

    /**
     * true: the status bar takes the title bar colour; screens with their own full background
     * return false.
     */
    public boolean isShowCustomView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getExtras returns null when the intent carries no extras, so subclasses must allow for a
        // null bundle.
        bundle = getIntent().getExtras();
        // setStatusBarColor exists only from API 21, hence the version check.
        if (isShowCustomView() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResColor(R.color.titlebar_bg_color));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mExitReceiver, new IntentFilter(BaseCons.BROADCAST_EXIT_APP));
        setContentView(getLayoutId());
        initView();
        eventOnClick();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExitReceiver);
        // Closes a still-showing progress dialog before the activity goes, so the dialog's window
        // does not outlive the screen.
        dismissProgressDialog();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned, and an id not in the layout gives null.
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * Shows the screen's one progress dialog; calling it again while it shows only changes the text.
     */
    public void showProgressDialog(String msg) {
        // A finishing activity's window may already be going away, so no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(mCancelable);
        mProgressDialog.setCanceledOnTouchOutside(mCancelable);
        // Showing only when hidden lets back-to-back requests share one dialog, and the first
        // reply to arrive dismisses it.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Whether back or a tap outside closes the progress dialog; kept for dialogs shown later.
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    public void goActivity(Class<?> cls, Bundle extras) {
        startActivity(newIntent(cls, extras));
    }

    public void goActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(newIntent(cls, extras), requestCode);
    }

    /**
     * Null extras give a plain intent, which is how goActivity(cls) passes nothing.
     */
    private Intent newIntent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public void setViewOnclickListener(int id, View.OnClickListener listener) {
        // Throws when the id is not in the current layout, because findViewById then returns null.
        findViewById(id).setOnClickListener(listener);
    }

    public void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public int getResColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public Drawable getResDrawable(int drawableRes) {
        return ContextCompat.getDrawable(this, drawableRes);
    }

    /**
     * 通用应答：失败提示 errMsg，成功交给 onSucceed（整个应答对象）
     */
    protected abstract class ApiCallback extends OkHttpClientManager.ResultCallback<String> {
        /**
         * Receives the whole reply object with its header, not just the body. A JSONException
         * thrown here is shown as a data error.
         */
        protected abstract void onSucceed(JSONObject response) throws JSONException;

        @Override
        public void onError(Request request, Exception e) {
            dismissProgressDialog();
            showToast(getString(R.string.network_err));
        }

        @Override
        public void onResponse(String response) {
            dismissProgressDialog();
            try {
                JSONObject object = new JSONObject(response);
                JSONObject header = object.getJSONObject("header");
                // A failed header shows errMsg and skips onSucceed. A missing header or succeed
                // key lands in the catch.
                if (header.getBoolean("succeed")) {
                    onSucceed(object);
                } else {
                    showToast(header.getString("errMsg"));
                }
            } catch (JSONException e) {
                showToast(getString(R.string.exception_getdata));
            }
        }
    }
}

/*
 * Subclasses supply a layout id and two setup hooks. The helpers for toasts, a lazily created
 * progress dialog and activity launches all use the host activity captured on attach. The view
 * helpers dereference the inflated root, so they work only after onCreateView. onDestroy closes
 * any progress dialog still showing.
 */
package com.albeza.albeza_shop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * onCreateView inflates getLayoutId(), then runs initView() and eventOnClick(). mContext is the
 * host activity.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mContext;
    /**
     * Not assigned anywhere in this class; subclasses fill and read it.
     */
    protected Bundle bundle;
    /**
     * Assigned only in onCreateView. getViewById and setViewOnclickListener dereference it, so
     * calling them before the view is created throws NullPointerException.
     */
    private View mRootView;
    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void eventOnClick();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity() after super.onAttach, so it holds the host activity typed as
        // Activity, which lets showProgressDialog check isFinishing.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before eventOnClick, so listener setup can rely on views that initView has
        // already found.
        initView();
        eventOnClick();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so that a dialog still showing does not outlive the
        // fragment's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        // Returns silently when the fragment is not attached or the activity is finishing, because
        // a dialog cannot be shown on a finishing activity.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused. The isShowing check makes repeated calls
        // harmless, but nothing counts them, so a single dismiss closes it for every caller.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("加载中...");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    /**
     * Null extras starts the activity with no extras. This uses the fragment's startActivity, so
     * the fragment must still be attached.
     */
    public void goActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(mContext, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void setViewOnclickListener(int id, View.OnClickListener listener) {
        mRootView.findViewById(id).setOnClickListener(listener);
    }
}

/*
 * Static helpers shared across screens: notice dialogs, feature flags read from boolean resources,
 * a list of activities that can be finished together, and JSON encoding of request parameters.
 * Each dialog method creates and shows a new CustomDialog and stores it in one of three static
 * fields, replacing the earlier reference. Activities added through addActivity stay referenced
 * until finishActivity clears the list.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.IntoRegActivity2;
import com.albeza.shop_library.dialog.CustomDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公用弹框、功能开关、收款流程页面栈
 */
public class AllUtils {
    /**
     * Each static field keeps the last dialog of its kind, and through it that dialog's Context,
     * until it is replaced.
     */
    public static CustomDialog dialog;
    public static CustomDialog happyReturnDialog;
    public static CustomDialog mCustomDialog;

    /**
     * Holds strong references; an activity finished elsewhere stays in the list until
     * finishActivity runs.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭 addActivity 加入的全部页面
     */
    public static void finishActivity() {
        for (Activity activity : activityList) {
            // Activities already finishing are skipped, so finish is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied after the loop, including skipped entries, so the next round starts
        // fresh.
        activityList.clear();
    }

    //是否有购买鼓励金
    public static boolean isHaveBuyGLJ(Context context) {
        // Flags come from boolean resources, so they can differ per build variant or resource
        // qualifier.
        return context.getResources().getBoolean(R.bool.have_buy_glj);
    }

    //是否有超级积分
    public static boolean isHaveCJJF(Context context) {
        return context.getResources().getBoolean(R.bool.have_cjjf);
    }

    //是否有在线客服
    public static boolean isHaveOnlineCustomer(Context context) {
        return context.getResources().getBoolean(R.bool.have_online_customer);
    }

    public static boolean isHavePwdKey(String diviDevice) {
        // Delegates to Util, which decides what diviDevice means.
        return Util.isHavePwdKey(diviDevice);
    }

    /**
     * 未实名认证
     */
    public static void showDialog(final Context context) {
        mCustomDialog = new CustomDialog(context);
        mCustomDialog.setTitles("温馨提示").setMessage("您还未完成实名认证，请先进行实名认证")
                .setPositiveButton("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, IntoRegActivity2.class));
                    }
                }).setNegativeButton("取消", null);
        mCustomDialog.show();
    }

    /**
     * 商户未审核通过
     */
    public static void showExamDialog(Context context, String merStatus) {
        mCustomDialog = showOneButtonDialog(context, "温馨提示", "您的商户资料正在审核中，审核通过后即可使用");
    }

    public static void showDialogApplyDevice(Context context, String msg) {
        mCustomDialog = showOneButtonDialog(context, "温馨提示", msg);
    }

    public static void showHappySendDialog(Context context, String money, String text) {
        // The amount is shown to two decimals: money "20" appends a line with the amount label,
        // 20.00 and the yuan unit after the text.
        dialog = showOneButtonDialog(context, "欢乐送", text + "\n活动金额：" + MathUtil.twoNumber(money) + "元");
    }

    public static void showHappyReturnDialog(Context context, String money, String text) {
        happyReturnDialog = showOneButtonDialog(context, "欢乐返", text + "\n目标金额：" + MathUtil.twoNumber(money) + "元");
    }

    /**
     * 认证请求的 data 参数：各字段的 JSON
     */
    public static String setReqParam(String query, Map<String, String> paramMap) {
        // Returns Gson JSON of paramMap; a map holding name=A gives {"name":"A"}.
        return new Gson().toJson(paramMap);
    }

    private static CustomDialog showOneButtonDialog(Context context, String title, String msg) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitles(title).setMessage(msg).setOneButton("确定", null);
        customDialog.show();
        return customDialog;
    }
}

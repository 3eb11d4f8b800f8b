/*
 * Posts a daily sign-in request for the saved merchant number. On success it stores the reward
 * values in static fields, shows SignOkDialog and sends a local broadcast so other screens can
 * refresh. sign() writes only sign_price, remaining and first_sign_in; the other static fields are
 * left for other code to fill and read. A failed request, a header with succeed false and any
 * parse error each end in a short toast.
 */
package com.albeza.albeza_shop.sign;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 每日签到：签到信息由首页(activity/signinReturn)写入，签到成功后弹出SignOkDialog并广播刷新
 */
public class SignDialogUtil {
    /**
     * Process-wide shared state that persists across screens for the life of the process.
     */
    public static String sign_price, sign_time, advertising, adverImgurl, adUrl, adId, description;
    public static int first_sign_in, remaining;
    public static boolean success;

    private static SignDialogUtil instance;

    /**
     * The instance holds no state of its own; all data lives in the static fields.
     */
    public static SignDialogUtil getInstance() {
        if (instance == null) {
            instance = new SignDialogUtil();
        }
        return instance;
    }

    public void sign(final Context context) {
        Map<String, String> params = ApiUtil.getParams();
        // The merchant number is read from the saved user data at the moment sign() is called.
        params.put("mer_no", UserData.getUserDataInSP().getMerchantNo());
        OkHttpClientManager.postAsyn(ApiUtil.sign_in_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A transport failure shows the generic network error and leaves the static fields
                // unchanged.
                Toast.makeText(context, context.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("sign : onResponse = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject header = json.getJSONObject("header");
                    // Expected shape: header.succeed chooses the branch, header.errMsg carries the
                    // failure text, and body holds money, remaining and first_sign_in.
                    if (header.getBoolean("succeed")) {
                        JSONObject body = json.getJSONObject("body");
                        // Normalised to two decimals, so "1.5" becomes "1.50" and a non-numeric
                        // value becomes "0.00".
                        sign_price = MathUtil.twoNumber(body.getString("money"));
                        remaining = body.getInt("remaining");
                        first_sign_in = body.getInt("first_sign_in");
                        // The three fields are assigned before the dialog is created, so a dialog
                        // that reads them sees the new values.
                        new SignOkDialog(context, null).show();
                        // Receivers must register for this exact action on LocalBroadcastManager;
                        // a receiver registered globally won't get it.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cn.albeza.sign.succ"));
                    } else {
                        Toast.makeText(context, header.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Missing keys and malformed JSON land here; fields assigned before the
                    // failing key keep their new values.
                    Toast.makeText(context, context.getString(R.string.exception_getdata), Toast.LENGTH_SHORT).show();
                }
            }
        }, ApiUtil.sign_in_url);
    }
}

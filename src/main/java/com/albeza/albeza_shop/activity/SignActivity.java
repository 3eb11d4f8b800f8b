/*
 * Captures a handwritten signature for a card payment, saves it as a PNG on external storage, and
 * then either submits the trade itself or passes control to a PIN-entry screen. initView reads the
 * card data, bill number and amount from the shared bundle. The next button snapshots the
 * signature view, and a worker thread saves the image and posts message 1 to the handler on the
 * main thread. swipeCardApi builds the request and MD5 fields and posts it. On success,
 * signUpLoadApi renames the image to the server's order id and uploads it, retrying through a
 * dialog, and both success and retries running out lead to TradeDetailActivity.
 */
package com.albeza.albeza_shop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.box.alipay.TimeUtil;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.enc.Md5;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.SwipeTradeModel;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.AllUtils;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.MathUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.albeza_shop.utils.RandomUtils;
import com.albeza.albeza_shop.view.ElectronWriteNameView;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.PreferenceUtils;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * 完成电子签名显示
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_next;
    private ElectronWriteNameView electronWriteName;
    // 应用的目录
    public static String signPic = "/SfastBox/";
    private TextView tv_amount;
    /**
     * Card data from the "cardinfo" bundle entry; swipeCardApi copies every entry into the request
     * after its own fields, so same-named keys here win.
     */
    Map<String, String> cardInfo;
    /**
     * orderIdKeyBefore is sent as billNo, while orderIdKeyAfter is only an input to the hmac
     * digest and is never sent on its own.
     */
    long orderIdKeyAfter;
    long orderIdKeyBefore;
    private int screenWidth;
    private int screenHeight;
    private TitleBar titleBar;
    LinearLayout writeLayout;

    private CustomDialog mCustomDialog;
    //签名照剩余重试上传次数
    private int uploadTime = 3;

    /**
     * Created while the activity is built, so it runs on the main thread; the save thread posts
     * here so that navigation and network calls start on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("签名不符合规则，请重新签名");
                    break;
                case 1:
                    bundle.putString("signPic", signPic);
                    // The device number in cardInfo decides the route: if AllUtils.isHavePwdKey is
                    // true the trade is submitted from here, otherwise InputPwdActivity gets the
                    // bundle and this screen finishes.
                    if(AllUtils.isHavePwdKey(cardInfo.get("diviDevice")))
                    {
                        swipeCardApi();
                    }
                    else {
                        goActivity(InputPwdActivity.class, bundle);
                        finish();
                    }
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        // 获取屏幕分辨率
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The panel is sized from the full screen size and is rebuilt with the same size whenever
        // it is cleared.
        electronWriteName = new ElectronWriteNameView(mContext, screenWidth, screenHeight);
        cardInfo = (Map<String, String>)bundle.getSerializable("cardinfo");
        // billno must be a numeric string, or Long.parseLong throws and initView fails; for billno
        // "100", orderIdKeyAfter is 100 + 20181818 = 20181918.
        orderIdKeyBefore = Long.parseLong(bundle.getString("billno"));
        orderIdKeyAfter = orderIdKeyBefore+20181818L;
        titleBar = (TitleBar) getViewById(R.id.titleBar);
        tv_amount = (TextView) getViewById(R.id.tv_amount);
        writeLayout = (LinearLayout) getViewById(R.id.writeLayout);
        //添加手写面板
        writeLayout.addView(electronWriteName);
        btn_next = (Button) getViewById(R.id.btn_next);
        tv_amount.setText(MathUtil.twoNumber(bundle.getString("amount")));
        // The flag is saved before SignHintActivity starts, so the hint appears only on the first
        // visit.
        boolean hasHint = PreferenceUtils.getBooleanParam("hasHint",false);
        if (!hasHint){
            PreferenceUtils.saveParam("hasHint",true);
            goActivity(SignHintActivity.class);
        }
    }

    @Override
    protected void eventOnClick() {
        //清空按扭
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置控件，避免多次签名图片叠加
                invalidateLayout();
                electronWriteName.cleanSignStatus();
                electronWriteName.pointCount = 0;
            }
        });
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                try {
                    if (electronWriteName.isSignOk()) {
                        // Disabled before saving so a second tap cannot start another save and
                        // submit; it is re-enabled only when the signature check fails.
                        btn_next.setClickable(false);
                        takeScreenShot(electronWriteName);
                    } else {
                        btn_next.setClickable(true);
                        showToast("请正确签名");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 截屏（手写签名，并存到本地文件）
     *
     * @param view
     * @throws Exception
     */
    public void takeScreenShot(View view) throws Exception {
        // 设置是否可以进行绘图缓存
        view.setDrawingCacheEnabled(true);
        // 如果绘图缓存无法，强制构建绘图缓存
        view.buildDrawingCache();
        // 返回这个缓存视图
        final Bitmap bitmap = view.getDrawingCache();
        // 创建新的线程保存到sd卡
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果路径不存在，先创建目录，再保存图片
                boolean fileIsExist = ABFileUtil.isFileExist(signPic);
                // The directory is created only when it is missing, since the save below writes
                // into it.
                if (!fileIsExist) {
                    ABFileUtil.createSDDir(signPic);
                }
                // The bitmap comes from the drawing cache filled on the UI thread, and is written
                // here under the bundle's local "orderId".
                ABFileUtil.saveBitmap2SDWithCapacity(signPic, bundle.getString("orderId") + ".png", bitmap, 200);
                // what = 1 selects the handler branch that records signPic and continues the
                // trade.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * 重置控件，变成空白
     */
    private void invalidateLayout() {
        // The panel at index 0 is replaced rather than cleared, which stops repeated signatures
        // from piling up in one image.
        if (electronWriteName != null) {
            electronWriteName = null;
            writeLayout.removeViewAt(0);
            electronWriteName = new ElectronWriteNameView(mContext, screenWidth, screenHeight);
            writeLayout.addView(electronWriteName, 0);
            writeLayout.invalidate(); // 通知 UI 线程刷新显示的 View
        }
    }

    private void swipeCardApi() {
        showProgressDialog();
        Map<String, String> params = ApiUtil.getParams();
        // superGather takes precedence, so the acquiring-merchant fields are sent only when it is
        // absent.
        if(bundle.containsKey("superGather")) {
            params.put("superGather", "superGather");
        } else {
            if(bundle.containsKey("acqMerchantType")){
                params.put("acqMerchantType", bundle.getString("acqMerchantType"));
                params.put("acqMerchantNo", bundle.getString("acqMerchantNo"));
            }
        }
        params.put("orderNo", bundle.getString("orderId"));
        params.put("fastGetMoney", bundle.getString("receiveType"));
        params.put("settleId", bundle.getString("bankId"));
        params.put("tradeId", "merGather");
        params.put("amount", bundle.getString("amount"));
        params.put("billNo", "" + orderIdKeyBefore);
        String trackMsg = "";
        // A null trackMsg becomes "", because Java string concatenation would otherwise put the
        // text "null" into both digests below.
        if(cardInfo.get("trackMsg") == null)
        {
            trackMsg = "";
        }
        else
        {
            trackMsg = cardInfo.get("trackMsg");
        }

        params.put("trackMsg", trackMsg);

        // For example, phone "138", amount "10.00", empty trackMsg and orderIdKeyAfter 20181918
        // give the MD5 input "13810.0020181918".
        String macData = UserData.getUserDataInSP().getPhone() + bundle.getString("amount") + trackMsg +orderIdKeyAfter;
        String mac = Md5.encode(macData);
        LogUtils.d("hmac md5后="+mac);
        params.put("hmac", mac);

        // Missing cardInfo entries are concatenated as "null", so they still change the transMac
        // digest.
        macData = cardInfo.get("divNo") + trackMsg + cardInfo.get("cardPwd") + bundle.getString("amount") + cardInfo.get("transTime");
        mac = Md5.encode(macData);
        LogUtils.d("md之后数据："+mac);
        params.put("transMac", mac);
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        // The sequence number is the current time to the second, followed by
        // RandomUtils.getRandomNumbers(4).
        params.put("mbsSeqNo", TimeUtil.getCurrentTime("yyyyMMddHHmmss") + RandomUtils.getRandomNumbers(4));
        params.put("loginMobile", UserData.getUserDataInSP().getPhone());
        params.put("transSource", "SUPER_K");
        params.put("act", "hlf");

        // Copied last on purpose of order: any key in cardInfo overwrites the value set above,
        // including trackMsg.
        Iterator<Map.Entry<String, String>> iterator = cardInfo.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            params.put(entry.getKey(), entry.getValue());

        }

        LogUtils.d("TAG", "fastGetMoney = "+ params.get("fastGetMoney"));
        String url = ApiUtil.swipe_card_url;
        // Both return-flow flags send the trade to czf_payment_url and add the czf order and
        // activity ids.
        if(TextUtils.equals("flag_recharge_returns", bundle.getString("intent_flag")) || TextUtils.equals("flag_encourage_gold_returns", bundle.getString("intent_flag"))) {
            url = ApiUtil.czf_payment_url;
            params.put("czfOrderNo", bundle.getString("czfOrderId"));
            //加上活动Id
            params.put("activityEntityId",bundle.getString("activityEntityId"));
        }

        // isZJX is sent only on the standard swipe URL and defaults to "0" when the bundle has no
        // insurance key.
        if(ApiUtil.swipe_card_url.equals(url)){
            params.put("isZJX",bundle.getString("ZJX_BUY_INSURANCE_KEY", "0"));
        }
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure does not open the detail screen; it shows a toast and calls
                // AllUtils.finishActivity.
                dismissProgressDialog();
                showToast("网络异常");
                AllUtils.finishActivity();
            }

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                LogUtils.d("TAG", "response = " + response);
                try {
                    SwipeTradeModel result = new Gson().fromJson(response, SwipeTradeModel.class);
                    JsonHeader.HeaderEntity headerEntity = result.getHeader();
                    // A rejected trade goes to the detail screen with status "failed" and the
                    // server's message, and this activity is handed to AllUtils.addActivity.
                    if (!headerEntity.getSucceed()) {
                        showToast(headerEntity.getErrMsg());
                        bundle.putString("trade_msg", headerEntity.getErrMsg());
                        bundle.putString("trade_status", "failed");
                        goActivity(TradeDetailActivity.class, bundle);
                        AllUtils.addActivity(SignActivity.this);
                    } else {
                        // ticket_info must be stored before the upload, because
                        // intentTradeDetailAct reads its order id if the upload gives up.
                        bundle.putSerializable("ticket_info", result.getBody());
                        LogUtils.d("TAG", result.getBody().toString());
                        signUpLoadApi(result.getBody().getOrderId());
                    }
                } catch (Exception e) {
                    // Any parse error, including a null header or body, is reported as a failed
                    // trade with the resolve_failed text.
                    bundle.putString("trade_msg", getString(R.string.resolve_failed));
                    bundle.putString("trade_status", "failed");
                    goActivity(TradeDetailActivity.class, bundle);
                    AllUtils.addActivity(SignActivity.this);
                }

            }
        }, ApiUtil.swipe_card_url);
    }

    /**
     * 电签照上传
     */
    private void signUpLoadApi(final String orderId) {
        showProgressDialog();
        try {
            // The image was saved under the local order id and is renamed to the server's order
            // id, which is also the upload file name.
            String path = ABFileUtil.SD_CARD_PATH + signPic + bundle.getString("orderId") + ".png";
            String newPath = ABFileUtil.SD_CARD_PATH + signPic + orderId + ".png";
            bundle.putString("signPicPath", newPath);
            File file = new File(path);
            file.renameTo(new File(newPath));
            File f = new File(newPath);
            String filename = orderId;
            LogUtils.d("TAG", "filename = " + filename);
            OkHttpClientManager.postAsyn(ApiUtil.sign_up_load_url, f, filename, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.d("签名照上传失败");
                    dismissProgressDialog();
                    // Once retries are used up, a failed upload still leads to the detail screen
                    // with status "success", because the trade itself has already succeeded.
                    if(uploadTime == 0){
                        intentTradeDetailAct();
                        return;
                    }
                    uploadTime--;
                    mCustomDialog = new CustomDialog(mContext);
                    mCustomDialog.setCancelable(false);
                    // The dialog cannot be cancelled, so the only way on is a retry that calls
                    // this method again with the same order id.
                    mCustomDialog.setMessage("网络异常02").setPositiveButton("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signUpLoadApi(orderId);
                        }
                    }).show();
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    LogUtils.d("TAG", "response = " + response);
                    JsonHeader result = new Gson().fromJson(response, JsonHeader.class);
                    if (result.getHeader().getSucceed()) {
                        LogUtils.d("签名照上传成功");
                        // signPath carries the server order id, which is also the uploaded file's
                        // name.
                        bundle.putString("signPath", orderId);
                        bundle.putString("trade_status", "success");
                        Intent intent = new Intent(mContext, TradeDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        if(uploadTime == 0){
                            intentTradeDetailAct();
                            return;
                        }
                        uploadTime--;
                        mCustomDialog = new CustomDialog(mContext);
                        mCustomDialog.setCancelable(false);
                        mCustomDialog.setMessage(result.getHeader().getError()).setPositiveButton("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signUpLoadApi(orderId);
                            }
                        }).show();
                    }

                }
            }, ApiUtil.sign_up_load_url);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            intentTradeDetailAct();
        }

    }
    private void intentTradeDetailAct() {
        // Uses the order id from the stored ticket_info, since this path is reached only after a
        // successful trade response.
        bundle.putString("signPath", ((SwipeTradeModel.BodyEntity) bundle.getSerializable("ticket_info")).getOrderId());
        bundle.putString("trade_status", "success");
        Intent intent = new Intent(mContext, TradeDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Lists the phone's paired, named Bluetooth devices and connects the one tapped as a card reader
 * through the application's PayManger. Connection runs as a chain of PayManger notifications to
 * listener: device opened, KSN read, then the server's work key from getWorkKey, then the reader's
 * sign-up result. Success dismisses the dialog and passes the device name to connectListener. A
 * failure goes through fail, which drops the connection and lets the user choose again. While an
 * attempt runs, the list and cancelling are both disabled.
 */
package com.albeza.albeza_shop.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.JsonHeader;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择已配对的刷卡器：打开设备、读KSN、用后台下发的工作密钥签到，成功后把设备名交给监听者
 */
public class DeviceDialog extends Dialog {

    private TextView tv_title;
    private ListView lv_device;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a list position indexes the matching
     * device.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private UINotifyListener connectListener;
    private PayManger payManger;
    private String deviceName;

    public DeviceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        lv_device = (ListView) findViewById(R.id.lv_device);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        lv_device.setAdapter(adapter);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
        // The PayManger comes from the application object, so its listeners and connection state
        // are shared beyond this dialog.
        payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
    }

    public void setConnectListener(UINotifyListener listener) {
        connectListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt every time the dialog is shown, so newly paired devices appear and
        // removed ones disappear.
        devices.clear();
        adapter.clear();
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; that case and a disabled
        // adapter both leave the list empty.
        if (blueAdapter == null || !blueAdapter.isEnabled()) {
            tv_title.setText("请先打开手机蓝牙");
            return;
        }
        // 没有名字的设备连接不上
        for (BluetoothDevice device : blueAdapter.getBondedDevices()) {
            if (!TextUtils.isEmpty(device.getName())) {
                devices.add(device);
                adapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        tv_title.setText(devices.isEmpty() ? "没有已配对的刷卡器，请先在手机蓝牙设置中配对" : "请选择刷卡器");
    }

    private void connect(BluetoothDevice device) {
        deviceName = device.getName();
        tv_title.setText("正在连接" + deviceName + "...");
        lv_device.setEnabled(false);
        // Back and outside taps stay blocked until reset runs on success or failure.
        setCancelable(false);
        // The listener is added before connecting so the first notification is not missed.
        payManger.addUINotifyListener(listener);
        payManger.connectionDevice(device);
    }

    /**
     * Held in a field so the same instance that connect adds can be passed to
     * removeUINotifyListener.
     */
    UINotifyListener listener = new UINotifyListener() {
        @Override
        public void onUINotify(int what, Object obj) {
            LogUtils.d("what=" + what + "obj=" + obj);
            if (what == 13) {// 设备已打开
                payManger.getSKN();
            } else if (what == 6) {// 读到KSN
                getWorkKey((String) obj);
            } else if (what == 104) {// 签到成功
                payManger.removeUINotifyListener(listener);
                reset();
                dismiss();
                if (connectListener != null) {
                    // Passes the sign-up code and deviceName, not the notification's own obj.
                    connectListener.onUINotify(what, deviceName);
                }
            } else if (what == 10 || what == 16) {
                // Codes 10 and 16 end the attempt, and obj is cast to String and shown as the
                // reason.
                fail((String) obj);
            }
        }
    };

    /**
     * 按KSN取工作密钥，送设备签到
     */
    private void getWorkKey(final String ksn) {
        Map<String, String> params = ApiUtil.getParams();
        params.put("merchantNo", UserData.getUserDataInSP().getMerchantNo());
        params.put("ksn", ksn);
        OkHttpClientManager.postAsyn(ApiUtil.work_url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                fail(getContext().getString(R.string.network_err));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d("workKey response = " + response);
                try {
                    // Gson reads only the header to test success; the work key is then read from
                    // the body with org.json, and a missing key ends in the catch as a data error.
                    JsonHeader.HeaderEntity header = new Gson().fromJson(response, JsonHeader.class).getHeader();
                    if (header.getSucceed()) {
                        final String workKey = new JSONObject(response).getJSONObject("body").getString("workKey");
                        // requestPosSignUp runs on a new thread instead of in the reply callback.
                        // Its outcome arrives later as a notification to listener.
                        new Thread() {
                            @Override
                            public void run() {
                                payManger.requestPosSignUp(1, 0, ksn, workKey, 3000);
                            }
                        }.start();
                    } else {
                        fail(header.getErrMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail(getContext().getString(R.string.exception_getdata));
                }
            }
        });
    }

    private void fail(String msg) {
        // Removing the listener before stopping the device keeps notifications from the abandoned
        // attempt away from this dialog.
        payManger.removeUINotifyListener(listener);
        payManger.stopConnectionDevice();
        // The shared PayManger is marked disconnected, so other users of it see no reader after a
        // failure.
        payManger.setDeviceConnected(false);
        reset();
        tv_title.setText("连接失败：" + msg + "，请重新选择");
    }

    /**
     * Re-enables the list and cancelling after either outcome; the device list itself is left as
     * it was.
     */
    private void reset() {
        lv_device.setEnabled(true);
        setCancelable(true);
    }
}

/*
 * Copies a bundled firmware file from the app assets to external storage and asks the payment
 * device manager to flash it, showing progress as a bar and a percentage. The listener is
 * registered before the update starts. Progress notifications update the two views, and any other
 * notification ends the session: it unregisters the listener, stops the device connection and
 * closes the screen.
 */
package com.albeza.albeza_shop.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.utils.FileUtil;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;

import java.io.File;

public class DeviceUpdateProgressAct extends BaseActivity {
    ProgressBar progress;
    TextView txtMsg;
    PayManger payManger;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_update_progress;
    }

    @Override
    protected void initView() {
        progress = (ProgressBar) getViewById(R.id.progress);
        txtMsg = (TextView) getViewById(R.id.tv_progress);

        // The listener is added before updateFirmware is called below, so the manager's progress
        // notifications can reach this screen from the start.
        payManger = MyApplication.getInstance().getPayMangerUtil().getPayManger();
        payManger.addUINotifyListener(listener);

        String assetfilename = "D755EEEPMPOSx01_010201_20180720.uns";
        String destPath = ABFileUtil.SD_CARD_PATH+File.separator+"albeza_shop"+File.separator+"D755EEEPMPOSx01_010201_20180720.uns";

        try {
            // If the copy throws, the update is never started and only a log line is written, so
            // the screen stays open with no progress shown.
            FileUtil.copy(mContext,assetfilename,destPath);
            updateFirmware(destPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("拷贝 asset 文件异常");
        }
    }

    UINotifyListener listener = new UINotifyListener() {
        // 处理来自支付工具的通知
        @Override
        public void onUINotify(int what, Object obj) {
            LogUtils.d("what=" + what + "obj=" + obj);
            if (what == 19) { // 升级进度
                // Progress arrives boxed as a Long and is cast to int for both the bar and the
                // text; for example, 42 shows as 42%.
                long lProgress = (Long) obj;
                progress.setProgress((int) lProgress);
                txtMsg.setText((int) lProgress+"%");
            } else if (what == 20) { // 升级成功
                showToast("升级成功，请重新连接设备");
                payManger.removeUINotifyListener(listener);
                payManger.stopConnectionDevice();
                finish();
            } else {
                // Every other code ends the update: obj is shown as the toast text and the same
                // teardown as on success runs.
                showToast((String)obj);
                payManger.removeUINotifyListener(listener);
                payManger.stopConnectionDevice();
                finish();
            }
        }
    };

    @Override
    protected void eventOnClick() {

    }

    // 升级固件，传参filepath为固件路径
    public void updateFirmware(String filepath) {
        if (payManger != null) {
            payManger.updateFirmware(filepath);
        }
    }
}

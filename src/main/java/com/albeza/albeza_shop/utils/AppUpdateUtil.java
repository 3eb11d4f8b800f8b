/*
 * Shows a prompt for a newer app build, downloads the package on a background thread while a
 * progress dialog tracks it, and hands the finished file to the system installer. Callers fill the
 * static downloadUrl, verDesc and downFlag before calling doNewVersionUpdate. A downFlag of "2"
 * makes both dialogs uncancellable, "1" gives the user a way out, and any other value shows the
 * prompt without setting buttons or a listener. The worker thread and a main-thread Handler share
 * down and cacheFile: the thread writes the file and posts message 0 for progress, 1 to install,
 * or 2 to discard. A file is installed only if its package name and signatures match the running
 * app's.
 */
package com.albeza.albeza_shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.activity.LoginActivity2;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.UserData;
import com.albeza.albeza_shop.view.CommomDialog;
import com.albeza.shop_library.dialog.CustomDialog;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AppUpdateUtil {
    /**
     * 下载的文件的地址
     */
    public static String downloadUrl = "";
    /**
     * 新版本app版本描述
     */
    public static String verDesc = "";
    /**
     * 下载的版本标识 1-立即更新;2-强制更新
     */
    public static String downFlag = "";

    /**
     * Set true when a download starts; the read loop checks it after every chunk, so clearing it
     * stops the writing, and the thread then posts message 2, which deletes the partial file.
     */
    static boolean down = false;
    /**
     * The download thread sets this before it writes the file, and sends message 1 or 2 when it
     * ends. The handler reads it to install or to delete the file.
     */
    static File cacheFile;

    /**
     * Builds the confirmation dialog from verDesc and downFlag; in both known modes the positive
     * button calls downFile with the same context, so that context must be able to show dialogs
     * and start activities.
     */
    public static void doNewVersionUpdate(final Context mContext) {
        LogUtils.d("doNewVersionUpdate");
        CommomDialog commomDialog = CommomDialog.with(mContext);
        commomDialog.setTitle("更新提示")
                .setMessage("发现新版本,是否立即更新？" + "\n" + verDesc)
                .setMessageGravity(Gravity.LEFT);
        // Mode "2" gives no way back: the dialog cannot be cancelled and the negative button is
        // hidden, so the positive button is the only action left.
        if ("2".equals(downFlag)) {
            commomDialog.setCancelable(false);
            commomDialog.setNegativeVisible(false);
            commomDialog.setPositiveButton("立即体验");
            commomDialog.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {
                @Override
                public void onPositiveClick(View v) {
                    downFile(mContext);
                }

                @Override
                public void onNegativeClick(View v) {

                }
            });
        } else if ("1".equals(downFlag)) {
            // In mode "1" the negative listener does nothing, so declining leaves every static
            // field as it was for a later call.
            commomDialog.setPositiveButton("立即更新");
            commomDialog.setNegativeButton("暂不更新");
            commomDialog.setOnCommomDialogListener(new CommomDialog.OnCommomDialogListener() {
                @Override
                public void onPositiveClick(View v) {
                    downFile(mContext);
                }

                @Override
                public void onNegativeClick(View v) {

                }
            });
        }
        commomDialog.show();
    }

    /**
     * Sets down before anything else so the worker's loop runs, then builds the progress dialog.
     * The Handler is created on the calling thread before the worker starts, so every progress and
     * result message is handled on that thread, where the views can be touched.
     */
    private static void downFile(final Context mContext) {
        down = true;
        View view = View.inflate(mContext, R.layout.app_update, null);
        final ProgressBar progress = (ProgressBar) view
                .findViewById(R.id.progress);
        final TextView tv_progress = (TextView) view
                .findViewById(R.id.tv_progress);
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitles("更新提示").setMessage(verDesc).setView(view);
        // In mode "2" the progress dialog cannot be cancelled; in mode "1" a single cancel button
        // clears down, and the worker sees this after its next read.
        if ("2".equals(downFlag)) {
            dialog.setCancelable(false);
        } else if ("1".equals(downFlag)) {
            dialog.setOneButton(mContext.getResources().getString(R.string.cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            down = false;
                        }
                    });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 下载进度与结果回调
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // msg.obj is the boxed Long percentage (0 to 100) that the worker posts; the
                    // cast expects exactly that type for what 0.
                    case 0:
                        long pro = (Long) msg.obj;
                        progress.setProgress((int) pro);
                        tv_progress.setText(pro + "%");
                        break;
                    // Opens the downloaded file through ACTION_VIEW with the package-archive MIME
                    // type, so the system installer takes it.
                    case 1:
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(cacheFile), "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                        // For a forced update started from LoginActivity2, the saved user info is
                        // cleared and the process ends right after the installer is launched.
                        if (mContext instanceof LoginActivity2) {
                            if ("2".equals(downFlag)) {
                                UserData.removeUserInfo();
                                int pid = android.os.Process.myPid();
                                android.os.Process.killProcess(pid);
                                System.exit(0);
                                ((Activity) mContext).finish();
                            }
                        }
                        break;
                    // Reached on an IOException, after a cancel, or when the signature check
                    // fails; it closes the dialog and deletes the written file.
                    case 2:
                        dialog.dismiss();
                        ABFileUtil.deleteFile(cacheFile);
                        break;
                }
            }

        };
        new Thread() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpClientManager.getSync(downloadUrl, downloadUrl);
                    // OkHttp reports -1 when the server sends no length; the length > 0 check
                    // below then skips every progress message.
                    long length = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // External storage is used when it is mounted, otherwise the image
                        // loader's cache directory. Both paths use the name albeza.apk, so each
                        // download replaces the previous one.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            cacheFile = new File(ABFileUtil.SD_CARD_PATH + File.separator + "albeza" + File.separator + "albeza.apk");
                        } else {
                            cacheFile = new File(StorageUtils.getCacheDirectory(MyApplication.getInstance()).getPath(), "albeza.apk");
                        }
                        if (!cacheFile.getParentFile().exists()) {
                            cacheFile.getParentFile().mkdirs();
                        }
                        // The old file is deleted and a new one created so that writing always
                        // starts from an empty file.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        cacheFile.createNewFile();
                        fileOutputStream = new FileOutputStream(cacheFile);
                        byte[] buf = new byte[1024];
                        int ch;
                        long count = 0;
                        // The read happens before down is tested, so the chunk read after a cancel
                        // is dropped and not written.
                        while ((ch = is.read(buf)) != -1 && down) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                // The count is multiplied before it is divided so integer division
                                // keeps precision. Example: length 2,048,000 and count 1,024,000
                                // give 1,024,000 * 100 / 2,048,000 = 50. A message is posted for
                                // every chunk of up to 1024 bytes.
                                long progress = count * 100 / length;
                                Message message = handler.obtainMessage();
                                message.what = 0;
                                message.obj = progress;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Message 1 installs only a download that was not cancelled and passes the
                    // signature check; everything else goes to message 2.
                    if (down && isSignedLikeThisApp(mContext, cacheFile)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                } catch (IOException e) {
                    // Any IOException from the request, from creating directories or from writing
                    // also sends message 2, so the dialog still closes.
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has the installed
     * app's package name, and its signature array equals the installed one element by element in
     * the same order.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is the only call here that throws this; the failure
            // counts as a mismatch.
            return false;
        }
    }
}

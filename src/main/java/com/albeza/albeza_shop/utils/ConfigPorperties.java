/*
 * Lazily loads assets/config.properties once through the application instance and serves settings
 * from it. It also reads the version name from the package manager and a team id from string
 * resources. A missing or unreadable file leaves the properties empty, so appType and appNo then
 * return an empty string.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的应用配置
 */
public class ConfigPorperties {
    private static ConfigPorperties mInstance;
    private Context mContext;
    private Properties mProperties = new Properties();

    private ConfigPorperties(Context context) {
        mContext = context;
        try {
            InputStream in = context.getAssets().open("config.properties");
            mProperties.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized ConfigPorperties getInstance() {
        if (mInstance == null) {
            // Built from the application instance, so the singleton holds no activity.
            mInstance = new ConfigPorperties(MyApplication.getInstance());
        }
        return mInstance;
    }

    public String getVersionName() {
        try {
            // Looked up on each call; a failed lookup gives an empty string.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppType() {
        return mProperties.getProperty("appType", "");
    }

    public String getAppNo() {
        return mProperties.getProperty("appNo", "");
    }

    public String getTeamId() {
        return mContext.getString(R.string.lib_team_id);
    }
}

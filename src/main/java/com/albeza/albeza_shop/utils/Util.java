/*
 * Groups unrelated helpers: masking text, pulling a numeric code out of an SMS, extracting
 * XML-like node contents and key/value maps with index searches and regexes, checking installed
 * packages, matching device model codes and turning a color resource into a hex string. getAllMap
 * builds on getNodeText, which in turn builds on getMiddleText.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.albeza.shop_library.log.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用业务工具Toolkit
 */
public class Util {

    /**
     * Keeps the first three and last four characters, e.g. "13812345678" becomes "138****5678";
     * null or empty input returns "", and input shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getHideText(String orgText) {
        if (TextUtils.isEmpty(orgText))
            return "";
        return orgText.substring(0, 3) + "****" + orgText.substring(orgText.length() - 4, orgText.length());
    }

    /**
     * get Dynamic password from String
     *
     * @param passwordFromSMS enterprise sending message
     * @param passwordLength  number for the length of the dynamic password
     * @return Dynamic password
     */
    public static String getDynamicPassword(String passwordFromSMS, int passwordLength) {
        // Dynamic password is generally a continuous number
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = continuousNumberPattern.matcher(passwordFromSMS);
        String dynamicPassword = "";

        // Scans every run of digits and dots; the last run of exactly passwordLength characters
        // wins, e.g. "code 123456, valid 5 min" with length 6 gives "123456", and no match gives
        // "".
        while (m.find()) {
            if (m.group().length() == passwordLength) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    /**
     * Wraps nodeName into an opening and a closing tag, so nodeName "a" on "<a>x</a>" gives "x"; a
     * null argument gives null.
     */
    public static String getNodeText(String originText, String nodeName) {
        if (originText != null && nodeName != null) {
            // judge the originText is or not from the specified xml node,
            // and get the content from the node
            String startStr = "<" + nodeName + ">";
            String endStr = "</" + nodeName + ">";
            return getMiddleText(originText, startStr, endStr);
        } else {
            return null;
        }
    }

    /**
     * get the content between the first startStr and the following endStr in the originText
     *
     * @param originText source text
     * @param startStr   start tag
     * @param endStr     end tag
     */
    public static String getMiddleText(String originText, String startStr, String endStr) {
        // Returns null if either tag is absent or no end tag follows the first start tag, since
        // indexOf then yields -1, which is below the start index.
        if (originText == null || originText.indexOf(startStr) == -1
                || originText.indexOf(endStr) == -1
                || originText.indexOf(endStr, originText.indexOf(startStr) + startStr.length()) < originText.indexOf(startStr))
            return null;
        else
            return originText.substring(originText.indexOf(startStr) + startStr.length(),
                    originText.indexOf(endStr, originText.indexOf(startStr) + startStr.length()));
    }

    /**
     * 用正则从originText中逐个取出item，并读取其中key、value节点组成Map
     *
     * @param originText 原始文本
     * @param starStr    匹配item的正则，第一个分组为item内容
     */
    public static Map<String, String> getAllMap(String originText, String starStr) {
        // starStr must contain at least one capture group, because each match reads group(1) as
        // the item.
        if (originText == null || starStr == null)
            return null;
        Map<String, String> allMap = new HashMap<String, String>();
        Pattern pattern = Pattern.compile(starStr);
        Matcher matcher = pattern.matcher(originText);
        while (matcher.find()) {
            String item = matcher.group(1);
            String key = getNodeText(item, "key");
            String value = getNodeText(item, "value");
            // An item without a key or value node stores null for it, and a repeated key
            // overwrites the earlier value.
            allMap.put(key, value);
        }
        return allMap;
    }

    /**
     * mobile_sp是否存在
     */
    public static boolean isMobile_spExist(Context ctx, String _mobile_sp) {
        boolean blnMobile_sp = false;

        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            // Package names are compared case-insensitively, and the loop stops at the first hit.
            if (pI.packageName.equalsIgnoreCase(_mobile_sp)) {
                blnMobile_sp = true;
                break;
            }
        }
        return blnMobile_sp;
    }

    /**
     * 设备是否带键盘
     */
    public static boolean isHavePwdKey(String diviDevice) {
        // Exact, case-sensitive match against a fixed list of model codes; null gives false.
        return "TY".equals(diviDevice) || "ME30".equals(diviDevice) || "M368".equals(diviDevice) || "P84".equals(diviDevice) || "G30".equals(diviDevice) || "AF60".equals(diviDevice) || "K205".equals(diviDevice) || "M7".equals(diviDevice) || "WM31".equals(diviDevice) || "M35".equals(diviDevice) || "ME32".equals(diviDevice);
    }

    /**
     * 将颜色资源转换为十六进制RGB字符串
     */
    public static String changeColor(Context context, int resources) {
        // The alpha byte is dropped, so 0xFF3366CC becomes "3366cc" in lowercase.
        StringBuffer sb = new StringBuffer();
        int colorResources = context.getResources().getColor(resources);

        // 取高八位
        int red = (0x00ff0000 & colorResources) >> 16;
        // 取中八位
        int green = (0x0000ff00 & colorResources) >> 8;
        // 取低八位
        int blue = 0x000000ff & colorResources;
        sb.append(toHexString(red));
        sb.append(toHexString(green));
        sb.append(toHexString(blue));
        LogUtils.d("changecolor=" + sb.toString());
        return sb.toString();
    }

    private static String toHexString(int value) {
        String ret;
        // Pads to two digits, e.g. 10 becomes "0a", so each masked channel always takes two
        // characters.
        if (value < 16) {
            ret = "0" + Integer.toHexString(value);
        } else {
            ret = Integer.toHexString(value);
        }
        return ret;
    }

}

/*
 * Collects app-wide constants: broadcast action names, bundle and preference keys, permission
 * request and activity result codes, merchant document ids, and tags for face SDKs and pushes.
 * Every field is static final with a literal value, so it is a compile-time constant. Code that
 * uses these constants compiles the value into itself, so changing one means rebuilding everything
 * that reads it.
 */
package com.albeza.albeza_shop.utils;

public class BaseCons {
    /**
     * 分页Tag
     */
    public static final String KEY_TAG = "tag";

    /**
     * A broadcast and its receivers match only on this exact action string, so each action here
     * must stay unique and unchanged on both sides.
     */
    public final static String BROADCAST_EXIT_START = "com.cn.albeza.exit";
    public final static String BROADCAST_EXIT_APP = "com.cn.albeza.exit_app";
    public final static String BROADCAST_PUBLIC_MSG = "com.albeza.albeza_shop.activity.HomeActivity_public_msg";

    public static final String BROADCAST_PROFIT = "com.cn.albeza.profit";

    public static final String RELY_HARDWARE = "rely_hardware";
    public static final String BROADCAST_NOTICE = "com.albeza.albeza_shop.activity.MessageActivity";
    /**
     * 有红色标记
     */
    public static final String NOTICE_REDPOINT = "red";
    /**
     * 没有红色标记
     */
    public static final String NOTICE_NO_REDPOINT = "no_red";
    /**
     * 成功
     */
    public static final String SUCCESS = "success";
    /**
     * 失败
     */
    public static final String FAILED = "failed";
    /**
     * The key is the quoted value, not the field name; data already saved under a key can be found
     * only with exactly that string.
     */
    public static final String KEY_BonusCount = "key_bonuscount";

    /**
     * The stored strings are spelled "totalelenments"; reads and writes agree only while both use
     * these constants.
     */
    public static final String KEY_TOTALELEMENTS = "key_totalelenments";
    public static final String KEY_TOTALELEMENTSLAST = "key_totalelenments_last";
    /**
     * 微信支付结果广播
     */
    public static final String BROADCAST_WX_PAY = "com.albeza.albeza_shop.WxPayResultActivity";
    /**
     * Key whose value is read back with the same string, like the other KEY_ and flag names in
     * this class.
     */
    public static final String PAYMENT_STATUS = "payment_status";
    /**
     * 客服电话前缀
     */
    public static final String H5_KEFU_NUMBER = "tel:";
    /**
     * 公告中【服务】混合URL—跳转-接口文件路由
     */
    public static final String URL_SHUAKAFUWU = "/#/shuakafuwu/";
    /**
     * Kept next to URL_SHUAKAFUWU, a route fragment meant to be appended to a web URL.
     */
    public static final String URL_TAG_Payment = "closePayment";
    /**
     * 超级刷卡
     */
    public static final String PAYMENT_TYPE = "payment_type";
    /**
     * 是否Dialog
     */
    public static final String KEY_IS_SHOW_DIALOG = "is_show_msg";
    /**
     * 智能刷
     */
    public static final String TRANS_TYPE = "trans_type";
    /**
     * Generic keys shared across screens; they are short, so another class that uses the same
     * literal reads the same entry.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_FIRST = "isFirst";
    public static final String KEY_URL = "url";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_RATE = "rate";
    public static final String KEY_BALANCE = "balance";
    public static final String KEY_BPID = "bpid";
    public static final String KEY_BANK_NO = "bank_no";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_LIST = "list";
    public static final String KEY_OPETATE = "opetate";
    /**
     * The dates travel as plain text under these keys; their format is set by whichever code
     * writes them.
     */
    public static final String KEY_STARTDATE = "startDate";
    public static final String KEY_ENDDATE = "endDate";
    public static final String KEY_APPLY_RECORD = "apply_record";
    public static final String KEY_TX_RATE = "tx_rate_info";
    public final static String KEY_PUB_MSG_KEY_DIALOG = "pub_msg";
    public final static String KEY_PUB_MSG_ONEDAY_KEY_DIALOG = "pub_oneday_msg";
    public static final String KEY_PHONE = "mobilephone";
    public static final String KEY_SCANCODE = "scancode";
    public static final String DZ_TYPE = "dz_type";
    public static final String KEY_SN = "sn";
    public static final String KEY_MERINFO = "merinfo";
    public static final String KEY_TRADE_STATUS = "trade_status";
    public static final String KEY_TRADE_MSG = "trade_msg";
    /*******************设备App 信息 start*******************************************************/
    public static final String ADDRESS_ALL = "add_all";
    public static final String ADDRESS_PROVINCE = "add_province";
    public static final String ADDRESS_CITY = "add_ci_ty";

    /**************************设备App 信息 end  **********************************************/
    /*******************
     * 登录密码，手机，AES加密
     * key_v*******************************************************/
    public static final String PHONE = "l_p";
    public static final String PWD = "l_p_new";
    public static final String AES_PWD = "l_a_p";

    /**
     * Request codes for permission and activity results are compared as plain ints.
     */
    public static final int CAMERA_EXTERNAL_STORAGE = 0;
    public static final int LOCATION = 1;
    public static final int BLUETOOTH = 1;
    /**
     * Codes for picking an image and taking a photo; they are 23 and 24, so they stay apart from
     * the small permission codes above.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int REQUEST_CODE_TAKEPIC = 24;
    /**********************
     * 设备
     ***********************************************************/
    public static final String KEY_KSN = "ksn";
    /**
     * KEY_DEVICE_KSN is "_ksn" and KEY_KSN is "ksn"; the leading underscore makes them separate
     * entries.
     */
    public static final String KEY_DEVICE_KSN = "_ksn";
    public static final String KEY_DEVICE_BLUENAME = "_bluename";
    public static final String KEY_DEVICE_WORKKEY = "workKey";
    public static final String KEY_DEVICE_IS_SIGN = "is_sign";
    /**
     * The sign-success and Bluetooth-device actions use the same prefix as the exit broadcasts but
     * are separate actions.
     */
    public static final String BROADCAST_SIGN_SUCC = "com.cn.albeza.sign.succ";
    public static final String BROADCAST_DEVICE_BLUE = "com.cn.albeza.device.blue";

    /***********************一级结算-费率
     * 更改
     * *********************************************/
    public static final int RESULTCODE_100 = 100;
    public static final int RESULTCODE_101 = 101;
    public static final int RESULTCODE_102 = 102;
    public static final int RESULTCODE_PHOTO = 103;
    public static final int RESULTCODE_BASIC = 104;
    public static final int RESULTCODE_BUS = 105;
    public static final int RESULTCODE_SETTLE = 106;
    public static final int RESULTCODE_RECORDDATE = 107;
    public static final int RESULTCODE_SUPER_MER = 108;
    public static final int RESULTCODE_SUPER_TX = 109;
    public static final int RESULTCODE_SUPER_PROFIT = 110;

    /**************************** 一级商户ID ********************************/
    public static final String Mer_id__address = "7";//地址照片
    public static final String Mer_id__khAddress = "15";//店铺照片
    public static final String Mer_id__khAcc = "3";//开户许可
    public static final String Mer_id__khm = "2";//开户名
    public static final String Mer_id__khqc = "4";//开户支行
    public static final String Mer_id__canps = "5";//餐饮卫生许可证
    public static final String Mer_id__idcard = "6";//店长身份证
    public static final String Mer_id_accType = "1";//账户类型
    /**
     * Ids 9 to 14 have no description; use them as they stand.
     */
    public static final String Mer_id__sfzfm = "10";
    public static final String Mer_id__sfzzm = "9";
    public static final String Mer_id__yhkzm = "11";
    public static final String Mer_id__yyzz = "12";
    public static final String Mer_id__dnz = "13";
    public static final String Mer_id__mtz = "14";

    public static final String CHANNELCODE = "WF_ZQ";

    /*************************** 人脸识别SDK *************************************/
    public static final String FACE_JSKJ_SDK = "JSKJ";
    public static final String FACE_XSKJ_SDK = "XSKJ";

    /*************************** 分享 *************************************/
    public static final String SUPER_PUSH_MER = "my_merchant";//我的商户
    public static final String SUPER_PUSH_PROFIT = "profit";
    public static final String SUPER_PUSH_TX = "withdrawals";//提现

}

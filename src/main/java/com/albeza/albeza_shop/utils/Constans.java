/*
 * Holds shared constants in an interface. Every field here, with or without modifiers, is
 * implicitly public static final, so the bare declarations further down are constants just like
 * the explicit ones. It holds message request codes, intent and bundle keys, server status
 * strings, input validation regexes, and a nested group of insurance-flow keys and flags. Several
 * values repeat across groups (such as "1", "0" and "success"), so a value alone does not show
 * which group it belongs to.
 */
package com.albeza.albeza_shop.utils;

public interface Constans {
    /**
     * 消息Flag----登录
     */
    public final static String MSG_LOGIN_FLAG = "1";
    /**
     * 消息Flag----登出
     */
    public final static String MSG_LOGINOUT_FLAG = "0";
    /**
     * 消息请求码----修改登录密码
     */
    public final static String MSG_UPDATE_MODIFY_PWD_TYPE = "100080";
    /**
     * 消息请求码----注册
     */
    public final static String MSG_REG_TYPE = "100010";
    /**
     * 消息请求码----忘记密码
     */
    public final static String MSG_FORGET_TYPE = "100021";
    /**
     * 激活
     */
    public final static String MSG_ACTIVATE_TYPE = "1001";
    /**
     * 申请签购的请求码
     */
    public final static String MSG_APPLY_DEVICE_TYPE = "100040";
    /**
     * 设置支付密码的请求码
     */
    public final static String MSG_SETTINT_PAY_PWD_TYPE = "100050";

    /**
     * 修改结算银行卡的请求吗
     */
    public final static String MSG_UPDATE_SETTLEMENT_CARD_TYPE = "100060";

    /**
     * 添加或修改快捷银行卡
     */
    public final static String MSG_ADD_MODIFY_TYPE = "100070";
    /**
     * 修改手机号
     */
    public final static String MSG_UPDATEPHONE_TYPE = "100030";

    /**
     * 基本的高度和宽度
     */
    public static final String HEIGHT = "height";
    /**
     * Key names for passing a width and a height.
     */
    public static final String WIDTH = "width";
    /**
     * Int modes 0, 1 and 2 for the collection, request and update service screens.
     */
    public final static int COLLECTION_SERVE = 0;
    public final static int REQUEST_SERVE = 1;
    public final static int UPDATE_SERVE = 2;
    /**
     * Lowercase status strings; SERVER_SUCCESS has the same text as BaseCons.SUCCESS, and equals
     * is case-sensitive.
     */
    public final static String SERVER_CHECKING = "checking";                 //审核中(商户签约信息审核中)
    public final static String SERVER_FAIL = "fail";                         //审核失败(商户签约信息审核失败)
    public final static String SERVER_SUCCESS = "success";                   //审核成功(商户签约信息审核成功)
    public final static String MSG_VALIDATE = "validateyiliancore8853";
    //返回码
    public final static String CODE = "code";
    //返回状态值为false时，显示表单内容
    public final static String IS_CHECK = "isCheck";
    //拍照图片的名
    public final static String IMG_FILE = "imgFile";
    //选择卡片的名称
    public final static String BANK_NO = "bankNo";
    //商户名称
    public final static String MERCHANT_NAME = "merchant_name";
    //商户编号
    public final static String MERCHANT_NO = "merchant_no";
    //对账单存根
    public final static String MERCHANT_STUB = "merchant_stub";
    //密码类型
    public final static String PWD = "pwd";
    //直接从开户方法影像件清单的PhotoList到拍照
    public final static String PHOTO_LIST = "PhotoList";
    //从拍照到上传
    public final static String PHOTO_REMARK = "remark";
    //请使用以下证件进行本次
    public final static String PAPER_FILE = "PaperFile";
    /**
     * Key for the super-swipe payment; PAY_SOURCE_SUPER_SWIPER below is a separate payment-source
     * value.
     */
    public final static String PAY_SUPER_SWIPER = "superGather";//超级刷卡

    public final static String CASH_SERVICE_ID = "cashServiceId";
    //重置密码
    public final static String RESET_PWD = "reset_pwd";

    //设备名称
    public final static String DEVICE_NAME = "device_name";
    //跳转参数
    //跳转到购买主扫界面
    public final static String CONNECT_GO_SWIPE = "connect_go_swipe";
    //跳转到三合一界面
    public final static String CONNECT_SWIPE = "connect_swipe";
    //跳转到入网界面
    public final static String CONNECT_INTO = "connect_into";
    //写卡跳转
    public final static String CONNECT_DEVICE_QRCODE = "connect_device_qrcode";
    //欢乐送使用会被从欢乐送包页跳转来
    public final static String CONNECT_HAPPY_SEND = "connect_happy_send";
    //欢乐送使用回来的跳转参数
    public final static String CONNECT_HAPPY_RETURNS = "connect_happy_returns";
    public final static String CONNECT_SUPER_GATHER = "connect_super_gather";


    /**
     * 交易时间
     */
    public final static String TRADE_TIME = "trade_time";
    /**
     * 交易金额
     */
    public final static String TRADE_MONEY = "trade_money";
    /**
     * 交易卡号
     */
    public final static String TRADE_CARD_NO = "trade_card_no";
    /**
     * RECEIVE_FLAG is the key under which the receipt mark is passed.
     */
    public final static String RECEIVE = "receive";
    public final static String TRADE_TYPE = "trade_type";
    public final static String RECEIVE_FLAG = "receive_flag"; //收款标记

    public final static String PHONE = "phone";//手机号
    /**
     * 钱袋子产品编号
     */
    public final static String ITEM_ID = "itemId";
    public final static String ITEM_NAME = "itemName";
    public final static String PHOTO = "photo";
    /**
     * Anchors bind to each side of the | alternation. With String.matches, which needs the whole
     * input to match, "abc" and "123" pass and "a1" fails.
     */
    public final static String NUM_LET_REGEX = "^([A-Za-z]+)|([0-9]+)$";
    /**
     * Allows characters from 一 to 龥 (a CJK ideograph range), underscore, ASCII letters, and the
     * dot marks · and •, with 1 to 30 characters. With String.matches, "A·B" passes and "Ann Lee"
     * fails because of the space.
     */
    public final static String NAME_REGEX = "[一-龥_a-zA-Z\\·\\•]{1,30}";
    /**
     * 通道类型
     */
    public final static String MERTYPE = "MerType";
    //返回提示
    public final static String HAS_HINT = "hasHint";
    /**
     * 卡片内容
     */
    public final static String CARD_CONTENT = "card_content";
    /**
     * 关于注册
     */
    public final static String REGISTER = "register";
    /**
     * 二级商户二维码
     */
    public final static String ACQ_MERCHANT_NO = "acqMerchantNo";
    public final static String ACQ_MERCHANT_TYPE = "acqMerchantType";
    public final static String OPERATE = "operate";
    /**
     * 蓝牙名称
     */
    public final static String BLUE_NAME = "blue_name";
    /**
     * 价值证明列表
     */
    public final static String ARILIST = "ariList";
    /**
     * 文件路径
     */
    public final static String FILE_PATH = "filePath";
    /**
     * 视频文件路径
     */
    public final static String LIVENESS_FILE_PATH = "livenessfilePath";

    public final static String SERVER_APPLY = "apply";//申请中
    public final static String SERVER_UPDATE = "update";//可以升级
    public final static String QUICK_PAY = "quick_pay";
    /**
     * The key's text is "uerId" as written; readers must use this constant, not the spelled-out
     * word.
     */
    public final static String USER_ID = "uerId";
    /**
     * The values run 1 to 3 here, and PAY_SOURCE_SUPER_SWIPER adds "4"; all are strings, so
     * compare them with equals.
     */
    public final static String PAY_SOURCE = "pay_source";//1/2/3 （刷卡/快捷/扫码）
    public final static String PAY_SOURCE_SWIPER = "1";//刷卡
    public final static String PAY_SOURCE_QUICK = "2";//快捷
    public final static String PAY_SOURCE_WE_ALI = "3";//微信/支付宝


    /**
     * Together with SWIPE_DEVICE_REQUEST (3), these request codes take 3, 4 and 5.
     */
    public static final int QUICK_PAY_PWD_REQUEST = 4;
    public static final int QUICK_PAY_ADD_REQUEST = 5;
    /**
     * From here on, fields have no modifiers but are still public static final constants because
     * they sit in an interface.
     */
    String BP_NAME = "bp_name";
    String CARD_NO = "card_no";
    String IS_CREDIT = "is_credit";
    String TERMINAL_NO = "terminal_no";
    String TICKET_INFO = "ticket_info";
    /**
     * Intake status values: CREATE before network entry, CHECK_IN after it; both are uppercase.
     */
    String STATUS_CREATE = "CREATE";           //预受理,未入网
    String STATUS_CHECK_IN = "CHECK_IN";       //已入网
    String INTO_INFO = "intoInfo";             //保存入网信息
    String KSN = "ksn";
    int SWIPE_DEVICE_REQUEST = 3;
    /**
     * Tags for the four main fragments; each tag must be unique in a fragment manager.
     */
    String SHOPPING_FRAGMENT = "shopping_fragment";
    String LIFE_FRAGMENT = "life_fragment";
    String MY_FRAGMENT = "my_fragment";
    String SHOP_FRAGMENT = "shop_fragment";

    String TRANS_CHOSEMERCHANT_FEE_TYPE = "4";           //选择商户的费率类型
    /**
     * One or more ASCII letters, digits, or CJK characters from U+4E00 to U+9FA5. "Shop1" passes;
     * "Shop 1" fails on the space and "" fails on +.
     */
    String MER_NAME_REGEX = "^[a-zA-Z0-9\\u4E00-\\u9FA5]+$";  //商户名称 字母+数字+汉字
    /**
     * Exactly 16 to 19 digits: a 16-digit number passes, and 15 digits or any spaces fail.
     */
    String CARD_REGEX = "^\\d{16,19}$";
    /**
     * Accepts 15 digits, 18 digits, or 17 digits followed by X or x; each alternative is anchored
     * on its own.
     */
    String ID_REGEX = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
    String PRAYER = "prayerList";               //祈愿信息传输
    String PAY_SOURCE_SUPER_SWIPER = "4";       //超级刷卡
    String IS_FAILED = "isFailed";

    /**
     * Android colors are ARGB ints, so 0xb2 (178 of 255) is the alpha over black RGB, about 70%
     * opaque.
     */
    int GRAY_LUCENCY_COLOR = 0xb2000000;//透明灰色

    //------------------三合一接口------------------------------
    String QUICK_AMOUNT = "quick_amount";
    String QUICK_STATUS = "quick_status";
    String QUICK_EXPLAIN = "quick_explain";

    /**
     * DEL_CARD and the following keys pass card deletion state, frozen amount and an intent flag.
     */
    String DEL_CARD = "del_card";

    /**
     * 冻结金额
     */
    String FROZEN_MONEY = "frozen_money";
    /**
     * Intent标识
     */
    String INTENT_FLAG = "intent_flag";

    /************************  FeedBack参数Tag *****************************************/
    String FLAG_RECHARGE_RETURNS = "flag_recharge_returns";//充值返现
    /**
     * Feedback tags tell the feedback screen which return kind or photo is passed.
     */
    String FLAG_ENCOURAGE_GOLD_RETURNS = "flag_encourage_gold_returns";//激励金返现
    String FeedBack_Photo = "feedBackPhoto";

    /************************  店员 *****************************************/
    String CLERK_FLAG = "clerk";
    /**
     * The clerk's name key is just "name", so it matches any other use of that literal.
     */
    String CLERK_NAME = "name";

    /******************************** 保险 ***************************************************/
    interface ZJX_ABOUT {
        //刷卡成功跳转补单页面
        public static final String zjxladderZjx = "ZJX_LADDER";
        //保险补单标识
        public static final String zjxOrderNoFlag = "ZJX_ORDER_NO_FLAG";
        /**
         * Fields of a nested interface are also implicitly public static final and are reached as
         * Constans.ZJX_ABOUT plus the name.
         */
        public static final String zjxAppCheck = "ZJX_APPCHECK";              //APP是否审核通过
        public static final String zjxIsShow = "ZJX_IS_SHOUW";  //为显示消息页面的保险补单图标
        //是否显示补单
        public static final String isShow_YES = "1";
        /**
         * Yes/no flags in this group are "1" and "0", so a stored value cannot tell which group
         * wrote it.
         */
        public static final String isShow_NO = "0";
        //购买保险key
        public static final String zjxBuyInsuranceKey = "ZJX_BUY_INSURANCE_KEY";
        public static final String zjxHasBuyKey = "ZJX_HAS_BUY__KEY";  //保单查询结果
        public static final String zjxDeatilKeyFlag = "ZJX_DETAIL_KEY_FLAG";  //保单详情
        public static final String zjxQueryFlagKey = "ZJX_QUERY_FLAG_KEY";    //保险查询页面订单列表
        public static final String zjxOrderDetailFlag = "ZJX_ORDER_DETAIL_FLAG";  //保险订单详情
        /**
         * Keys for insurance type and coverage; the coverage key text is "zjxOrder_nPrmKey",
         * without the second underscore of the field name.
         */
        public static final String zjxOrder_bxType_Key = "zjxOrder_bxType_Key";//保险类型

        public static final String zjxOrder_nPrm_Key = "zjxOrder_nPrmKey"; //保额

        public static final String Is_ZJX_Y = "1"; //Y

        public static final String Is_ZJX_N = "0";//N

        /**
         * To-buy flags: "1" buys now, "0" buys later.
         */
        public static final String Is_ZJX_TOBUY_Y = "1";//立即购买保险
        public static final String Is_ZJX_TOBUY_N = "0";//后续购买保险
        /**
         * The purchase result strings are uppercase and equal ZJX_BDTYPE_SUCCESS and
         * ZJX_BDTYPE_FAILED below.
         */
        public static final String Is_ZJX_HASEBUY_SUCCESS = "SUCCESS";     //购买保险标识-成功
        public static final String Is_ZJX_HASEBUY_FAILED = "FAILED";       //购买保险标识-失败
        /**
         * Query filters: "1" bought, "0" not bought, "2" all.
         */
        public static final String Is_ZJX_QUERY_TYPE_YES = "1";         //选择购买保险-已
        public static final String Is_ZJX_QUERY_TYPE_NO = "0";         //未
        public static final String Is_ZJX_QUERY_TYPE_ALL = "2";  //全部
        /**
         * The insurance status has four values: INIT, SUCCESS, FAILED and OVERLIMIT.
         */
        public static final String ZJX_BDTYPE_INIT = "INIT";//保盾状态
        public static final String ZJX_BDTYPE_SUCCESS = "SUCCESS";//保盾状态
        public static final String ZJX_BDTYPE_FAILED = "FAILED";//保盾状态
        public static final String ZJX_BDTYPE_OVERLIMIT = "OVERLIMIT";//保盾状态
        /**
         * App approval flags: "0" means not approved and "1" means approved.
         */
        public static final String appCheck_NO = "0";              //APP是否审核通过-未通过
        public static final String appCheck_YEW = "1";              //APP是否审核通过-通过
    }

}

/*
 * Holds the server endpoint addresses the app calls, plus one helper that builds the parameters
 * sent with every request. Most addresses are built once, when the class loads, by joining
 * API_HOST_URL with a path. A few are passed through OkHttpClientManager's changeUrl first, and a
 * few are complete addresses of their own. getParams gathers fixed client values, build settings,
 * the team id resource and the saved login values into a fresh map that OkHttpClientManager merges
 * into its requests.
 */
package com.albeza.albeza_shop.utils;

import android.text.TextUtils;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.app.MyApplication;
import com.albeza.albeza_shop.model.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are static and are set in declaration order during class loading. Because some fields
 * call OkHttpClientManager.getInstance(), the first use of any ApiUtil field also creates that
 * manager. Most fields are not final, so any code can reassign them at runtime. Some values end in
 * "?" or "=" and expect the caller to append a query string or a value. renrendaili_mengzhu uses
 * positional %1$s, %2$s and %3$s slots, which String.format fills in that order: merchant number,
 * mobile phone, team id.
 */
public class ApiUtil {

	//汇享签协议地址
	public static final String HAPPY_RETURNS_AGREEMENT = "http://www.shop-pay.example/HY_agreement.html";

	//身份证H5识别SDK，授权地址
	public static final String LICENSE_INFO_URL = "https://cloud-license.linkface.cn/json/LICENSE_ID_PLACEHOLDER.json";
	//接口地址
	public static String API_HOST_URL = "https://core.shop-api.example/core2/";

	/**
	 * API_HOST_URL must stay declared above every field that uses it. A forward reference by
	 * simple name in a static initializer does not compile, and a qualified one would read it
	 * while still null. The joined strings are copied when the class loads. For example, if
	 * API_HOST_URL is later set to another host, get_pub_data still keeps the old host, and any
	 * field that should follow the new host must be rebuilt by hand.
	 */
	public static String get_pub_data = API_HOST_URL + "pub/merPubData.do?";
	//检查商户状态
	public static String get_mer_status_url = API_HOST_URL + "merchant/getMerStatus";
	//获取注册的验证码
	public static String get_captcha_url = API_HOST_URL + "mer/user/mobileCode.do?";
	//验证验证码
	public static String exam_captcha_url = API_HOST_URL + "mer/user/verifyMobileCode.do";
	//商户注册
	public static String register_url = API_HOST_URL + "mer/user/merRegist.do";
	//商户登录
	public static String login_url = API_HOST_URL + "mer/user/merLoginMbs.do?";
	//修改密码
	public static String update_pwd_url = API_HOST_URL + "mer/user/updatePwd.do?";

	//新创建图形验证码地址
	public static String card_createpiccode_url = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL)+ "card/createPicCode?key=";
	//新创建手机验证码地址
	public static String card_newcreatemobilecode_url = API_HOST_URL + "card/newCreateMobileCode?";
	//查看店铺信息
	public static String shop_show_url = API_HOST_URL + "shopping/shopShow";
	//搜索完善店铺信息
	public static String shop_search_url = API_HOST_URL + "shopping/searchShop";
	//查看商店商品列表
	public static String goods_show_url = API_HOST_URL + "shopping/shopGoods";
	//查看订单号
	public static String bill_no_url = API_HOST_URL + "mer/billNo";
	//查看商城订单
	public static String shop_order_url = API_HOST_URL + "mer/shopOrderShow";
	//云微店判断是提现还是开店
	public static String mer_product_url = API_HOST_URL + "shopping/merProduct";
	//查询首页信息
	public static String shop_index_url = API_HOST_URL + "store/queryIndexInfo";
	//查询商品列表
	public static String shop_list_url = API_HOST_URL + "shopping/goodsList";
	//查询我的订单
	public static String my_order_url = API_HOST_URL + "shopping/myOrder";

	//收款码 获取二维码
	public static String get_gather_code_url = API_HOST_URL + "gather/getGatherCode";
	//mpos发送WorkKey
	public static String work_url = API_HOST_URL + "mer/workKey";
	//验证实名认证信息接口
	public static String swipe_auth_url = API_HOST_URL + "card/auth";
	//刷卡交易 验证系统
	public static String ver_mobile_code_url = API_HOST_URL + "card/verifyMobileCode";
	//验证刷卡交易 res_cde 2003换卡人id
	public static String ver_user_url = API_HOST_URL + "card/verifyUser";
	//刷卡交易
	public static String swipe_card_url = API_HOST_URL + "mer/merGather";
	//签名上传接口
	public static String sign_up_load_url = API_HOST_URL + "mer/signUpload";

	//我的交易   列表查询
	public static String selectCollectionRecord_url = API_HOST_URL + "collectionRecord/selectCollectionRecord";
	//我的交易 条件查询
	public static String selectCollectionRecordByParam_url = API_HOST_URL + "collectionRecord/selectCollectionRecordByParam";
	//我的交易 详情查询
	public static String selectCollectionRecordDetail_url = API_HOST_URL + "collectionRecord/selectCollectionRecordDetail";

	//账户结算 查询用户交易信息，可提现结算的金额，及结算中的汇总信息
	public static String selectQuerySettle_url = API_HOST_URL + "merchant/querySettle";
	//已结算信息查询 --- 列表信息  详情
	public static String selectQuerySettledDetail_url = API_HOST_URL + "merchant/settleDetail";

	//开通服务第一次申请
	public static String serverDetail_url = API_HOST_URL + "merchant/fialMerCombo";
	//开通服务再次查询（附图上传页带出要填写的信息）
	public static String queryServerDetail_url = API_HOST_URL + "merchant/onceMoreCombo";
	//开通服务提交审核（再次开通申请）
	public static String updateServerMerInfo_url = API_HOST_URL + "merchant/updateMerInfo";
	//开通通道第二次申请
	public static String updateServerMerInfoTwo_url = API_HOST_URL + "merchant/onceMoreIntoPieces";
	//取消申请
	public static String cancel_serverApply_url = API_HOST_URL + "merchant/awayApplication";

	//商户产品信息
	public static String server_getproduct_url = API_HOST_URL + "merchant/getProduct";
	//申请提额/购买产品
	public static String server_upgradeProduct_url = API_HOST_URL + "merchant/upgradeProduct";
	//查询商户产品升级  /merchant/getMerProduct ：
	public static String server_getMerProduct_url = API_HOST_URL + "merchant/getMerProduct";

	//我的——设置交易密码发送验证码
	public static String my_validation_pwd_url = API_HOST_URL + "userUpdateController/userValidationPwd";
	//我的——修改密码
	public static String my_update_pwd_url = API_HOST_URL + "userUpdateController/userUpdatePwd";
	//我的——忘记交易密码-修改密码
	public static String my_update_phone_url = API_HOST_URL + "userUpdateController/userUpdateMobilephone";

	//帮助中心
	public static String help_center_url = API_HOST_URL + "explanation";
	//查询商户已绑定设备
	public static String bind_device_query_url = API_HOST_URL + "merchant/boundTerminal";
	//查询商户反馈问题类型
	public static String feedback_type_query_url = API_HOST_URL + "userUpdateController/queryFeedbackProblemType";
	//我的——添加商户意见
	public static String feedback_url = API_HOST_URL + "userUpdateController/addUserFeedback";
	//我的——商户公告
	public static String mer_message_url = API_HOST_URL + "merchant/getMerchantNotice";
	//查询商户账号余额
	public static String account_balance_url = API_HOST_URL + "collectionRecord/selectAccountBalance";

	//收款码 商户扫码客户码获取银行渠道和费率
	public static String wechat_qrcode_content_url = "/gather/gatherProcess?";

	//一键免费得钱码
	public static String onekey_moremoney = "http://www.shop-pay.example/amount/view-html/amount.html";
	//银行卡识别
	public static String linkface_url = "http://cloudapi.linkface.cn/ocr/parse_bankcard_ocr_result";

	//渠道限制检查
	public static String checkPassage_url = API_HOST_URL + "checkPassage";
	//快捷支付
	public static String preFastPayByFront_url = API_HOST_URL + "preFastPayByFront";
	//查询商户是否开通福分排名优惠活动
	public static String checkActivitySwitch_url = API_HOST_URL + "merchant/checkActivitySwitch";
	//mbs升级配置查询接口
	public static String hack_url = API_HOST_URL + "merchant/hack";
	//查询商户最新服务费费率
	public static String getServiceRate = API_HOST_URL + "getServiceRate";
	//更换收款码——已升级
	public static String gatherUserable_url = API_HOST_URL + "gather/gatherUserable";
	//查询商户收款账户信息——已升级
	public static String merAccInfo_url = API_HOST_URL + "merchant/merAccInfo";
	//等级渠道页面跳转链接
	public static String getShareInfo_url = API_HOST_URL + "superPushClient/getShareInfo";
	//更改商户收款通道页面对应的信息
	public static String getAutoMbpChannel_url = API_HOST_URL + "autoCheck/getAutoMbpChannel";
	//查询终端绑定状态
	public static String selectTerminal_url = API_HOST_URL + "collectionRecord/selectTerminal";
	//终端过期 查询商户产品
	public static String get_mer_pro_url = API_HOST_URL + "merchant/getMerProduct";
	//进件页选择需要填写的信息
	public static String get_require_item = API_HOST_URL + "merchant/getRequire";
	//上传图片到渠道
	public static String upload_photo_ur = API_HOST_URL + "merchant/merInfoAdd";
	//进件mcc
	public static String get_mcc = API_HOST_URL + "merchant/mcc";
	//证件有效期检查
	public static String check_id_no = API_HOST_URL + "merchant/regAgeScope";
	//结算人银行账号检查
	public static String check_bank_card = API_HOST_URL + "merchant/checkSettleAccountNo";
	//基础信息检查
	public static String check_base_info = API_HOST_URL + "merchant/BaseInfoCheck";
	//查询支行（分行）列表
	public static String get_branch = API_HOST_URL + "merchant/getBankAndCnap";
	//提交进件信息
	public static String save_into_info = API_HOST_URL + "merchant/merInfoAdd";
	//查询产品详情
	public static String service_info_url = API_HOST_URL + "store/getServices";
	//查询当月交易金额
	public static String month_money_url = API_HOST_URL + "merchant/getTransAmount";

	//我要购机---查询终端类型
	public static String get_terminal_type = API_HOST_URL + "terminalApply/queryTerminalType";
	//我要购机---提交配机订单
	public static String apply_terminal_api = API_HOST_URL + "terminalApply/addTerminalApply";
	//我要购机---查询机具申请记录
	public static String terminal_apply_record = API_HOST_URL + "terminalApply/terminalApplyRecord";

	//获取验证码检查
	public static String validation_code_url = API_HOST_URL + "userUpdateController/validationCode";
	//设置新交易密码验证手机号码
	public static String validation_pay_pwd_url = API_HOST_URL + "userUpdateController/userValidationPayPwd";
	//设置/修改交易密码
	public static String commit_pay_pwd_url = API_HOST_URL + "userUpdateController/commitPayPwd";

	//提现记录查询
	public static String tx_record_url = API_HOST_URL + "settle/selectSettleInfo";
	//提现详情查询
	public static String tx_details_url = API_HOST_URL + "settle/selectSettleInfoDetail";
	//账户余额查询
	public static String tx_settle_money_url = API_HOST_URL + "settle/selectSettleMoney";
	//提现信息校验
	public static String tx_commit_val_url = API_HOST_URL + "settle/valdataSettle";
	//提交提现
	public static String tx_commit_url = API_HOST_URL + "settle/commitSettleMoney";

	//刷新更换收款码
	public static String update_gather_code_url = API_HOST_URL + "gather/updateGatherCode";

	//查询商户添加信用卡
	public static String get_bank_card_url = API_HOST_URL + "creditCard/getAllCreditCard";
	//添加信用卡
	public static String add_credit_card_url = API_HOST_URL + "creditCard/addCreditCard";
	//删除商户信用卡
	public static String del_credit_card_url = API_HOST_URL + "creditCard/deleteCreditCard";
	//查询 还款状态信息  （关闭或者开启计划）
	public static String get_warn_credit_card = API_HOST_URL + "creditCard/getWarnCreditCard";
	//关闭或者开启计划
	public static String remove_credit_url = API_HOST_URL + "creditCard/removeCreditWarn";
	//查询银行名称
	public static String get_bank_name_url = API_HOST_URL + "creditCard/getBankName";
	//更新商户添加的信用卡
	public static String update_credit_url = API_HOST_URL + "creditCard/updateCreditCard";
	//查询单个商户已添加的信用卡
	public static String get_credit_card_url = API_HOST_URL + "creditCard/getMerCreditCard";
	//商户信用卡快捷支付
	public static String quick_pay_url = API_HOST_URL + "preFastPay";
	//预下单验证信息接口
	public static String val_quick_pay_url = API_HOST_URL + "valFastPay";
	//商户快捷支付查询
	public static String query_quick_pay_url = API_HOST_URL + "queryFastPay";
	//交易记录
	public static String collection_record_url = API_HOST_URL + "collectionRecord/selectCollectionRecordV22";
	//交易详情
	public static String collection_record_detail_url = API_HOST_URL + "collectionRecord/selectCollectionRecordDetailV22";
	//查询结算信息查询
	public static String show_settlement_account = API_HOST_URL + "card/showSettlementAccount";
	//结算信息更新
	public static String update_settlement_account = API_HOST_URL + "card/updateSettlementAccount";

	//查询门店员工信息
	public static String get_clerk_all_info = API_HOST_URL + "store/getStorAllInfo";
	//添加员工
	public static String add_clerk = API_HOST_URL + "store/insertInfo";
	//修改员工信息
	public static String update_clerk_Info = API_HOST_URL + "store/updateInfo";
	//删除员工信息
	public static String delete_clerk = API_HOST_URL + "store/delInfo";
	//店员交易记录
	public static String clerk_record_url = API_HOST_URL + "collectionRecord/selectCollectionRecordStore";
	//获取所有的收单机构商户类型
	public static String get_merchant_type_url = API_HOST_URL + "mer/getAcqMerchatTypeList.do";
	//查询收单商户地区编码
	public static String get_ZxMerArea_url = API_HOST_URL + "mer/getZxMerArea";
	//保存注册类型对应的收单机构商户类型
	public static String saveselfchooseacqmertype_url = API_HOST_URL + "merchant/saveSelfChooseAcqMerType";
	//保存主动选择的收款商户
	public static String saveSelfChooseAcqMer_url = API_HOST_URL + "merchant/saveSelfChooseAcqMer";
	//手动解绑终端
	public static String clearChooseAcq_url = API_HOST_URL + "merchant/clearChooseAcq";
	//兑换列表
	public static String getposauthlist_url = API_HOST_URL + "merchant/getPosAuthList";
	//兑换
	public static String realAuthPos_url = API_HOST_URL + "card/realAuthPos";

	//获取联系方式
	public static String get_help_url = API_HOST_URL + "merchant/contactInformation";

	//异常日志上传接口
	public static String app_log_url = API_HOST_URL + "applog/log/file";

	//汇享签展示接口
	public static String show_happy_send = API_HOST_URL + "activity/happySendActivity";
	//获取提现信息
	public static String happy_send_withdrawals_info = API_HOST_URL + "activity/happySendWithdrawals";
	//提现
	public static String happy_send_withdrawals = API_HOST_URL + "settle/hlsCash";
	/**
	 * This address and the other full addresses here, such as the agreement, share, loan and
	 * notice pages, are not built from API_HOST_URL. Changing the host therefore never moves them.
	 * wechat_qrcode_content_url is neither absolute nor joined to the host; it starts with "/" and
	 * needs a base added by whoever uses it.
	 */
	public static String happy_send_agreement = "http://www.shop-pay.example/happysend/agreement.html";

	//闪惠付绑定设备
	public static String bind_device_url = API_HOST_URL + "merchant/terminalBinding";
	//消息推送教程
	public static String super_push_notice = "http://www.shop-pay.example/sqbczb/view-html/notice.html";
	//圈子邀请码
	public static String super_jh_code = API_HOST_URL + "merchant/superJhCode";
	//查询圈子邀请码是否可用
	public static String check_super_sn = API_HOST_URL + "merchant/checkSuperCodeSn";
	//超级推客查询
	public static String super_push_profit = API_HOST_URL + "superPushClient/superPushProfit";
	//超级推客查询详情
	public static String super_push_profit_details = API_HOST_URL + "superPushClient/superPushProfitDetail";
	//获取商户列表信息
	public static String get_merchant_list = API_HOST_URL + "superPushClient/merList";
	//取现信息查询
	public static String super_withdrawals = API_HOST_URL + "superPushClient/happySendWithdrawals";
	//提现接口
	public static String super_push_cash = API_HOST_URL + "superPushClient/superPushCash";
	//超级推客提现记录列表
	public static String super_withdrawals_record = API_HOST_URL + "superPushClient/getCashList";
	//分享给好友：
	public static String super_push_wechat_share  = "http://www.shop-pay.example/sqbczb/view-html/share.html?teamId=200010&recommendedSource=1&recommendedUserId=";
	//分享二维码
	public static String super_push_qrcode = API_HOST_URL + "superPushClient/superPushShare?recommendedUserId=";
	//超级推客微信好友一般分享图标
	public static String super_push_wechat_share_icon  = "https://spp.shop-cdn.example/icon_weixinhaoyou.png";
	//邀请人页面
	public static String super_push_wcy_details = "http://www.shop-pay.example/sqbczb/view-html/wcy-detail.html";


	//用户签到
	public static String sign_in_url = API_HOST_URL + "coupon/sign";

	//获取优惠券列表的接口
	public static String get_rebate_url = API_HOST_URL + "coupon/giving_list";
	//第一个优惠券（抵扣券）使用记录接口
	public static String get_usedetails_url = API_HOST_URL + "superFanClient/findCouponUsedDetail";
	//优惠券数量接口
	public static String get_bonusCount_url = API_HOST_URL + "coupon/bonusCount";

	//优惠券 --超级返 ---获取超级返金额
	public static String get_super_rebate = API_HOST_URL + "activity/superReturn";
	//签到返 展示接口
	public static String get_super_rebate_2 = API_HOST_URL + "activity/signinReturn";
	//优惠券选择接口超级返
	public static String get_trade_discount = API_HOST_URL + "superFanClient/transOrderCouponInfo";
	//优惠券数量查询接口充值返
	public static String get_rechargecount = API_HOST_URL + "rechargeReturn/rechargeCount";

	//充值返优惠券列表展示接口
	public static String get_rechargeCouponList = API_HOST_URL + "rechargeReturn/rechargeCouponList";

	//查询客服
	public static String show_customer_url = API_HOST_URL + "customServiceOnline/openEntrance";

	//云闪付服务费分润明细接口
	public static String cloudPayProfit = API_HOST_URL + "cloudPay/cloudPayProfit";
	//提现记录展示接口
	public static String cloudCash = API_HOST_URL + "cloudPay/cloudCash";
	//提现展示接口
	public static String happySendWithdrawals = API_HOST_URL + "cloudPay/happySendWithdrawals";
	//云闪付服务费分润明细详情接口
	public static String cloudPayProfitDetail = API_HOST_URL + "cloudPay/cloudPayProfitDetail";

	//未使用优惠券数量接口	rechargeReturn/getCoupons
	public static String get_getCoupons = API_HOST_URL +"rechargeReturn/getCoupons";
	//优惠券数量查询总接口	coupon/checkCouponNum
	public static String get_checkCouponNum = API_HOST_URL +"coupon/checkCouponNum";

	//充值返已使用抵换券查询接口
	public static String get_getUsedCoupons = API_HOST_URL + "rechargeReturn/getUsedCoupons";

	//czf订单查询
	public static String czf_order_url = API_HOST_URL + "mer/czfOrderShow";
	//czf支付
	public static String czf_payment_url = API_HOST_URL + "mer/czfPayment";

	//真实商户名校验
	public static String merchant_name_filter_url = API_HOST_URL + "merchant/checkMerName";

	//贷款入口
	public static String loan_url = "http://loan.partner.example/loan/wx/index!index.action?merchantNo=";

	//鼓励金
	public static String encouragingGold_url = "http://www.shop-pay.example/v2oem/EncouragingGold/eg-agreement-sqb.html";

	//查询省市区地址限制
	public static String getAddressLimit_url = API_HOST_URL + "merchant/getAddressLimit";

	//查询订单详情接口
	public static String get_zjxTransOrderDetail = API_HOST_URL + "zjx/zjxTransOrderDetail?orderNo=";
	//代还信用卡说明
	public static String get_zjxExplanation = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL)+ "zjx/zjxExplanation?exType=";
	//进入盟主页面
	public static String renrendaili_mengzhu = OkHttpClientManager.getInstance().changeUrl(API_HOST_URL)+ "merchant/toMyAlly?merchantNo=%1$s&mobilePhone=%2$s&teamId=%3$s";

	//公共参数  ，OkHttpClientManager 中调用
	public static Map<String,String> getParams(){
		// A new HashMap is built on each call, so a caller can add or overwrite entries without
		// affecting later requests. Putting an existing key again replaces its value. For example,
		// a caller that sets its own merchantNo after merging replaces the blank one set below.
		Map<String,String> params = new HashMap<String,String>();
		//超级返
		params.put("superPushTag","1");
		//mbsc系统版本号    1-android; 0-ios;
		params.put("mbsc_phoneOS","1");
		// Version name and app type come from the ConfigPorperties singleton. They are read again
		// on every call rather than cached here.
		params.put("clientVersion", ConfigPorperties.getInstance().getVersionName());
		// The team id is read from a string resource through MyApplication's instance, so this
		// depends on that instance being available whenever getParams is called.
		params.put("appType", ConfigPorperties.getInstance().getAppType());
		//公司标识
		params.put("teamId", MyApplication.getInstance().getResources().getString(
				R.string.lib_team_id));
		// These six keys are always present with empty strings. The server therefore receives each
		// name even when the request carries no value for it, unless the caller overwrites the
		// entry with a real one.
		params.put("channel", "");
		params.put("mbsSeqNo", "");
		params.put("divNo", "");
		params.put("tradeId", "");
		params.put("merchantNo", "");
		params.put("posName", "");
		// TextUtils.isEmpty is true for both null and "". When no user is logged in, the token key
		// is left out entirely instead of being sent blank. The saved user data is fetched once
		// for the check and again for the value.
		if (!TextUtils.isEmpty(UserData.getUserDataInSP().getToken())){
			params.put("token", UserData.getUserDataInSP().getToken());
		}
		// authCode follows the same rule as token, and each is checked on its own. A user may
		// therefore send a token without an authCode, or the reverse, depending on what was saved.
		if (!TextUtils.isEmpty(UserData.getUserDataInSP().getAuthCode())){
			params.put("authCode",  UserData.getUserDataInSP().getAuthCode());
		}


		// The map always holds 11 entries, plus token and authCode when each is saved. For
		// example, a logged-in user with a token but no authCode yields 12 entries. HashMap keeps
		// no insertion order, so callers must not rely on the order in which the parameters are
		// iterated.
		return params;
	}
}

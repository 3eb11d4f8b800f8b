/*
 * Drives a Bluetooth card-swipe terminal through a RequestPos SDK object and turns its
 * asynchronous replies into numbered callback(code, payload) events for the PayManger base class.
 * Requests such as open device, read device info, swipe, sign-up and MAC calculation go out on
 * short-lived background threads or directly, and the terminal answers through the inner
 * CallBackPos listener registered in init. A swipe has two phases: a card-read callback fills
 * cardInfo and builds a MAC input, sends that input back to the terminal, and the MAC callback
 * adds the MAC and delivers cardInfo with code 8. The fields amount, merchantNo, tradeTime and
 * cardInfo are shared between swiperCard and the callbacks, so the callbacks depend on swiperCard
 * having set them for the current swipe. Two command sets coexist, the plain one and the
 * YS-prefixed one, chosen per swipe by the "device_type" entry.
 */
package com.albeza.box.alipay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.cylalix.yifubao.api.ICallBackPosInteface;
import com.cylalix.yifubao.api.IRequestPosInteface;
import com.cylalix.yifubao.api.impl.RequestPos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 天翼刷卡设备
 */

public class YLST_TY_PayManger extends PayManger {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager to another thread.
     */
    private static volatile YLST_TY_PayManger instance = null;
    private IRequestPosInteface posInstance;
    private ICallBackPosInteface callBackPos;
    /**
     * Timeout in milliseconds for the MAC and QR-result requests and for every MAC request started
     * from the callbacks; getSKN and connectionDevice pass their own literal 3000 instead.
     */
    private int intTimeOut = 3000;  //硬件通讯指令超时时间
    // 银闪通刷卡 //
    String merchantNo, tradeTime, strMd5, amount;
    /**
     * Rebuilt from scratch by each card-read callback and completed by the matching MAC callback,
     * so only one swipe can be in flight at a time.
     */
    Map<String, String> cardInfo;

    /**
     * Uses the application context rather than an Activity, so the singleton does not hold on to a
     * screen.
     */
    private YLST_TY_PayManger() {
        mContext = CustomApplcation.getInstance();
        init();
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls cheap, and the
     * second check inside the lock stops two threads from each building a manager; after destroy
     * clears instance, the next call builds a fresh manager with new SDK objects.
     */
    public static YLST_TY_PayManger getInstance() {
        if (instance == null) {
            synchronized (YLST_TY_PayManger.class) {
                if (instance == null) {
                    instance = new YLST_TY_PayManger();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // The guard keeps repeated init calls from replacing the SDK object and its registered
        // listener.
        if (null == posInstance) {
            posInstance = new RequestPos(mContext);
            //初始化callBack
            callBackPos = new CallBackPos();
            posInstance.setCallBack(callBackPos);
            printLog("初始天翼设备对象");
        }
    }

    @Override
    public String getDeviceNames() {
        return "TY";
    }

    @Override
    public void getSKN() {
        // Runs on its own thread so the blocking SDK call stays off the caller's thread; the
        // answer arrives later in onReceiveDeviceInfo, which stores ksn and fires code 6, while a
        // thrown exception is reported as code 10.
        new Thread() {
            @Override
            public void run() {
                printLog("获取SKN");
                try {
                    //获取设备信息
                    posInstance.requestDeviceInfo(1, 3000);
                } catch (Exception e) {
                    //获取设备信息异常
                    callback(10, "获取设备信息异常");
                }
            }
        }.start();
    }

    @Override
    public void connectionDevice(Object t) {
        // Throws ClassCastException unless the argument is a BluetoothDevice.
        final BluetoothDevice bluetooth = (BluetoothDevice) t;
        //初始化刷卡设备
        tempBlueName = bluetooth.getName();
        // A device with an empty name stops here with only a log line, so the caller gets no
        // callback for this case.
        if (TextUtils.isEmpty(tempBlueName)) {
            printLog("没有蓝牙设备，连接失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                printLog("蓝牙设备连接");
                try {
                    // Success or failure arrives asynchronously in onReceiveOpenDevice as code 13
                    // or 10; only a thrown exception is reported here.
                    posInstance.requestOpenDevice(1, bluetooth.getAddress(), 3000);
                } catch (Exception e) {
                    //打开设备异常
                    callback(10, "打开设备异常");
                }
            }
        }.start();

    }

    @Override
    public void stopConnectionDevice() {
        new Thread() {
            @Override
            public void run() {
                // The null check lets a disconnect request issued after destroy do nothing instead
                // of failing on the background thread.
                if (posInstance != null) {
                    printLog("请求断开蓝牙设备连接");
                    posInstance.requestCloseDevice();
                }
            }
        }.start();
    }

    @Override
    public void cancelswiperCard() {
        new Thread() {
            @Override
            public void run() {
                // The YS path reports a cancelled transaction through YSonReceiveTransCancel,
                // which raises code 10.
                if (posInstance != null) {
                    printLog("取消刷卡");
                    posInstance.cancel();
                }
            }
        }.start();
    }

    @Override
    public void destroy() {
        // Clears the listener, the SDK object and the singleton; methods here that use posInstance
        // without a null check must not run again until getInstance builds a new manager.
        callBackPos = null;
        posInstance = null;
        instance = null;
        printLog("销毁刷卡对象");
    }

    public void requestQRcodePayResult(String showContent) { //查询三方支付结果
        // Uses the shared 3000 ms intTimeOut.
        posInstance.requestQRcodePayResult(showContent, intTimeOut);
    }

    /**
     * 刷卡
     *
     * @param data
     */
    @Override
    public void swiperCard(final HashMap<String, String> data) {
        // deviceConnected comes from the base class; when it is false, code 15 is raised at once
        // with the no_device string and no thread starts.
        if (deviceConnected) {
            new Thread() {
                @Override
                @SuppressLint("SimpleDateFormat")
                public void run() {
                    // Kept in a field because the YS callbacks need the same amount later to start
                    // EMV or contactless reads and to build the MAC input.
                    amount = data.get("money");
                    //交易时间
                    SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");//设置日期格式
                    String terminalTime = df.format(new Date());// new Date()为获取当前系统时间
                    printLog("启动刷卡");
                    try {
                        // The YS path passes the amount in its original form, while the plain path
                        // converts it to cents first with changeY2F.
                        if (TextUtils.equals("YS", data.get("device_type"))) {
                            merchantNo = data.get("YSmerchantNo");
                            posInstance.YSrequestCardSwiper(1, new byte[]{0x01, 0x02, 0x03, 0x04, 0x01, 0x02, 0x03, 0x04}, amount, 60, null);
                        } else {
                            posInstance.checkCard(1, new byte[]{0x01, 0x02, 0x03},
                                    changeY2F(amount), terminalTime, (byte) 0x00, true);
                        }
                    } catch (Exception e) {
                        callback(10, "刷卡异常");
                    }
                }
            }.start();

        } else {
            // The no-device message is read from app resources through the application context.
            callback(15, mContext.getString(R.string.no_device));
        }

    }

    @Override
    public void showQRCode(String type, String content) {
        // The display timeout of 60 is passed straight to the SDK.
        posInstance.showQRcode(type, content, 60);
    }

    /**
     * 金额 元->分
     *
     * @param amount 单位为元，超过2位的小数被截断
     * @return 返回符合银闪通刷卡设备对应的金额单位
     */
    private String changeY2F(String amount) {
        // Strips dollar signs, yen signs and commas, then turns the yuan string into cents by how
        // many characters follow the dot; a null amount throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        String currency = amount.replaceAll("\\$|\\￥|\\,", "");
        int index = currency.indexOf(".");
        int length = currency.length();
        Long amLong = 0l;
        // With no dot, two zeros are appended: "12" becomes "1200".
        if (index == -1) {
            amLong = Long.valueOf(currency + "00");
        } else if ((length - index) >= 3) {
            amLong = Long.valueOf((currency.substring(0, index + 3)).replace(".", ""));
        } else if ((length - index) == 2) {
            // One digit after the dot: "12.5" becomes "125", and the appended 0 is joined as text,
            // giving 1250.
            amLong = Long.valueOf((currency.substring(0, index + 2)).replace(".", "") + 0);
        } else {
            // A trailing dot with no digits, as in "12.", keeps the integer part and appends two
            // zeros, giving 1200.
            amLong = Long.valueOf((currency.substring(0, index + 1)).replace(".", "") + "00");
        }
        return amLong.toString();
    }

    /**
     * 银闪通加密刷卡数据
     *
     * @param strRandomNum 随机数
     * @param strMacData Mac数据 （这里从设备获取的机密数据需要md5一下）
     * @param intTimeOut    超时时间(单位:ms)
     */
    public void requestMacDataEnc(String strRandomNum, String strMacData, int intTimeOut) {
        // The MAC input is first reduced to its MD5 text; that text and the device random number
        // are then both read as hex into bytes, and the terminal answers in onReceiveMacDataEnc.
        String MD5 = Md5.encode(strMacData);
        printLog("md之后数据：" + MD5);
        byte[] bRandom = HexAscByteUtil.hexStr2ByteArr(strRandomNum);
        byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(MD5);
        posInstance.requestMacDataEnc(bRandom, bMacData, intTimeOut);
    }

    /**
     * 请求签到
     */
    @Override
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
        // The plain sign-up answer arrives in onReceiveSignUp as code 104 or 16.
        printLog("请求签到");
        posInstance.requestPosSignUp(intPosType, intKeyIndex, strChipCode, strEncData, intTimeOut);
    }

    @Override
    public void requestPosSignUp(Map<String, String> data) {
        // The base-class handler runs first, then the YS sign-up starts; Integer.parseInt throws
        // if any of the three numeric keys is missing or not a number, and the answer arrives in
        // YSonReceiveSignUp.
        super.requestPosSignUp(data);
        int intPosType = Integer.parseInt(data.get("intPosType"));
        int intKeyIndex = Integer.parseInt(data.get("intKeyIndex"));
        int intTimeOut = Integer.parseInt(data.get("intTimeOut"));
        posInstance.YSrequestPosSignUp(intPosType, intKeyIndex, data.get("strChipCode"), data.get("strEncData"), intTimeOut);
    }

    /**
     * 银闪通计算数据下的MAC.
     *
     * @param strMacData
     */
    public void requestYSMacDataEnc(String strMacData, int intTimeOut) {
        // The trimmed text is turned into the hex of its characters and then into bytes, so the
        // terminal gets the raw character bytes; the answer arrives in YSonReceiveMacDataEnc.
        String hexASCII = DeviceUtil.convertStringToHex(strMacData.trim());
        byte[] bMacData = HexAscByteUtil.hexStr2ByteArr(hexASCII);
        posInstance.YSrequestMacDataEnc(bMacData, intTimeOut);
    }

    // 判断字符串，空返回""否则加个空格字符串
    private String formatString(String msg) {
        // Used to build the space-separated YS MAC input: a null or empty field is dropped
        // entirely, and any other field gets one trailing space, so "A", null, "B" gives "A B ".
        return TextUtils.isEmpty(msg) ? "" : (msg + " ");
    }

    /**
     * 天翼刷卡设备的回调方法
     */
    class CallBackPos implements ICallBackPosInteface {

        /**
         * Reports code 13 when the terminal opened and code 10 when it did not.
         */
        @Override
        public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
            //打开设备的回调
            if (blnIsOpenSuc) {
                printLog("打开设备成功");
                callback(13, "打开设备成功");
                printLog("SwipeConfig.open_device_ok, 打开设备成功");
            } else {
                printLog("打开设备失败");
                callback(10, "打开设备失败");
            }
        }

        @Override
        public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
            //获取设备信息的回调
            printLog("安全芯片卡号:" + strChipCode + " 终端号:" + strTerminalNum);
            // An empty chip code is treated as a failed read (code 10); otherwise it is stored as
            // ksn, which the YS card callbacks later put in as divNo, and is sent with code 6.
            if (TextUtils.isEmpty(strChipCode)) {
                callback(10, "返回设备信息错误");
            } else {
                ksn = strChipCode;
                callback(6, strChipCode);
            }
        }

        @Override
        public void onReceiveSignUp(boolean blnIsSignUpSuc) {
            //签到的回调
            if (blnIsSignUpSuc) {
                printLog("签到成功");
                // Code 104 carries no message; failure uses code 16.
                callback(104, null);
            } else {
                printLog("签到失败");
                callback(16, "签到失败");
            }
        }

        @Override
        public void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1, String strEncTracks2, String strEncTracks3, String strEncPin, String strRandomNum, String strPAN, String strValidDate, String strCardHolderName, String strCardType) {
            //刷卡返回的回调
            StringBuffer sb = new StringBuffer();
            sb.append("strFormatID:\n" + strFormatID + "\n")
                    .append("安全芯片号：\n" + strChipCode + "\n")
                    .append("终端号：\n" + strTerminalNum + "\n")
                    .append("生成的随机数:\n" + strRandomNum);
            printLog("onReceiveCardInfo=" + sb.toString());
            // A new map per swipe, so fields from an earlier card never leak into this one.
            cardInfo = new HashMap<>();
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            cardInfo.put("divNo", strChipCode);
            cardInfo.put("trackMsgOne", strEncTracks1);
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("trackMsgThree", strEncTracks3);
            cardInfo.put("cardPwd", strEncPin);
            cardInfo.put("Div_random", strRandomNum);
            cardInfo.put("transTime", tradeTime);
            cardInfo.put("expiryDate", strValidDate);
            cardInfo.put("isICcard", "No");
            // Only types 01, 02 and 03 map to track, ic and quickPass; any other value leaves
            // readCardType absent.
            if ("01".equals(strCardType)) {
                cardInfo.put("readCardType", "track");
            } else if ("02".equals(strCardType)) {
                cardInfo.put("readCardType", "ic");
            } else if ("03".equals(strCardType)) {
                cardInfo.put("readCardType", "quickPass");
            }
            cardInfo.put("diviDevice", "TY");
            // 获取mbsSeqNo
            String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
            cardInfo.put("mbsSeqNo", mbsSeqNo);
            // Java string concatenation writes any null part as the text null, so the MAC input
            // depends on every piece in this order being set.
            String macData = strChipCode + strEncTracks1 + strEncTracks2 + strEncTracks3 + strEncPin + strMd5 + tradeTime + mbsSeqNo;
            printLog("DAY_YU 获取磁道信息 onReceiveCardInfo");
            printLog("seimma 设备随机数：" + strRandomNum);
            // The terminal answers in onReceiveMacDataEnc, which completes cardInfo.
            requestMacDataEnc(strRandomNum, macData, intTimeOut);
        }

        @Override
        public void onReceiveCardCode(String strCardCode) {
            //获取卡号的回调
            StringBuffer sb = new StringBuffer();
            sb.append("卡号：" + strCardCode);
        }

        @Override
        public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
            //加密刷卡数据的回调
            cardInfo.put("transMac", strEncMacData);
            // Relies on cardInfo set by the card-read callback that asked for this MAC; the EMV
            // session is stopped before cardInfo is delivered with code 8.
            cardInfo.put("newTransMacFlag", "yes");
            posInstance.emvStop();
            callback(8, cardInfo);
            printLog("刷卡成功");
        }

        @Override
        public void onReceivePrintOver(boolean blnIsPrintOk) {
            //票据打印状态的回调
            printLog("blnIsPrintOk:" + blnIsPrintOk);
        }

        @Override
        public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
            //设备异常信息返回
            StringBuffer sb = new StringBuffer();
            sb.append("状态码:" + strStatusCode + "\n");
            sb.append("交易类型:" + intTradeType + "\n");
            sb.append("交易信息：" + strMsgInfo);
            // Every terminal error reaches the caller as code 10 carrying only the message text;
            // the status code and trade type are only logged.
            callback(10, strMsgInfo);
            printLog("刷卡错误:" + sb.toString());
            printLog("刷卡错误:" + strMsgInfo);
        }

        @Override
        public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
            //更新参数的回调
            printLog("更新AID/公钥参数");
            StringBuffer sb = new StringBuffer();
            if (blnIsUpdateOK) {
                sb.append("更新AID/公钥参数成功");
            } else {
                sb.append("更新AID/公钥参数失败");
            }
        }

        @Override
        public void onOpenCard(boolean openFlag) {
        }

        @Override
        public void onCloseCard(boolean closeFlag) {
        }

        @Override
        public void onResetCard(boolean resetFlag, String resetInfo) {
        }

        @Override
        public void onSendAPDU(String APDUOut) {
        }

        @Override
        public void onReceiveEncPin(String encPin) {
        }

        @Override
        public void onReceiveCloseDevice(boolean closeFlag) {
        }

        @Override
        public void deviceDisconn() {
        }

        @Override
        public void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin, String strRandomNum, String strPAN, String strCardSequence, String resultBytes, String strCardType) {
            //emv流程的回调
            StringBuffer sb = new StringBuffer();
            sb.append("安全芯片号:\n" + strChipCode + "\n")
                    .append("终端号：\n" + strTerminalNum + "\n")
                    .append("生成的随机数:\n" + strRandomNum + "\n")
                    .append("卡片序列号:\n" + strCardSequence + "\n")
                    .append("55域数据:\n" + resultBytes);
            printLog("onReceiveEMVStartResult=" + sb.toString());
            // EMV result from the plain command set: it has only track 2, so the map and the MAC
            // input leave out tracks 1 and 3, and isICcard is Yes.
            cardInfo = new HashMap<>();
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            cardInfo.put("divNo", strChipCode);
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("cardPwd", strEncPin);
            cardInfo.put("Div_random", strRandomNum);
            // A two-character card sequence is left-padded to three, so "01" becomes "001"; other
            // lengths pass unchanged, and a null sequence throws NullPointerException.
            cardInfo.put("seq", strCardSequence.length() == 2 ? ("0" + strCardSequence) : strCardSequence);
            cardInfo.put("icMsg", resultBytes);
            cardInfo.put("transTime", tradeTime);
            cardInfo.put("isICcard", "Yes");
            if ("01".equals(strCardType)) {
                cardInfo.put("readCardType", "track");
            } else if ("02".equals(strCardType)) {
                cardInfo.put("readCardType", "ic");
            } else if ("03".equals(strCardType)) {
                cardInfo.put("readCardType", "quickPass");
            }
            cardInfo.put("diviDevice", "TY");
            // 获取mbsSeqNo
            String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
            cardInfo.put("mbsSeqNo", mbsSeqNo);
            String macData = strChipCode + strEncTracks2 + strEncPin + strMd5 + tradeTime + mbsSeqNo;
            printLog("DAY_YU 获取磁道信息 onReceiveCardInfo");
            printLog("seimma 设备随机数：" + strRandomNum);
            // As with the magnetic-stripe path, onReceiveMacDataEnc finishes the swipe.
            requestMacDataEnc(strRandomNum, macData, intTimeOut);
        }

        @Override
        public void onReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult) {
            //emv的脚本结果回调
            StringBuffer sb = new StringBuffer();
            sb.append("预留接口，暂未实现");
        }

        @Override
        public void onReceiveTwentyOneInfo(HashMap info) {
            //获取21域的信息
            if (info != null) {
                // Only logs the received fields; an exception while reading the map is caught and
                // printed, so nothing reaches the caller.
                try {
                    printLog("getDeviceKSNInfo-->设备信息：\n硬件序列号："
                            + info.get("ksn") + "\n加密随机因子明文:"
                            + info.get("factor") + "\n8字节密文数据："
                            + info.get("cipher") + "\n117域的数据："
                            + info.get("feild117") + "\n59域的数据："
                            + info.get("feild59")
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //-----------------银闪通设备接口----------------------------------------------------------------------


        @Override
        public void YSonReceiveDeviceTrace(String strTrace) {
        }

        @Override
        public void YSonReceiveDeviceSN(String strSNCode, String strPNCode, boolean isWorkLoad, String strAppVersion, String strCompanyId, String strProductId) {
        }

        @Override
        public void YSonReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
        }

        @Override
        public void YSonReceiveSignUp(boolean blnIsSignUpSuc) {
            //签到的回调
            if (blnIsSignUpSuc) {
                printLog("签到成功");
                callback(104, null);
            } else {
                printLog("签到失败");
                // Unlike the plain sign-up, failure here sends code 16 with a null message.
                callback(16, null);
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void YSonReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1, String strEncTracks2, String strEncTracks3, String strEncPin, String strTDKCiphertext,
                                        String strPAN, String strValidDate, String strCardHolderName, String strTrace, String strMAC) {
            // ICCard and RFCard are not final results: they start a second read and return, and
            // that read's result arrives in YSonReceiveEMVStartResult or YSonReceiveRFCardResult;
            // any other format, including null, is handled below as a magnetic-stripe read.
            if (strFormatID != null) {
                if ("ICCard".equals(strFormatID)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                    String timeNow = sdf.format(new Date());
                    // The 12-digit stamp is split into its yyMMdd date part and HHmmss time part,
                    // and the amount stored by swiperCard is passed on.
                    posInstance.YSemvStart(1, 0, amount, "0", timeNow.substring(0, 6), timeNow.substring(6), true, 60);
                    return;
                } else if ("RFCard".equals(strFormatID)) {
                    posInstance.YSNOContactStart(1, "123456", "123", "", amount, 60);
                    return;
                }
            }
            StringBuffer sb = new StringBuffer();
            sb.append("strFormatID:\n" + strFormatID + "\n")
                    .append("安全芯片号：\n" + strChipCode + "\n")
                    .append("终端号：\n" + strTerminalNum + "\n")
                    .append("TDK：\n" + strTDKCiphertext + "\n")
                    .append("凭证号：\n" + strTrace + "\n")
                    .append("mac：\n" + strMAC);
            printLog("onReceiveCardInfo=" + sb.toString());
            cardInfo = new HashMap<>();
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            // divNo comes from the ksn stored during getSKN rather than from the chip code passed
            // to this callback, so getSKN has to have succeeded earlier.
            cardInfo.put("divNo", getKsn());
            cardInfo.put("trackMsgOne", strEncTracks1);
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("trackMsgThree", strEncTracks3);
            cardInfo.put("cardPwd", strEncPin);
            cardInfo.put("transTime", tradeTime);
            cardInfo.put("expiryDate", strValidDate);
            // On the YS path the TDK ciphertext travels under the Div_random key.
            cardInfo.put("Div_random", strTDKCiphertext);
            cardInfo.put("ysSerialNo", strTrace);
            cardInfo.put("isICcard", "No");
            cardInfo.put("readCardType", "track");
            cardInfo.put("diviDevice", "TY");
            // 获取mbsSeqNo
            String mbsSeqNo = TimeUtil.getCurrentTime("yyyyMMddHHmmss") + StringChange.get4Random();
            StringBuffer data = new StringBuffer();
            // MAC input order: PAN, amount in cents formatted by getFormatMoney, trace, track 2,
            // track 3, terminal number, merchantNo, PIN, each followed by a space and any empty
            // field skipped.
            data.append(formatString(strPAN))
                    .append(formatString(DeviceUtil.getFormatMoney(changeY2F(amount))))
                    .append(formatString(strTrace))
                    .append(formatString(strEncTracks2))
                    .append(formatString(strEncTracks3))
                    .append(formatString(strTerminalNum))
                    .append(formatString(merchantNo))
                    .append(formatString(strEncPin));
            LogUtils.d("组装MAC数据");
            // The answer arrives in YSonReceiveMacDataEnc.
            requestYSMacDataEnc(data.toString(), intTimeOut);
        }

        @Override
        public void YSonReceiveCardCode(String strCardCode) {
        }

        @Override
        public void YSonReceiveMacDataEnc(String strEncMacData) {
            // The null check covers a MAC reply that arrives with no swipe map in place, which is
            // reported as code 10.
            if (cardInfo != null) {
                // The MAC is upper-cased before it is stored under ysMac, which is a separate key
                // from the plain path's transMac.
                cardInfo.put("ysMac", strEncMacData.toUpperCase());
                cardInfo.put("newTransMacFlag", "yes");
                posInstance.emvStop();
                callback(8, cardInfo);
                printLog("刷卡成功");
            } else {
                callback(10, "计算MAC错误");
            }

        }

        @Override
        public void YSonReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
            //设备异常信息返回
            StringBuffer sb = new StringBuffer();
            sb.append("状态码:" + strStatusCode + "\n");
            sb.append("交易类型:" + intTradeType + "\n");
            sb.append("交易信息：" + strMsgInfo);
            // Same as the plain error handler: code 10 with the message, while the status code and
            // trade type are only logged.
            callback(10, strMsgInfo);
            printLog("刷卡错误:" + sb.toString());
            printLog("刷卡错误:" + strMsgInfo);
        }


        @Override
        public void YSonReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult) {
        }

        @Override
        public void YSonReceiveFileOperSucc(int nOperType) {
        }

        @Override
        public void YSonReceiveReadRecord(byte[] record) {
        }

        @Override
        public void YSonReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin,String strTDKCiphertext,
                                              String strPAN, String strValidDate,String strCardSequence, String resultBytes,String strTrace,String strMAC) {
            // Contact-chip result on the YS path; readCardType is fixed to ic, and the card
            // sequence and the raw EMV data also go into the MAC input.
            StringBuffer sb = new StringBuffer();
            sb.append("安全芯片号：\n" + strChipCode + "\n")
                    .append("终端号：\n" + strTerminalNum + "\n")
                    .append("TDK：\n" + strTDKCiphertext + "\n")
                    .append("凭证号：\n" + strTrace + "\n")
                    .append("mac：\n" + strMAC + "\n")
                    .append("卡片序列号:\n" + strCardSequence + "\n")
                    .append("55yu:\n"+ resultBytes);
            printLog("onReceiveCardInfo=" + sb.toString());
            cardInfo = new HashMap<>();
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            cardInfo.put("divNo", getKsn());
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("cardPwd", strEncPin);
            // Pads a two-character sequence to three, as the plain EMV callback does, before it is
            // both stored and built into the MAC input.
            if (strCardSequence.length()==2){
                strCardSequence = "0"+strCardSequence;
            }
            cardInfo.put("seq", strCardSequence);
            cardInfo.put("icMsg", resultBytes);
            cardInfo.put("Div_random", strTDKCiphertext);
            cardInfo.put("ysSerialNo", strTrace);
            cardInfo.put("isICcard", "Yes");
            cardInfo.put("readCardType", "ic");
            cardInfo.put("diviDevice", "TY");
            StringBuffer data = new StringBuffer();
            // Same order as the stripe MAC input except that the card sequence follows the trace,
            // track 3 is dropped and the EMV data is appended last.
            data.append(formatString(strPAN))
                    .append(formatString(DeviceUtil.getFormatMoney(changeY2F(amount))))
                    .append(formatString(strTrace))
                    .append(formatString(strCardSequence))
                    .append(formatString(strEncTracks2))
                    .append(formatString(strTerminalNum))
                    .append(formatString(merchantNo))
                    .append(formatString(strEncPin))
                    .append(formatString(resultBytes));
            LogUtils.d("组装MAC数据");
            // Finished by YSonReceiveMacDataEnc.
            requestYSMacDataEnc(data.toString(), intTimeOut);
        }

        @Override
        public void YSonRequestShowCashResult() {
        }

        @Override
        public void YSonGetPassword(boolean isNeed, String strPAN) {
        }

        @Override
        public void YSonGetICCardISExist(boolean isExist) {
        }

        @Override
        public void YSonReceiveTransCancel(boolean blnIsCancelSuc) {
            printLog("YSonReceiveTransCancel：" + blnIsCancelSuc);
            // A cancel is reported through the same code 10 used for errors, whatever
            // blnIsCancelSuc holds.
            callback(10, "取消操作");
        }

        @Override
        public void YSonReceiveEmvUpdateParam(boolean blnIsUpdateSucc) {
        }

        @Override
        public void YSonReceiveRFCardResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin,String strTDKCiphertext,
                                            String strPAN, String strValidDate,String strCardSequence, String resultBytes, String strTrace,String strMAC) {
            // Contactless result after YSNOContactStart; it builds the same map and MAC input as
            // the YS contact-chip result, differing only in readCardType quickPass and in not
            // logging the received fields.
            cardInfo = new HashMap<>();
            tradeTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            cardInfo.put("cardNo", strPAN);
            cardInfo.put("divNo", getKsn());
            cardInfo.put("trackMsgTwo", strEncTracks2);
            cardInfo.put("cardPwd", strEncPin);
            // The same two-to-three-character sequence padding as the contact-chip path, for
            // example "01" becomes "001".
            if (strCardSequence.length()==2){
                strCardSequence = "0"+strCardSequence;
            }
            cardInfo.put("seq", strCardSequence);
            cardInfo.put("icMsg", resultBytes);
            cardInfo.put("Div_random", strTDKCiphertext);
            cardInfo.put("ysSerialNo", strTrace);
            cardInfo.put("isICcard", "Yes");
            cardInfo.put("readCardType", "quickPass");
            cardInfo.put("diviDevice", "TY");
            StringBuffer data = new StringBuffer();
            data.append(formatString(strPAN))
                    .append(formatString(DeviceUtil.getFormatMoney(changeY2F(amount))))
                    .append(formatString(strTrace))
                    .append(formatString(strCardSequence))
                    .append(formatString(strEncTracks2))
                    .append(formatString(strTerminalNum))
                    .append(formatString(merchantNo))
                    .append(formatString(strEncPin))
                    .append(formatString(resultBytes));
            // The completed swipe is delivered with code 8 once YSonReceiveMacDataEnc receives the
            // MAC.
            requestYSMacDataEnc(data.toString(), intTimeOut);
        }

    }

}

/*
 * Drives a card reader through SimReader and reports outcomes to the ICallBackPosInteface set by
 * setCallBack, which must be set before requestOpenDevice because that method calls it
 * unconditionally. requestOpenDevice keeps the reader in device and in a static slot that
 * writeFirmware uses. Every other request first checks device through closed(), which reports an
 * error and stops when nothing is open. The non-YS methods talk to the reader on the caller's
 * thread and call back before returning, while the YS methods only start a thread constructed with
 * this object. The package-private helpers build raw commands, send them through send(), and
 * convert amounts, flow numbers and TLV data.
 */
package com.cylalix.yifubao.api.impl;

import android.content.Context;

import com.cylalix.yifubao.api.ICallBackPosInteface;
import com.cylalix.yifubao.api.IRequestPosInteface;
import com.cylalix.yifubao.api.utils.HexUtils;
import com.cylalix.yifubao.api.utils.TlvEntry;
import com.cylalix.yifubao.api.utils.TlvParser;
import com.cylalix.yifubao.sim.SimReader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 刷卡设备接口实现：银闪通(YS)接口由各线程完成，天翼(TY)接口在调用线程上直接操作设备
 */
public class RequestPos implements IRequestPosInteface {

    // 最近打开的设备，固件升级用
    private static SimReader openedDevice;

    /**
     * Both fields hold the same reader, because open and close assign them together; device is the
     * one that closed(), cancel and emvStop test for null.
     */
    SimReader device;
    SimReader deviceApi;
    ICallBackPosInteface listener;
    String tag = "RequestPos";
    int recordCount;
    String pinblock;
    byte[] randomBytes;
    byte[] iccData;
    byte[] sessionData;
    /**
     * These flags are volatile so that a value set by cancel() on one thread is seen by code on
     * another thread. cancel sets all three, and in this class only cancelRequested is cleared
     * again, by YSrequestCardSwiper.
     */
    volatile String inputPin;
    volatile boolean pinCancelled;
    volatile boolean pinInputCancelled;
    volatile boolean cancelRequested;
    boolean icCardSwiped;
    boolean needInsertCard;

    public RequestPos(Context context) {
    }

    @Override
    public void setCallBack(ICallBackPosInteface callBack) {
        listener = callBack;
    }

    @Override
    public void requestOpenDevice(int intPosType, String strAddress, int intTimeOut) {
        // A failed open leaves both fields null, so closed() then reports the device as not
        // connected, while the static slot keeps the reader opened earlier.
        device = deviceApi = SimReader.open(strAddress);
        if (device != null) {
            openedDevice = device;
        }
        listener.onReceiveOpenDevice(device != null);
    }

    @Override
    public void requestCloseDevice() {
        // The static slot is cleared only if it still holds this instance's reader, so closing one
        // RequestPos does not drop a reader that another instance opened later.
        if (openedDevice == device) {
            openedDevice = null;
        }
        device = deviceApi = null;
        listener.onReceiveCloseDevice(true);
    }

    @Override
    public void requestDeviceInfo(int intPosType, int intTimeOut) {
        if (closed(false)) {
            return;
        }
        listener.onReceiveDeviceInfo(device.getDeviceSN(), device.getMerTerNum().get("terminalNum"));
    }

    @Override
    public void cancel() {
        pinCancelled = true;
        pinInputCancelled = true;
        cancelRequested = true;
        // cancel works without an open device: the flags are always set and only the reader call
        // is skipped.
        if (device != null) {
            device.cancel();
        }
    }

    @Override
    public void emvStop() {
        if (device != null) {
            device.confirmTransaction(null);
        }
    }

    @Override
    public void checkCard(int intPosType, byte[] bytCardModes, String strAmount, String strTime, byte bytTransType, boolean blnNeedPin) {
        if (closed(false)) {
            return;
        }
        HashMap<String, String> card = device.swipeCard(strAmount, strTime, bytTransType, (byte) 60);
        // The retry happens only once. A second 9001 or 9002 reaches the error branch below and is
        // reported as the generic failure.
        if (card != null && ("9001".equals(card.get("errorCode")) || "9002".equals(card.get("errorCode")))) {
            // 插卡/挥卡后读芯片
            card = device.swipeCard(strAmount, strTime, bytTransType, (byte) 60);
        }
        // A null result gives a null code, which falls through to the generic 01 failure. For 8510
        // the reader's limitAmt is converted from fen to yuan, e.g. 30000 becomes 300.00.
        String code = card == null ? null : card.get("errorCode");
        if (!"9000".equals(code)) {
            if ("8005".equals(code) || "0011".equals(code)) {
                listener.onReceiveError(code, 4, "取消操作");
            } else if ("8004".equals(code)) {
                listener.onReceiveError(code, 4, "等待刷卡超时");
            } else if ("8510".equals(code)) {
                listener.onReceiveError(code, 9, "交易失败，机器非接交易限额为" + conversionLimitAmount(card.get("limitAmt")) + "元，请您进行插卡交易");
            } else {
                listener.onReceiveError("01", 4, "交易失败");
            }
            return;
        }
        String cardType = card.get("cardType");
        String serviceCode = card.get("serviceCode");
        // A card of type 00 whose service code starts with 2 or 6 is refused, and the reader's
        // transaction is ended with confirmTransaction(null) before the error is reported. A null
        // service code lets the card through.
        if ("00".equals(cardType) && serviceCode != null && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
            device.confirmTransaction(null);
            listener.onReceiveError("FFF", 4, "此卡为IC卡请插卡使用");
            return;
        }
        String pin = "";
        if (blnNeedPin) {
            HashMap<String, String> pinResult = device.getEncPinblock(null, (byte) 0x00, (byte) 60);
            // A null pin result counts as 8005, so it is reported as a cancelled entry. Codes 8005
            // and 0021 give type 14 and any other code gives type 4; both paths end the reader's
            // transaction first.
            String pinCode = pinResult == null ? "8005" : pinResult.get("pinErrorCode");
            if (!"9000".equals(pinCode)) {
                device.confirmTransaction(null);
                if ("8005".equals(pinCode) || "0021".equals(pinCode)) {
                    listener.onReceiveError("FF", 14, "取消输入密码");
                } else {
                    listener.onReceiveError("FF", 4, "获取密码失败");
                }
                return;
            }
            pin = pinResult.get("encPinblock");
            // An empty pinblock is sent on as sixteen F characters. When blnNeedPin is false, pin
            // stays an empty string.
            if ("".equals(pin)) {
                pin = "FFFFFFFFFFFFFFFF";
            }
        }
        String sn = device.getDeviceSN();
        String terminalNum = device.getMerTerNum().get("terminalNum");
        // Type 00 goes to onReceiveCardInfo with track data. Other types go to
        // onReceiveEMVStartResult, whose last argument is 02 for type 01 and 03 for anything else.
        if ("00".equals(cardType)) {
            listener.onReceiveCardInfo("", sn, terminalNum, "", card.get("encTrack2Ex"), card.get("encTrack3Ex"), pin,
                    card.get("randomNum"), card.get("cardNumber"), card.get("expiryDate"), "", "01");
        } else {
            listener.onReceiveEMVStartResult(sn, terminalNum, card.get("encTrack2Ex"), pin, card.get("randomNum"),
                    card.get("cardNumber"), card.get("cardSeqNum"), card.get("icData"), "01".equals(cardType) ? "02" : "03");
        }
    }

    @Override
    public void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData, int intTimeOut) {
        if (closed(false)) {
            return;
        }
        // The MAC is computed over the data alone with 0x00 as second argument; the random bytes
        // are not used for it and are only echoed back as uppercase hex.
        String mac = device.calculateMac(bytArrMacData, (byte) 0x00).get("resultMac");
        listener.onReceiveMacDataEnc(mac, HexUtils.bytesToHex(bytArrRandom));
    }

    @Override
    public void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
        if (closed(false)) {
            return;
        }
        boolean success = false;
        // Sign-up needs exactly 76 characters: the first 38 go to working-key slot 0 and the last
        // 38 to slot 1. Null or any other length reports failure without touching the reader.
        if (strEncData != null && strEncData.length() == 76) {
            boolean[] state = updateWorkingKey(strEncData.substring(0, 38), strEncData.substring(38));
            // Both key loads must succeed for sign-up to count as a success.
            success = state[0] && state[1];
        }
        listener.onReceiveSignUp(success);
    }

    @Override
    public void YSrequestCardSwiper(int intPosType, byte[] bytRandom, String strAmount, int intTimeOut, byte[] bytSessionKey) {
        if (closed(true)) {
            return;
        }
        // Clears a cancel left over from an earlier request before the new thread starts. A null
        // session key picks CardSwipeThread, and any other value picks SwipeCardThread.
        cancelRequested = false;
        if (bytSessionKey == null) {
            new CardSwipeThread(this, strAmount, intTimeOut, bytRandom).start();
        } else {
            new SwipeCardThread(this, strAmount, intTimeOut, bytRandom, bytSessionKey).start();
        }
    }

    @Override
    public void YSemvStart(int intPosType, int intCardType, String strAmount, String strOtherAmount, String strDate, String strTime, boolean blnForceOnline, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        new EmvStartThread(this, strAmount, strDate, strTime, intCardType, intTimeOut).start();
    }

    @Override
    public void YSNOContactStart(int intPosType, String strRandom, String strOrderId, String strExtra, String strAmount, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        // The random value is kept in randomBytes instead of being passed to the task. An
        // odd-length string loses its last character in hexToBytes.
        randomBytes = HexUtils.hexToBytes(strRandom);
        new SwipeCardTask(this, strAmount, null, intTimeOut).start();
    }

    @Override
    public void YSrequestMacDataEnc(byte[] bytArrMacData, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        new MacCalcThread(this, bytArrMacData).start();
    }

    @Override
    public void YSrequestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        new SignUpThread(this, strEncData).start();
    }

    @Override
    public void showQRcode(String strType, String strContent, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        // strType must be a decimal integer. Anything else throws NumberFormatException here, on
        // the caller's thread, before any thread starts.
        new ShowQrCommandThread(this, strContent, Integer.parseInt(strType)).start();
    }

    @Override
    public void requestQRcodePayResult(String strShowContent, int intTimeOut) {
        if (closed(true)) {
            return;
        }
        new QrCodePayThread(this, strShowContent, false, 1).start();
    }

    // 设备未打开时回调错误
    private boolean closed(boolean ys) {
        // Returns true when no reader is open, after reporting FF with type 0 through either the
        // YS error callback or the plain one, as ys selects.
        if (device != null) {
            return false;
        }
        if (ys) {
            listener.YSonReceiveError("FF", 0, "设备未连接");
        } else {
            listener.onReceiveError("FF", 0, "设备未连接");
        }
        return true;
    }

    // 元 -> 分
    String conversionAmount(String amount) {
        // Trims, moves the point two places and truncates: " 12.345 " gives 1234.5 and then 1234.
        return new BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    // 分 -> 元
    String conversionLimitAmount(String amount) {
        // The input must be whole fen: 150000 gives 1500.00, while 1.5 would need rounding at
        // setScale(2) and throws ArithmeticException.
        return new BigDecimal(amount).movePointLeft(2).setScale(2).toPlainString();
    }

    // 左补0到12位
    String paddingLeft(String amount) {
        StringBuilder sb = new StringBuilder(amount);
        // "100" becomes "000000000100"; a string that is already 12 or more characters long is
        // returned unchanged.
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    // 本设备不上报扩展信息，键盘由pn号判断
    HashMap<String, String> getDeviceInfo() {
        return null;
    }

    // 流水号加1，位数不变，超出后从1开始
    String updateFlowNum(String flowNum) {
        // The width comes from the input: "000123" gives "000124" and "000999" gives "001000",
        // while "999999" would need seven digits and so wraps to "000001". Input that is not
        // digits throws NumberFormatException.
        long next = Long.parseLong(flowNum) + 1;
        if (String.valueOf(next).length() > flowNum.length()) {
            next = 1;
        }
        return String.format("%0" + flowNum.length() + "d", next);
    }

    // 非空字段以空格连接
    String getMacData(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            if (field != null && field.length() > 0) {
                // ["a", null, "", "b"] gives "a b", and input where every field is empty gives an
                // empty string.
                sb.append(sb.length() > 0 ? " " : "").append(field);
            }
        }
        return sb.toString();
    }

    // 把后台返回的55域送给卡片，返回卡片应答
    String ICTradeResponse(String data55) {
        byte[] data = HexUtils.hexToBytes(data55);
        // The command is F0 1B, two zero bytes, one length byte holding the low 8 bits of the data
        // length, then the data. The reply is lowercased with its 90 00 status removed, or null on
        // any other status.
        byte[] cmd = new byte[5 + data.length];
        cmd[0] = (byte) 0xF0;
        cmd[1] = 0x1B;
        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        byte[] reply = send(cmd);
        return reply == null ? null : HexUtils.bytesToHex(reply).toLowerCase();
    }

    // 取出各tag的完整TLV串
    String[] getData(String res, String[] tags) {
        if (res == null) {
            return null;
        }
        // Result slots follow the order of tags. A tag missing from res stays null, and a tag
        // found more than once keeps its last occurrence.
        String[] result = new String[tags.length];
        for (TlvEntry entry : new TlvParser(tags).parse(HexUtils.hexToBytes(res))) {
            int len = entry.getLength();
            // Rebuilds the BER length field: below 128 it is one byte (5 gives 05), below 256 it
            // has an 81 prefix (200 gives 81c8), and otherwise it is 82 plus two bytes (300 gives
            // 82012c).
            String lenHex = (len < 0x80 ? "" : len < 0x100 ? "81" : "82") + String.format(len < 0x100 ? "%02x" : "%04x", len);
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equalsIgnoreCase(entry.getTag())) {
                    // Matching ignores case, but the tag written out is the parser's lowercase
                    // form, whatever case the caller used.
                    result[i] = entry.getTag() + lenHex + HexUtils.bytesToHex(entry.getValue()).toLowerCase();
                }
            }
        }
        return result;
    }

    // 写交易记录到指定位置
    boolean updateTradeInfo(int index, byte[] info) {
        // Layout is F0 7F, the record index as one byte, 01 02, a two-byte big-endian length, then
        // the data. True means the reader answered with 90 00.
        byte[] cmd = new byte[7 + info.length];
        cmd[0] = (byte) 0xF0;
        cmd[1] = 0x7F;
        cmd[2] = (byte) index;
        cmd[3] = 0x01;
        cmd[4] = 0x02;
        System.arraycopy(transIntToHexstr(info.length), 0, cmd, 5, 2);
        System.arraycopy(info, 0, cmd, 7, info.length);
        return send(cmd) != null;
    }

    boolean update56TradeInfo(int index, byte[] info) {
        return updateTradeInfo(index, info);
    }

    byte[] transIntToHexstr(int value) {
        // Keeps the low 16 bits in big-endian order: 300 gives {0x01, 0x2C}, and any higher bits
        // are dropped.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    void showQRcodePayResult(byte mode, String hex, int payFlag) {
        byte[] body = hex == null ? new byte[0] : HexUtils.hexToBytes(hex);
        byte[] cmd = new byte[7 + body.length];
        cmd[0] = (byte) 0xF0;
        cmd[1] = 0x55;
        // The length byte counts the mode and payFlag bytes as well as the body, hence the +2. A
        // null hex sends the command with no body.
        cmd[4] = (byte) (body.length + 2);
        cmd[5] = mode;
        cmd[6] = (byte) payFlag;
        System.arraycopy(body, 0, cmd, 7, body.length);
        // A reply without 90 00 is reported as an unsupported command, and only when a listener is
        // set.
        if (send(cmd) == null && listener != null) {
            listener.YSonReceiveError("YSTQR01", 7, "指令不支持");
        }
    }

    String getEncPinblock(String pin) {
        // Passes the given pin to the reader with the same 0x00 and 60 arguments that checkCard
        // uses. Returns null when the reader gives no result.
        HashMap<String, String> result = device.getEncPinblock(pin, (byte) 0x00, (byte) 60);
        return result == null ? null : result.get("encPinblock");
    }

    boolean[] updateWorkingKey(String pinKey, String macKey) {
        // Index 0 loads pinKey and index 1 loads macKey. Both calls always run, because the array
        // initializer evaluates every element even when the first load fails.
        return new boolean[]{device.loadWorkKey(0, pinKey), device.loadWorkKey(1, macKey)};
    }

    // 发送指令，应答以90 00结尾时返回数据部分，否则null
    private byte[] send(byte[] cmd) {
        // Accepts replies of up to 1550 bytes, and 3000 is passed on as the reader's wait
        // argument. A length below 2, including a negative one, counts as failure.
        byte[] rcv = new byte[1550];
        int len = device.transcommand(cmd, cmd.length, rcv, 3000);
        if (len < 2 || rcv[len - 2] != (byte) 0x90 || rcv[len - 1] != 0x00) {
            return null;
        }
        return Arrays.copyOf(rcv, len - 2);
    }

    /** 固件升级：把固件文件的一段写入已打开的设备 */
    public static boolean writeFirmware(byte[] block, int offset, int total) {
        // Reads the static slot once, so the null check and the write use the same reader even if
        // a close clears the slot in between. Returns false when nothing has been opened.
        SimReader reader = openedDevice;
        return reader != null && reader.writeFirmware(block, offset, total);
    }
}

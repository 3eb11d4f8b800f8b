/*
 * Declares the callbacks an implementer receives from a card device. They cover opening and
 * closing the device, device info and sign-up, card data, MAC encryption, printing, errors, EMV
 * processing and direct card operations. A second set has method names starting with YS. Every
 * method returns void and gets its results only as arguments, most of them strings. Where the YS
 * variants differ, they carry TDK ciphertext in place of the random number, plus a trace and a
 * MAC.
 */
package com.cylalix.yifubao.api;

import java.util.HashMap;

/**
 * 刷卡设备回调
 */
public interface ICallBackPosInteface {

    void onReceiveOpenDevice(boolean blnIsOpenSuc);

    void onReceiveDeviceInfo(String strChipCode, String strTerminalNum);

    void onReceiveSignUp(boolean blnIsSignUpSuc);

    /**
     * All card fields arrive together as Strings in one call: chip code, terminal number,
     * encrypted tracks 1 to 3 and PIN, random number, PAN, expiry, holder name and card type.
     */
    void onReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1, String strEncTracks2, String strEncTracks3, String strEncPin, String strRandomNum, String strPAN, String strValidDate, String strCardHolderName, String strCardType);

    void onReceiveCardCode(String strCardCode);

    void onReceiveMacDataEnc(String strEncMacData, String strRandomNum);

    void onReceivePrintOver(boolean blnIsPrintOk);

    /**
     * An error carries a status code string, an int trade type and a message; YSonReceiveError has
     * the same signature.
     */
    void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);

    void onReceiveUpdateParam(boolean blnIsUpdateOK);

    void onOpenCard(boolean openFlag);

    void onCloseCard(boolean closeFlag);

    void onResetCard(boolean resetFlag, String resetInfo);

    void onSendAPDU(String APDUOut);

    void onReceiveEncPin(String encPin);

    void onReceiveCloseDevice(boolean closeFlag);

    void deviceDisconn();

    /**
     * Compared with onReceiveCardInfo, this result drops track 1 and 3 data and the holder name
     * but adds a card sequence and resultBytes, passed as a String.
     */
    void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin, String strRandomNum, String strPAN, String strCardSequence, String resultBytes, String strCardType);

    void onReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult);

    /**
     * Takes a raw HashMap, so its key and value types are not checked at compile time and
     * implementations must cast.
     */
    void onReceiveTwentyOneInfo(HashMap info);

    void YSonReceiveDeviceTrace(String strTrace);

    void YSonReceiveDeviceSN(String strSNCode, String strPNCode, boolean isWorkLoad, String strAppVersion, String strCompanyId, String strProductId);

    void YSonReceiveDeviceInfo(String strChipCode, String strTerminalNum);

    void YSonReceiveSignUp(boolean blnIsSignUpSuc);

    void YSonReceiveCardInfo(String strFormatID, String strChipCode, String strTerminalNum, String strEncTracks1, String strEncTracks2, String strEncTracks3, String strEncPin, String strTDKCiphertext, String strPAN, String strValidDate, String strCardHolderName, String strTrace, String strMAC);

    void YSonReceiveCardCode(String strCardCode);

    void YSonReceiveMacDataEnc(String strEncMacData);

    void YSonReceiveError(String strStatusCode, int intTradeType, String strMsgInfo);

    void YSonReceiveEMVOnlineDataProcessResult(String resultBytes, String strScriptResult);

    void YSonReceiveFileOperSucc(int nOperType);

    /**
     * The only callback that receives a byte array; every other one gets strings, booleans, ints
     * or a map.
     */
    void YSonReceiveReadRecord(byte[] record);

    void YSonReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin, String strTDKCiphertext, String strPAN, String strValidDate, String strCardSequence, String resultBytes, String strTrace, String strMAC);

    void YSonRequestShowCashResult();

    void YSonGetPassword(boolean isNeed, String strPAN);

    void YSonGetICCardISExist(boolean isExist);

    void YSonReceiveTransCancel(boolean blnIsCancelSuc);

    void YSonReceiveEmvUpdateParam(boolean blnIsUpdateSucc);

    void YSonReceiveRFCardResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin, String strTDKCiphertext, String strPAN, String strValidDate, String strCardSequence, String resultBytes, String strTrace, String strMAC);
}

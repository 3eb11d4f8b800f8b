/*
 * Declares the requests a caller sends to a card device: opening, closing and querying it, signing
 * up, checking or swiping cards, EMV and contactless starts, MAC encryption, and QR code display
 * and payment-result queries. Every method returns void, so the only channel the interface
 * declares for results is the ICallBackPosInteface passed to setCallBack.
 */
package com.cylalix.yifubao.api;

/**
 * 刷卡设备请求接口
 */
public interface IRequestPosInteface {

    /**
     * Register this before any request whose result is needed, since no request method returns
     * one.
     */
    void setCallBack(ICallBackPosInteface callBack);

    void requestOpenDevice(int intPosType, String strAddress, int intTimeOut);

    void requestCloseDevice();

    void requestDeviceInfo(int intPosType, int intTimeOut);

    void cancel();

    void emvStop();

    /**
     * Card modes, random data, MAC data and session keys go in as byte arrays, while amounts,
     * dates and times go in as strings.
     */
    void checkCard(int intPosType, byte[] bytCardModes, String strAmount, String strTime, byte bytTransType, boolean blnNeedPin);

    void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData, int intTimeOut);

    void requestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut);

    void YSrequestCardSwiper(int intPosType, byte[] bytRandom, String strAmount, int intTimeOut, byte[] bytSessionKey);

    void YSemvStart(int intPosType, int intCardType, String strAmount, String strOtherAmount, String strDate, String strTime, boolean blnForceOnline, int intTimeOut);

    void YSNOContactStart(int intPosType, String strRandom, String strOrderId, String strExtra, String strAmount, int intTimeOut);

    void YSrequestMacDataEnc(byte[] bytArrMacData, int intTimeOut);

    void YSrequestPosSignUp(int intPosType, int intKeyIndex, String strChipCode, String strEncData, int intTimeOut);

    void showQRcode(String strType, String strContent, int intTimeOut);

    void requestQRcodePayResult(String strShowContent, int intTimeOut);
}

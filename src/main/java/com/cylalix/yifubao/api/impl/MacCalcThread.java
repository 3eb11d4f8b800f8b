/*
 * Asks the device on a background thread for a MAC over caller-supplied bytes and passes the
 * result to RequestPos.listener, reporting "FE"/6 when the device returns nothing.
 */
package com.cylalix.yifubao.api.impl;

import java.util.HashMap;

/**
 * Mac计算线程
 * 
 */
class MacCalcThread extends Thread {
	/**
	 * 计算mac的数据
	 */
	final byte[] macData;
	/* RequestPos实例 */
	final RequestPos requestPos;
	MacCalcThread(RequestPos requestPos,byte[] macData) {
		this.requestPos = requestPos;
		this.macData = macData;
	}

	@Override
	public void run() {
		try {
			byte keyId = (byte) 0x00;
			// Data of 256 bytes or more selects key id 0x80, so 255 bytes use 0x00 and 256 use
			// 0x80.
			if (macData.length >= 256) {
				keyId = (byte) 0x80;
			}
			HashMap<String, String> calcMacResultMap = this
					.requestPos.deviceApi.calculateMac(macData, keyId);
			if (calcMacResultMap != null) {
				// 得到计算出来的加密数据
				String resultMac = calcMacResultMap.get("resultMac");
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveMacDataEnc(resultMac);
				}
			} else {
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveError("FE", 6, "计算mac失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

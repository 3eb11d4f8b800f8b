/*
 * Reports a QR code payment result on a background thread. It first cancels the device's current
 * operation, then forwards a non-empty payment code as GBK hex with result code 0x03. With no data
 * it reports code 0x00 if cancelled or 0x01 otherwise. A bad length or any exception goes to the
 * listener as an error instead.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;
import com.cylalix.yifubao.api.utils.HexUtils;

class QrCodePayThread extends Thread {
	final String data;
	final boolean cancelled;
	final int payFlag;
	final RequestPos requestPos;

	QrCodePayThread(RequestPos instance, String data, boolean cancelled, int payFlag) {
		this.requestPos = instance;
		this.data = data;
		this.cancelled = cancelled;
		this.payFlag = payFlag;
	}

	public void run() {
		try {

			requestPos.device.cancel();
			if (data != null && data.length() != 0) {
				String hexData = HexUtils.bytesToHex(data.getBytes("GBK"));
				Log.e(requestPos.tag, hexData);
				// Half the hex length is taken as the GBK byte count and must be 1 to 21; e.g.
				// "AB" gives 4 hex digits, 2 bytes, and passes, while a 22-byte code is rejected.
				if (hexData.length() / 2 < 1 || hexData.length() / 2 > 21) {
					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveError("YSTQR01", 7, "数据长度错误");
					}
				} else {
					requestPos.showQRcodePayResult((byte) 0x03, hexData, this.payFlag);
				}
			} else {
				if (cancelled) {
					requestPos.showQRcodePayResult((byte) 0x00, null, this.payFlag);
				} else {
					requestPos.showQRcodePayResult((byte) 0x01, null, this.payFlag);
				}
			}
		} catch (Exception e) {
			Log.e(requestPos.tag, "error occurs trying to read record");
			if (requestPos.listener != null) {
				requestPos.listener.YSonReceiveError("YSTQR01", 7, "异常错误");
			}
			e.printStackTrace();
		}
	}
}

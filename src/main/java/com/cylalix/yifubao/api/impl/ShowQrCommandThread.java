/*
 * Sends QR text for the device to display. The text becomes hex, is validated, and is framed after
 * a five-byte header with a length field and the command byte. The frame goes to the device in one
 * exchange. Bad data, a rejected command, no reply or an exception is reported to the listener as
 * an error.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;
import com.cylalix.yifubao.api.utils.HexUtils;

class ShowQrCommandThread extends Thread {
	final String data;
	final int command;
	final RequestPos requestPos;

	ShowQrCommandThread(RequestPos instance, String data, int command) {
		this.requestPos = instance;
		this.data = data;
		this.command = command;
	}

	public void run() {
		try {

			byte[] cmd = HexUtils.hexToBytes("F054000000");
			StringBuffer sb = new StringBuffer();
			if (data != null) {
				sb.append(HexUtils.stringToHex(data));
			}
			byte[] body = new byte[sb.length() / 2];
			// Accepts only an even count of 2 to 600 hex digits, that is up to 300 bytes.
			if (sb.length() == 0 || sb.length() % 2 != 0 || sb.length() > 600) {
				if (requestPos.listener != null) {
					requestPos.listener.YSonReceiveError("YSTQR01", 7, "二维码数据错误");
				}
				return;
			} else {
				byte[] btTmp = HexUtils.hexToBytes(sb.toString());
				System.arraycopy(btTmp, 0, body, 0, btTmp.length);
			}
			// 单字节长度占用命令头末字节，扩展长度另需两个字节
			int dataLen = body.length + 6;
			// Five header bytes plus one command byte plus the body, with two more bytes when
			// command plus body reaches 256.
			byte[] tmpData = new byte[body.length + 1 >= 256 ? dataLen + 2 : dataLen];
			System.arraycopy(cmd, 0, tmpData, 0, 5);

			if (body.length + 1 < 256) {
				// The short form overwrites the header's last byte with the length of command plus
				// body, e.g. 11 for a 10-byte body, which then starts at index 6.
				tmpData[cmd.length - 1] = (byte) (body.length + 1);
				tmpData[cmd.length] = (byte) command;// 显示二维码命令
				System.arraycopy(body, 0, tmpData, cmd.length + 1, body.length);
			} else {
				// The long form leaves byte 4 zero and writes the length big-endian into bytes 5
				// and 6: a 300-byte body gives 301 = 1*256 + 45, so 1 and 45, the command at 7 and
				// the body from 8.
				tmpData[cmd.length] = (byte) ((body.length + 1) / 256);
				tmpData[6] = (byte) ((body.length + 1) % 256);
				tmpData[7] = (byte) command;// 显示二维码命令
				System.arraycopy(body, 0, tmpData, cmd.length + 3, body.length);
			}

			byte[] rcvbuffer = new byte[300];
			int len = requestPos.device.transcommand(tmpData, tmpData.length, rcvbuffer, 3000);
			if (len > 0) {
				byte[] realData = new byte[len];
				System.arraycopy(rcvbuffer, 0, realData, 0, len);
				// Only the last two reply bytes decide success; the rest of the reply is ignored.
				if (realData[len - 2] == (byte) 0x90 && realData[len - 1] == 0x00) {
					Log.i(requestPos.tag, "showQRcommand recode = " + HexUtils.bytesToHex(new byte[] { realData[len - 2], realData[len - 1] }));
				} else {
					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveError("YSTQR01", 7, "指令不支持");
					}
				}
			} else {
				Log.i(requestPos.tag, "command interaction timeout!");
				if (requestPos.listener != null) {
					requestPos.listener.YSonReceiveError("YSTQR01", 7, "指令超时");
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

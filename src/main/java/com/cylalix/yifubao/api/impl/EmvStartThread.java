/*
 * Runs the chip or contactless read on a background thread, using the random bytes held in
 * RequestPos.iccData, which CardSwipeThread stores on its "9001" and "9002" outcomes. It sends the
 * swipe command with the given card type and, on "9000", reads the chip card fields. It then gets
 * the PIN from the same three sources as the stripe path, advances the flow number, requests a MAC
 * and reports through YSonReceiveEMVStartResult. RequestPos.iccData is cleared only on that full
 * success path, and other error codes become cancel, timeout or failure callbacks.
 */
package com.cylalix.yifubao.api.impl;

import android.annotation.SuppressLint;

import com.cylalix.yifubao.api.utils.HexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class EmvStartThread extends Thread {
	/**
	 * 交易金额
	 */
	final String amount;
	/**
	 * 日期
	 */
	final String tradeDate;
	/**
	 * 时间
	 */
	final String time;
	/**
	 * 卡类型
	 */
	final int cardType;
	/**
	 * 刷卡超时时间（秒）
	 */
	final int timeoutSeconds;
	/* RequestPos实例 */
	final RequestPos requestPos;
	EmvStartThread(RequestPos requestPos,String amount, String tradeDate, String time, int cardType,
			int timeoutSeconds) {
		this.requestPos = requestPos;
		this.amount = amount;
		this.tradeDate = tradeDate;
		this.time = time;
		this.cardType = cardType;
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void run() {
		try {
			// 开始时间
			long beginTime = System.currentTimeMillis();
			// 转换交易金额
			String conversionAmount = this
					.requestPos.conversionAmount(amount);
			// 获取系统当前时间，使用"yyMMddHHmmss"格式
			String date = null;
			// tradeDate and time are used only when both are non-null, joined with no separator;
			// otherwise the current time in yyMMddHHmmss is used.
			if (tradeDate != null && time != null) {
				date = tradeDate + time;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",
						Locale.getDefault());
				date = sdf.format(new Date());
			}
			String pn = this
					.requestPos.deviceApi.getDevicePN();
			// 获取pn号
			if (pn != null) {
				// 转换pn号
				pn = HexUtils.convertDevicePn(pn);
			} else {
				// 交易失败
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveError("21",
							9, "IC卡交易失败");
				}
				return;
			}
			// The flag is reset before the read; this class never sets it to true.
			this.requestPos.icCardSwiped = false;
			/****** 刷卡 ******/
			HashMap<String, String> swipeResultMap = this
					.requestPos.deviceApi.swipeCard(conversionAmount,
							date, (byte) cardType, (byte) this.timeoutSeconds,
							new Object[] {this.requestPos.iccData });
			// The card type is cast to a byte for the swipe command, and the random bytes come
			// from RequestPos.iccData rather than a constructor argument. An empty reply falls
			// through to the failure branch.
			if (swipeResultMap == null) {
				swipeResultMap = new HashMap<String, String>();
			}
			// 交易成功
			if (swipeResultMap != null
					&& "9000".equals(swipeResultMap.get("errorCode"))) {
				// 得到卡片数据
				String serviceCode = null;
				String panSN = null;
				String encTrack2Ex = null;
				String terminalNo = null;
				String encPinblock = null;
				String random = null;
				String pan = null;
				String exp = null;
				String icData = null;
				String batchAndFlowNo = null;
				String flowNo = null;
				String encMac = null;

				// Card fields are read only for cardType "01", and otherwise they stay null while
				// the later steps still run. The sequence number gets a leading "0" ("01" becomes
				// "001"), and the expiry keeps its first four characters.
				if ("01".equals(swipeResultMap.get("cardType"))) {
					// 卡号
					pan = swipeResultMap.get("cardNumber");
					// 卡序列号
					panSN = "0" + swipeResultMap.get("cardSeqNum");
					// 加密二磁道
					encTrack2Ex = swipeResultMap.get("encTrack2Ex");
					if (encTrack2Ex != null) {
						encTrack2Ex = encTrack2Ex.toUpperCase();
					}
					// IC卡数据
					icData = swipeResultMap.get("icData");
					if (icData != null) {
						icData = icData.toUpperCase();
					}
					// 有效期
					exp = swipeResultMap.get("expiryDate").substring(0, 4);
					// 随机数
					random = swipeResultMap.get("randomNum")
							+ HexUtils.bytesToHex(this.requestPos.iccData);
					if (random != null) {
						random = random.toUpperCase();
					}
				}

				// 刷卡结束时间
				long endTime = System.currentTimeMillis();
				// PIN time left is timeoutSeconds minus whole seconds spent so far; with 60 and
				// 5.9 s elapsed it is 55.
				int realTimeout = this.timeoutSeconds
						- (int) ((endTime - beginTime) / 1000);
				System.out.println("emvStart输密的超时时间： " + realTimeout);
				HashMap<String, String> deviceInfoMap = this
						.requestPos.getDeviceInfo();
				// With no device info a PN ending in 71249 or 12481 uses the device keypad.
				// Otherwise isKeyboard "1" selects the keypad and any other value, including none,
				// makes the app collect the PIN.
				if (deviceInfoMap == null) {
					// pn号以71249或12481结尾时由pos机输密
					if (pn.endsWith("71249") || pn.endsWith("12481")) {
						// 输密
						HashMap<String, String> pinResult = this
								.requestPos.deviceApi.getEncPinblock(null,
										(byte) 0x00, (byte) realTimeout);
						// A null keypad reply is reported as a cancel.
						if (pinResult == null){
							// 交易取消
							if (this.requestPos.listener != null) {
								this.requestPos.listener.YSonReceiveTransCancel(true);
							}
							return;
						}
						
						// "8005" or "0021" is reported as PIN cancelled (code 14) and any other
						// code except "9000" as failure (code 4); either ends the thread before
						// the MAC step.
						if (!"9000".equals(pinResult.get("pinErrorCode"))) {
							if ("8005".equals(pinResult.get("pinErrorCode"))
									|| "0021".equals(pinResult
											.get("pinErrorCode"))) {
								// 取消输密
								this.requestPos.listener.YSonReceiveError("FF",
										14, "取消输入密码");
								return;
							} else {
								this.requestPos.listener.YSonReceiveError("FF",
										4, "获取密码失败");
								return;
							}
						}
						// 获取pin值
						encPinblock = pinResult.get("encPinblock");
						// An empty pin block becomes sixteen F characters, which then go into the
						// MAC input and the callback.
						if ("".equals(encPinblock)) {
							encPinblock = "FFFFFFFFFFFFFFFF";
						}
						if (encPinblock != null) {
							encPinblock = encPinblock.toUpperCase();
						}
					} else {
						long startTime = System.currentTimeMillis();
						// 判断输密界面有没有按下取消
						if (this.requestPos.pinCancelled) {
							this.requestPos.pinCancelled = false;
						}
						if (this.requestPos.listener != null) {
							this.requestPos.listener
									.YSonGetPassword(true, pan);
						}
						// 等待输密页面返回
						while (true) {
							try {
								// 判断是否输密完成
								if (this.requestPos.inputPin != null) {
									encPinblock = this.requestPos.inputPin
											.toUpperCase();
									this.requestPos.inputPin = null;
									break;
								}
								// 判断是否已经取消输密
								if (this.requestPos.pinCancelled) {
									this.requestPos.pinCancelled = false;
									this.requestPos.deviceApi.confirmTransaction(null);
									if (this.requestPos.listener != null) {
										this.requestPos.listener
												.YSonReceiveTransCancel(true);
									}
									return;
								}

								// 判断是否已经超时
								Thread.sleep(50);
								if (System.currentTimeMillis() - startTime > realTimeout * 1000) {
									this.requestPos.deviceApi.confirmTransaction(null);
									if (this.requestPos.listener != null) {
										this.requestPos.listener.YSonReceiveError(
												"FF", 9, "输入pin超时");
									}
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 无键盘时由客户端输密
				else if (!"1".equals(deviceInfoMap.get("isKeyboard"))) {
					long startTime = System.currentTimeMillis();
					// 判断输密界面有没有按下取消
					if (this.requestPos.pinCancelled) {
						this.requestPos.pinCancelled = false;
					}
					if (this.requestPos.listener != null) {
						this.requestPos.listener.YSonGetPassword(true, pan);
					}
					// 等待输密页面返回
					while (true) {
						try {
							// 判断是否输密完成
							if (this.requestPos.inputPin != null) {
								encPinblock = this.requestPos.inputPin
										.toUpperCase();
								this.requestPos.inputPin = null;
								break;
							}
							// 判断是否已经取消输密
							if (this.requestPos.pinCancelled) {
								this.requestPos.pinCancelled = false;
								this.requestPos.deviceApi.confirmTransaction(null);
								if (this.requestPos.listener != null) {
									this.requestPos.listener
											.YSonReceiveTransCancel(true);
								}
								return;
							}

							// 判断是否已经超时
							Thread.sleep(50);
							if (System.currentTimeMillis() - startTime > realTimeout * 1000) {
								this.requestPos.deviceApi.confirmTransaction(null);
								if (this.requestPos.listener != null) {
									this.requestPos.listener.YSonReceiveError("FF",
											9, "输入pin超时");
								}
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// 输密
					HashMap<String, String> pinResult = this
							.requestPos.deviceApi.getEncPinblock(null,
									(byte) 0x00, (byte) realTimeout);
					// The keypad path treats a null reply and the error codes as in the PN-suffix
					// branch.
					if (pinResult == null){
						// 交易取消
						if (this.requestPos.listener != null) {
							this.requestPos.listener.YSonReceiveTransCancel(true);
						}
						return;
					}
					
					if (!"9000".equals(pinResult.get("pinErrorCode"))) {
						if ("8005".equals(pinResult.get("pinErrorCode"))
								|| "0021".equals(pinResult
										.get("pinErrorCode"))) {
							// 取消输密
							this.requestPos.listener.YSonReceiveError("FF",
									14, "取消输入密码");
							return;
						} else {
							this.requestPos.listener.YSonReceiveError("FF",
									4, "获取密码失败");
							return;
						}
					}

					// 获取pin值
					encPinblock = pinResult.get("encPinblock");
					if ("".equals(encPinblock)) {
						encPinblock = "FFFFFFFFFFFFFFFF";
					}
					if (encPinblock != null) {
						encPinblock = encPinblock.toUpperCase();
					}

				}

				// 将终端号转换为大写
				HashMap<String, String> merTerNumMap = this
						.requestPos.deviceApi.getMerTerNum();
				if (merTerNumMap != null) {
					terminalNo = merTerNumMap.get("terminalNum");
					if (terminalNo != null) {
						terminalNo = terminalNo.toUpperCase();
					}
				}
				// 批次号+流水号
				batchAndFlowNo = this
						.requestPos.deviceApi.getBatchFlowNum();
				// The first six characters are the batch; the flow number after them goes into the
				// MAC as read, while the device stores the batch with updateFlowNum's result.
				if (batchAndFlowNo != null) {
					// 流水号
					flowNo = batchAndFlowNo.substring(6);
					String newFlowNo = this
							.requestPos.updateFlowNum(flowNo);
					// 批次号更新为原批次号+递增流水号
					batchAndFlowNo = batchAndFlowNo.substring(0, 6) + newFlowNo;
					this.requestPos.deviceApi.updateBatchFlowNum(batchAndFlowNo);
				}
				// 组装计算mac的数据并转换为字节数据
				byte[] macDataByte = HexUtils.toBytes(HexUtils.convertMacData(this
						.requestPos.getMacData(new String[] {
								random, terminalNo, pan,
								this.requestPos.paddingLeft(conversionAmount),
								flowNo, encTrack2Ex, null, encPinblock })));
				// 调用计算mac的接口
				byte keyId = macDataByte.length < 256 ? (byte) 0x00 : (byte) 0x80;
				// The MAC input has null in the third-track slot, and keyId follows the rule that
				// data under 256 bytes uses 0x00 and longer data uses 0x80.
				HashMap<String, String> calcMacResultMap = this
						.requestPos.deviceApi.calculateMac(macDataByte,
								keyId);
				if (calcMacResultMap != null) {
					// 得到计算出来的加密数据
					encMac = calcMacResultMap.get("resultMac");
					if (encMac != null) {
						encMac = encMac.toUpperCase();
					}
				}
				
				// Cleared after the MAC so the random bytes serve one EMV read; the early returns
				// above leave them set.
				this.requestPos.iccData = null;
				
				// serviceCode is never assigned in this method, so the callback receives null for
				// it.
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveEMVStartResult(
							serviceCode, terminalNo, encTrack2Ex, encPinblock,
							random, pan, exp, panSN, icData, flowNo, encMac);
				}
			} else if ("8005".equals(swipeResultMap.get("errorCode"))
					|| "0011".equals(swipeResultMap.get("errorCode"))) {
				// "8005" or "0011" is a cancel, "8004" a swipe timeout, and anything else,
				// including an empty reply, an IC failure.
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveTransCancel(true);
				}
			} else if ("8004".equals(swipeResultMap.get("errorCode"))) {
				if (this.requestPos.listener != null) {
					System.out.println("刷卡接口errorCode为："
							+ swipeResultMap.get("errorCode"));
					this.requestPos.listener.YSonReceiveError("FFFFFF", 4, "等待刷卡超时");
				}
			} else {
				// 交易失败
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveError("21", 9,
							"IC卡交易失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

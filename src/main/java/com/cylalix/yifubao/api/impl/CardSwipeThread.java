/*
 * Runs one card read on a background thread. It gets the device PN, sends the swipe command with
 * the converted amount, a yyMMddHHmmss timestamp and the caller's random bytes, then branches on
 * the returned errorCode. For a magnetic-stripe read it collects the encrypted tracks and gets the
 * PIN either from the device keypad or by polling RequestPos.inputPin and pinCancelled. It then
 * advances the batch flow number, asks the device for a MAC over the gathered fields and reports
 * everything through YSonReceiveCardInfo. Chip and contactless outcomes only keep the random bytes
 * in RequestPos.iccData and report the card kind, and other codes map to cancel or error callbacks
 * on RequestPos.listener.
 */
package com.cylalix.yifubao.api.impl;

import com.cylalix.yifubao.api.utils.HexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 刷卡线程
 * 
 */
class CardSwipeThread extends Thread {
	/**
	 * 交易金额
	 */
	final String amount;
	/**
	 * 刷卡超时时间（秒）
	 */
	final int timeoutSeconds;
	/**
	 * 计算mac时使用的随机数
	 */
	final byte[] iccData;
	/* RequestPos实例 */
	final RequestPos requestPos;
	CardSwipeThread(RequestPos requestPos,String amount, int timeoutSeconds, byte[] iccData) {
		this.requestPos = requestPos;
		this.amount = amount;
		this.timeoutSeconds = timeoutSeconds;
		this.iccData = iccData;
	}

	@Override
	public void run() {
		try {
			// 转换交易金额
			String conversionAmount = this
					.requestPos.conversionAmount(amount);
			// 获取系统当前时间，使用"yyMMddHHmmss"格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",
					Locale.getDefault());
			String date = sdf.format(new Date());
			// The timing window starts here: the time the swipe takes is later subtracted from
			// timeoutSeconds, so PIN entry gets only what remains of it.
			long beginTime = System.currentTimeMillis();
			String pn = this
					.requestPos.deviceApi.getDevicePN();
			// Without a PN the thread reports failure and stops before sending any swipe command;
			// the PN is needed later to pick the PIN source when no device info is available.
			if (pn != null) {
				pn = HexUtils.convertDevicePn(pn);
			} else {
				System.out.println("没有获取到pn号");
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveError("01",
							4, "交易失败");
				}
				return;
			}

			// 调用刷卡接口
			HashMap<String, String> swipeResultMap = this
					.requestPos.deviceApi.swipeCard(conversionAmount,
							date, (byte) 0x00, (byte) timeoutSeconds,
							new Object[] { iccData });
			System.out.println("刷卡指令已发送");
			// No reply from the device is reported as a failed transaction.
			if (swipeResultMap == null) {
				swipeResultMap = new HashMap<String, String>();
			}
			// Reset before each read and set true only when a stripe read turns out to come from a
			// chip card.
			this.requestPos.icCardSwiped = false;
			if (swipeResultMap != null
					&& "9000".equals(swipeResultMap.get("errorCode"))) {
				System.out.println("刷卡/插卡操作完成，得到卡片数据");
				// 得到卡片数据
				String cardType = null;
				// amountT and pin are never assigned below and pinkey stays empty, so the callback
				// receives them exactly as initialised here.
				String amountT = null;
				String pin = null;
				String randomNumber = null;
				String encTrack2 = null;
				String encTrack3 = null;
				String cardNo = null;
				String cardExpDate = null;
				String pinkey = "";
				String pinInput = null;
				String terminalNo = null;
				String endMac = null;

				
				// Only cardType "00" fills the card fields; with any other cardType under "9000"
				// they stay null, yet the terminal number, flow number and MAC steps below still
				// run.
				if ("00".equals(swipeResultMap.get("cardType"))) {// 磁条卡信息

					String serviceCode = swipeResultMap
							.get("serviceCode");
					// For a service code starting with 2 or 6, the thread sets the flag only when
					// a listener exists, reports "FFF"/4 and closes the device transaction with
					// confirmTransaction(null). It then ends without asking for a PIN or a MAC.
					if (serviceCode != null
							&& (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {// IC卡
						if (this.requestPos.listener != null) {
							this.requestPos.icCardSwiped = true;
							this.requestPos.listener
									.YSonReceiveError("FFF", 4, "此卡为IC卡请插卡使用");
						}
						this.requestPos.deviceApi.confirmTransaction(null);
						return;
					}
					
					cardType = "MaCard";
					cardNo = swipeResultMap.get("cardNumber");
					// 加密二磁道数据
					encTrack2 = swipeResultMap.get("encTrack2Ex");
					if (encTrack2 != null) {
						encTrack2 = encTrack2.toUpperCase();
					}
					// 加密三磁道数据
					encTrack3 = swipeResultMap.get("encTrack3Ex");
					if (encTrack3 != null) {
						encTrack3 = encTrack3.toUpperCase();
					}
					// 卡有效期
					cardExpDate = swipeResultMap.get("expiryDate");
					// 随机数 + 计算MAC用的随机数
					randomNumber = swipeResultMap.get("randomNum")
							+ HexUtils.bytesToHex(iccData);
					// The device random number is followed by the hex form of iccData; the
					// combined value is upper-cased and is the first field handed to getMacData.
					if (randomNumber != null) {
						randomNumber = randomNumber.toUpperCase();
					}
					// 刷卡结束时间
					long endTime = System.currentTimeMillis();
					// The elapsed milliseconds are divided by 1000 as integers, so with
					// timeoutSeconds 60 and a swipe lasting 12.7 s the PIN step gets 60 - 12 = 48
					// seconds.
					int realTimeout = timeoutSeconds
							- (int) ((endTime - beginTime) / 1000);
					System.out.println("requestCardSwiper输密的超时时间： "
							+ realTimeout);
					HashMap<String, String> deviceInfoMap = this
							.requestPos.getDeviceInfo();
					// With no device info the PN suffix picks the PIN source. Otherwise isKeyboard
					// "1" uses the device keypad, and any other value, including a missing key,
					// makes the app collect the PIN.
					if (deviceInfoMap == null) {
						// pn号以71249或12481结尾时由pos机输密
						if (pn.endsWith("71249") || pn.endsWith("12481")) {
							HashMap<String, String> pinResult = this
									.requestPos.deviceApi.getEncPinblock(null,
											(byte) 0x00, (byte) realTimeout);
							// A null reply from getEncPinblock is reported as a cancelled
							// transaction, not as an error.
							if (pinResult == null) {
								if (this.requestPos.listener != null) {
									this.requestPos.listener.YSonReceiveTransCancel(true);
								}
								return;
							}
							// pinErrorCode "8005" or "0021" is reported as PIN cancelled (code 14)
							// and any other code except "9000" as PIN failure (code 4); both end
							// the thread.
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
							pinInput = pinResult.get("encPinblock");
							// An empty pin block is replaced by sixteen F characters, so the MAC
							// input and the callback still carry a PIN field.
							if ("".equals(pinInput)) {
								pinInput = "FFFFFFFFFFFFFFFF";
							}
							if (pinInput != null) {
								pinInput = pinInput.toUpperCase();
							}
						} else {
							long startTime = System.currentTimeMillis();
							// 判断输密界面有没有按下取消
							if (this.requestPos.pinCancelled) {
								this.requestPos.pinCancelled = false;
							}
							if (this.requestPos.listener != null) {
								this.requestPos.listener.YSonGetPassword(
										true, cardNo);
							}
							// 等待输密页面返回
							while (true) {
								try {
									// 判断是否输密完成
									if (this.requestPos.inputPin != null) {
										pinInput = this.requestPos.inputPin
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
							this.requestPos.listener.YSonGetPassword(true, cardNo);
						}
						// 等待输密页面返回
						while (true) {
							try {
								// 判断是否输密完成
								if (this.requestPos.inputPin != null) {
									pinInput = this.requestPos.inputPin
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
						// The device keypad path handles a null reply and the error codes the same
						// way as the PN-suffix keypad branch.
						HashMap<String, String> pinResult = this
								.requestPos.deviceApi.getEncPinblock(null,
										(byte) 0x00, (byte) realTimeout);
						if (pinResult == null) {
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
						pinInput = pinResult.get("encPinblock");
						if ("".equals(pinInput)) {
							pinInput = "FFFFFFFFFFFFFFFF";
						}
						if (pinInput != null) {
							pinInput = pinInput.toUpperCase();
						}

					}
				}

				// 将终端号转换为大写
				HashMap<String, String> merTerNumMap = this
						.requestPos.deviceApi.getMerTerNum();
				// The terminal number goes into the MAC input and the callback.
				if (merTerNumMap != null) {
					terminalNo = merTerNumMap.get("terminalNum");
					if (terminalNo != null) {
						terminalNo = terminalNo.toUpperCase();
					}
				}
				// 获取批次号+流水号
				String batchAndFlowNo = this
						.requestPos.deviceApi.getBatchFlowNum();
				String flowNo = null;
				// The first six characters are the batch and the rest is the flow number, so
				// "000001000123" gives flowNo "000123". The MAC and callback use this value as
				// read, while the device stores the batch followed by updateFlowNum's result.
				if (batchAndFlowNo != null) {
					// 流水号
					flowNo = batchAndFlowNo.substring(6);
					String newFlowNo = this
							.requestPos.updateFlowNum(flowNo);
					// 批次号更新为原批次号+递增流水号
					batchAndFlowNo = batchAndFlowNo.substring(0, 6)
							+ newFlowNo;
					this.requestPos.deviceApi.updateBatchFlowNum(batchAndFlowNo);
				}

				// 组装计算mac的数据并转换为字节数据
				byte[] macDataByte = HexUtils.toBytes(HexUtils.convertMacData(this
						.requestPos.getMacData(new String[] {
								randomNumber, terminalNo, cardNo,
								this.requestPos.paddingLeft(conversionAmount),
								flowNo, encTrack2, encTrack3, pinInput })));
				// 调用计算mac的接口
				byte keyId = macDataByte.length < 256 ? (byte) 0x00 : (byte) 0x80;
				// keyId, set just above, depends on the data length: 200 bytes go with 0x00 and
				// 300 bytes with 0x80.
				HashMap<String, String> calcMacResultMap = this
						.requestPos.deviceApi.calculateMac(macDataByte,
								keyId);
				// A null MAC reply leaves endMac null, but the card data is still reported.
				if (calcMacResultMap != null) {
					// 得到计算出来的加密数据
					endMac = calcMacResultMap.get("resultMac");
					if (endMac != null) {
						endMac = endMac.toUpperCase();
					}
				}
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveCardInfo(cardType, amountT,
							terminalNo, pin, encTrack2, encTrack3, pinInput,
							randomNumber, cardNo, cardExpDate, pinkey,
							flowNo, endMac);
				}
			} else if ("9001".equals(swipeResultMap.get("errorCode"))) {
				System.out.println("当前为IC卡交易");
				// For "9001" (chip) and "9002" (contactless) the random bytes are kept in
				// RequestPos.iccData for the EMV step, and only the card kind is reported, with
				// every other field null.
				this.requestPos.iccData = iccData;
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveCardInfo("ICCard", null,
							null, null, null, null, null, null, null, null,
							null, null, null);
				}
			} else if ("9002".equals(swipeResultMap.get("errorCode"))) {
				System.out.println("当前为非接卡交易");
				this.requestPos.iccData = iccData;
				if (this.requestPos.listener != null) {
					this.requestPos.listener.YSonReceiveCardInfo("RFCard", null,
							null, null, null, null, null, null, null, null,
							null, null, null);
				}
			} else if ("8005".equals(swipeResultMap.get("errorCode"))
					|| "0011".equals(swipeResultMap.get("errorCode"))) {
				// "8005" or "0011" is reported as a cancel and "8004" as a swipe timeout. Anything
				// else, including the missing code of an empty reply, is reported as failure.
				if (this.requestPos.listener != null) {
					System.out.println("调用onReceiveTransCancel，errorCode为："
							+ swipeResultMap.get("errorCode"));
					this.requestPos.listener.YSonReceiveTransCancel(true);
				}
			} else if ("8004".equals(swipeResultMap.get("errorCode"))) {
				if (this.requestPos.listener != null) {
					System.out.println("刷卡接口errorCode为："
							+ swipeResultMap.get("errorCode"));
					this.requestPos.listener.YSonReceiveError("FFFFFF", 4, "等待刷卡超时");
				}
			} else {
				if (this.requestPos.listener != null) {
					System.out.println("刷卡接口errorCode为："
							+ swipeResultMap.get("errorCode"));
					this.requestPos.listener.YSonReceiveError("01", 4, "交易失败");
				}
			}
		} catch (Exception e) {
			// Because the catch only prints, an exception after the swipe leaves the listener
			// without any result callback.
			e.printStackTrace();
		}
	}
}

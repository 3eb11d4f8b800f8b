/*
 * Runs one card-read transaction on a background thread and reports to requestPos's listener. The
 * device reads a card for the converted amount and current time, then the error code picks a
 * branch. For a swipe, it gathers encrypted track data and obtains a PIN from the device keypad or
 * by polling fields set on requestPos. It then advances the device's batch flow number, computes a
 * MAC and delivers everything. Chip and contactless results store the session data and report only
 * the card type. Failures, timeouts and cancellations become error or cancel callbacks.
 */
package com.cylalix.yifubao.api.impl;

import com.cylalix.yifubao.api.utils.HexUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class SwipeCardThread extends Thread {
	final String amount;
	final byte[] sessionData;
	final int timeout;
	final byte[] swipeData;
	final RequestPos requestPos;

	SwipeCardThread(RequestPos instance, String amount, int timeout, byte[] btKeyData, byte[] sessionKey) {
		this.requestPos = instance;
		this.amount = amount;
		this.timeout = timeout;
		this.swipeData = btKeyData;
		this.sessionData = sessionKey;
	}

	public void run() {
		try {
			String amount = requestPos.conversionAmount(this.amount);
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
			final String terminalTime = format.format(new Date());
			// The start time lets time spent waiting for the card be deducted from the PIN
			// timeout.
			long startTimeMillis = System.currentTimeMillis();
			String pn = requestPos.device.getDevicePN();
			if (pn != null) {
				pn = HexUtils.devicePnKey(pn);
				HashMap<String, String> resultMap = requestPos.device.swipeCard(amount, terminalTime, (byte) 0x00, (byte) this.timeout, new Object[] { this.swipeData });
				System.out.println("刷卡指令已发送");
				// Cleared on every read so an earlier insert-card state does not carry over; only
				// the service-code branch below sets it again.
				requestPos.needInsertCard = false;
				if (resultMap == null) {
					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveError("01", 4, "交易失败");
					}
					return;
				}

				if (resultMap != null && "9000".equals(resultMap.get("errorCode"))) {
					System.out.println("刷卡/插卡操作完成，得到卡片数据");
					String formatId = null,
							randomNumber = null,
							cardMac = null,
							serialNumber = null,
							cardNumTrackInfo = null,
							cardNumtrackEx = null,
							cardNumExpire = null,
							encTrack3 = null,
							encPinblock = null;
					String cardType = resultMap.get("cardType");//00代表为磁条卡
					// Any other card type skips PIN entry and the track fields, leaving them and
					// formatId null for the MAC and the callback.
					if ("00".equals(cardType)) {
						String serviceCode = resultMap.get("serviceCode");
						// A service code starting with 2 or 6 leads to the insert-card error; a
						// missing service code is handled like any other stripe.
						if (serviceCode == null || (!serviceCode.startsWith("2") && !serviceCode.startsWith("6"))) {
							cardNumTrackInfo = resultMap.get("cardNumber");
							cardNumtrackEx = resultMap.get("encTrack2Ex");
							if (cardNumtrackEx != null) {
								cardNumtrackEx = cardNumtrackEx.toUpperCase();
							}
							encTrack3 = resultMap.get("encTrack3Ex");
							if (encTrack3 != null) {
								encTrack3 = encTrack3.toUpperCase();
							}
							cardNumExpire = resultMap.get("expiryDate");
							// The device's random number is followed by the hex of the session key
							// bytes passed to this thread.
							randomNumber = resultMap.get("randomNum") + HexUtils.bytesToHex(sessionData);
							if (randomNumber != null) {
								randomNumber = randomNumber.toUpperCase();
							}
							long endTimeMillis = System.currentTimeMillis();
							// Whole seconds left of the caller's timeout, e.g. timeout 60 with
							// 12.4 s spent swiping gives 60 - 12 = 48.
							int remainTime = timeout - (int) ((endTimeMillis - startTimeMillis) / 1000);
							System.out.println("requestCardSwiper输密的超时时间： " + remainTime);
							HashMap<String, String> deviceInfo = requestPos.getDeviceInfo();
							if (deviceInfo == null) {
								// Without device info, the device keypad is used when pn, after
								// devicePnKey, ends with one of these two suffixes; otherwise the
								// app is asked for the PIN.
								if (pn.endsWith("71249") || pn.endsWith("12481")) {
									HashMap<String, String> map = requestPos.device.getEncPinblock(null, (byte) 0x00, (byte) remainTime);
									// A null keypad result is treated as a cancel.
									if (map == null) {
										if (requestPos.listener != null) {
											requestPos.listener.YSonReceiveTransCancel(true);
										}
										return;
									}
									if (!"9000".equals(map.get("pinErrorCode"))) {
										// 8005 or 0021 become a cancelled-PIN error with code 14;
										// any other non-9000 code becomes a PIN failure with code
										// 4.
										if ("8005".equals(map.get("pinErrorCode")) || "0021".equals(map.get("pinErrorCode"))) {
											requestPos.listener.YSonReceiveError("FF", 14, "取消输入密码");
											return;
										} else {
											requestPos.listener.YSonReceiveError("FF", 4, "获取密码失败");
											return;
										}
									}
									encPinblock = map.get("encPinblock");
									// An empty PIN block is replaced by sixteen F characters.
									if ("".equals(encPinblock)) {
										encPinblock = "FFFFFFFFFFFFFFFF";
									}
									if (encPinblock != null) {
										encPinblock = encPinblock.toUpperCase();
									}
									formatId = "MaCard";
								} else {
									long getPinComputeTime = System.currentTimeMillis();
									// A cancel flag left over from an earlier prompt is cleared so
									// it cannot end this one.
									if (requestPos.pinInputCancelled) {
										requestPos.pinInputCancelled = false;
									}
									if (requestPos.listener != null) {
										// The PIN reply arrives through requestPos.inputPin or
										// requestPos.pinInputCancelled, which other code sets
										// while this thread polls.
										requestPos.listener.YSonGetPassword(true, cardNumTrackInfo);
									}

									// 等待上层输入密码或取消，超时则结束交易
									while (true) {
										try {
											if (requestPos.inputPin != null) {
												// inputPin is consumed and reset to null so a later
												// prompt waits for a fresh value.
												encPinblock = requestPos.inputPin.toUpperCase();
												requestPos.inputPin = null;
												formatId = "MaCard";
												break;
											}
											if (requestPos.pinInputCancelled) {
												requestPos.pinInputCancelled = false;
												// On cancel, and likewise on timeout,
												// confirmTransaction(null) runs before the callback.
												requestPos.device.confirmTransaction(null);
												if (requestPos.listener != null) {
													requestPos.listener.YSonReceiveTransCancel(true);
												}
												return;
											} else {
												Thread.sleep(50L);
												// Polls every 50 ms until remainTime seconds have
												// passed since the prompt, e.g. 48 s allows about
												// 960 polls.
												if (System.currentTimeMillis() - getPinComputeTime > remainTime * 1000) {
													requestPos.device.confirmTransaction(null);
													if (requestPos.listener != null) {
														requestPos.listener.YSonReceiveError("FF", 9, "输入pin超时");
													}
													return;
												}
											}
										} catch (InterruptedException e) {
											// An interrupted sleep is printed and polling goes on.
											e.printStackTrace();
										}
									}
								}
							} else if ("1".equals(deviceInfo.get("isKeyboard"))) {
								// Same keypad path as above, chosen when device info reports
								// isKeyboard "1".
								HashMap<String, String> map = requestPos.device.getEncPinblock(null, (byte) 0x00, (byte) remainTime);
								if (map == null) {
									if (requestPos.listener != null) {
										requestPos.listener.YSonReceiveTransCancel(true);
									}
									return;
								}
								if (!"9000".equals(map.get("pinErrorCode"))) {
									if ("8005".equals(map.get("pinErrorCode")) || "0021".equals(map.get("pinErrorCode"))) {
										requestPos.listener.YSonReceiveError("FF", 14, "取消输入密码");
										return;
									}
									requestPos.listener.YSonReceiveError("FF", 4, "获取密码失败");
									return;
								}
								encPinblock = map.get("encPinblock");
								if ("".equals(encPinblock)) {
									encPinblock = "FFFFFFFFFFFFFFFF";
								}
								if (encPinblock != null) {
									encPinblock = encPinblock.toUpperCase();
								}
								formatId = "MaCard";
							} else {
								// Same app-side PIN polling as above, used when device info does
								// not report a keyboard.
								long getPinComputeTime = System.currentTimeMillis();
								if (requestPos.pinInputCancelled) {
									requestPos.pinInputCancelled = false;
								}

								if (requestPos.listener != null) {
									requestPos.listener.YSonGetPassword(true, cardNumTrackInfo);
								}

								// 等待上层输入密码或取消，超时则结束交易
								while (true) {
									try {
										if (requestPos.inputPin != null) {
											encPinblock = requestPos.inputPin.toUpperCase();
											requestPos.inputPin = null;
											formatId = "MaCard";
											break;
										}
										if (requestPos.pinInputCancelled) {
											requestPos.pinInputCancelled = false;
											requestPos.device.confirmTransaction(null);
											if (requestPos.listener != null) {
												requestPos.listener.YSonReceiveTransCancel(true);
											}
											return;
										} else {
											Thread.sleep(50L);
											if (System.currentTimeMillis() - getPinComputeTime > remainTime * 1000) {
												requestPos.device.confirmTransaction(null);
												if (requestPos.listener != null) {
													requestPos.listener.YSonReceiveError("FF", 9, "输入pin超时");
												}
												return;
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							if (requestPos.listener != null) {
								// needInsertCard is set only when a listener is present.
								requestPos.needInsertCard = true;
								requestPos.listener.YSonReceiveError("FFF", 4, "此卡为IC卡请插卡使用");
							}
							return;
						}
					}

					String terminalNum = null;
					// The terminal number stays null if the device returns no map.
					HashMap<String, String> merTerNumMap = requestPos.device.getMerTerNum();
					if (merTerNumMap != null) {
						terminalNum = merTerNumMap.get("terminalNum");
						if (terminalNum != null) {
							terminalNum = terminalNum.toUpperCase();
						}
					}

					String batchFlowNum = requestPos.device.getBatchFlowNum();
					if (batchFlowNum != null) {
						// The first six characters are kept as the batch and the rest is this
						// transaction's serial. The device then stores the batch plus
						// updateFlowNum's result, while the old serial is reported; e.g.
						// 000001000123 gives serial 000123.
						serialNumber = batchFlowNum.substring(6);
						String updateNumber = requestPos.updateFlowNum(serialNumber);
						requestPos.device.updateBatchFlowNum(batchFlowNum.substring(0, 6) + updateNumber);
					}

					// The MAC input is built from these fields in this fixed order, including any
					// that are still null.
					String macData = requestPos.getMacData(new String[] { randomNumber, terminalNum,
							cardNumTrackInfo, requestPos.paddingLeft(amount),
							serialNumber, cardNumtrackEx, encTrack3,
							encPinblock });

					byte[] macBytes = HexUtils.hexToBytes(HexUtils.stringToHex(macData));

					int macMode = 0;
					// Inputs of 256 bytes or more use mode 0x80 for calculateMac, otherwise 0.
					if (macBytes.length >= 256) {
						macMode = 0x80;
					}

					HashMap<String, String> macMap = requestPos.device.calculateMac(macBytes, (byte) macMode);
					// cardMac stays null if the MAC call returns nothing, and the card info is
					// still delivered.
					if (macMap != null) {
						cardMac = macMap.get("resultMac");
						if (cardMac != null) {
							cardMac = cardMac.toUpperCase();
						}
					}

					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveCardInfo(formatId, null, terminalNum, null, cardNumtrackEx, encTrack3, encPinblock, randomNumber, cardNumTrackInfo, cardNumExpire, "", serialNumber, cardMac);
					}
				} else if ("9001".equals(resultMap.get("errorCode"))) {
					System.out.println("当前为IC卡交易");
					// The session data is kept on requestPos for a later chip step; only the card
					// type is reported now.
					requestPos.sessionData = this.sessionData;
					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveCardInfo("ICCard", null, null, null, null, null, null, null, null, null, null, null, null);
					}
				} else if ("9002".equals(resultMap.get("errorCode"))) {
					System.out.println("当前为非接卡交易");
					requestPos.sessionData = this.sessionData;
					if (requestPos.listener != null) {
						requestPos.listener.YSonReceiveCardInfo("RFCard", null, null, null, null, null, null, null, null, null, null, null, null);
					}
				} else if (!"8005".equals(resultMap.get("errorCode")) && !"0011".equals(resultMap.get("errorCode"))) {
					if ("8004".equals(resultMap.get("errorCode"))) {
						if (requestPos.listener != null) {
							System.out.println("刷卡接口errorCode为：" + resultMap.get("errorCode"));
							requestPos.listener.YSonReceiveError("FFFFFF", 4, "等待刷卡超时");
						}
					} else if (requestPos.listener != null) {
						System.out.println("刷卡接口errorCode为：" + resultMap.get("errorCode"));
						requestPos.listener.YSonReceiveError("01", 4, "交易失败");
					}
				} else if (!requestPos.cancelRequested && requestPos.listener != null) {
					System.out.println("调用onReceiveTransCancel，errorCode为：" + resultMap.get("errorCode"));
					requestPos.listener.YSonReceiveTransCancel(true);
				}
			} else {
				System.out.println("没有获取到pn号");
				if (requestPos.listener != null) {
					requestPos.listener.YSonReceiveError("01", 4, "交易失败");
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed; the listener gets no callback.
			e.printStackTrace();
		}
	}
}

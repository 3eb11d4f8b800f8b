/*
 * Runs a contactless card transaction on a worker thread. It asks the device to read the card,
 * prompts for a PIN when the device has a keypad, and bumps the batch flow number. It then
 * computes a MAC over the assembled fields and reports everything through one listener callback.
 * RequestPos supplies the device, the listener and the shared randomBytes, which are sent with the
 * swipe and cleared after the MAC step. Device error codes are mapped to specific listener errors
 * or to a cancel.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

import com.cylalix.yifubao.api.utils.HexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class SwipeCardTask extends Thread{

	final RequestPos pos;
	final String amount;
	final String transTime;
	final int timeout;
	
	SwipeCardTask(RequestPos pos,String amount,String transTime,int timeout){
		this.pos = pos;
		this.amount = amount;
		this.transTime = transTime;
		this.timeout = timeout;
	}
	
	@Override
	public void run() {
		
		//开始准备使用计时器进行操作的超时返回机制，以开始接口调用开始
		long startMillis = System.currentTimeMillis();
		
		String amt =  pos.conversionAmount(amount);

		//生成当前交易时间
		String strTransTime = null;
		if(transTime==null){
			// With no supplied time, the current local time is formatted as yyMMddHHmmss, for
			// example 240131153045.
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss",Locale.getDefault());
			Date date = new Date();
			strTransTime = format.format(date);
		}else{
			strTransTime = transTime;
		}

		HashMap<String,String> swipeCardResponse; 

		String pn = pos.device.getDevicePN();
		if(pn != null){
			pn = HexUtils.hexToString(pn);
			swipeCardResponse = pos.device.swipeCard(amt, strTransTime, (byte)0, (byte)timeout, pos.randomBytes, (byte) 0x07);
		}else{
			if(pos.listener != null)
				pos.listener.YSonReceiveError("21",9,"非接卡交易失败");
			return;
		}
		// No reply from the device is reported as a failed transaction.
		if(swipeCardResponse == null){
			// An empty map has no errorCode entry, so it falls into the generic failure branch
			// below.
			swipeCardResponse = new HashMap<String,String>();
		}
		if(swipeCardResponse != null && "9000".equals(swipeCardResponse.get("errorCode"))){
			String encPinblock = null;
			String terminalNo = null;
			String trackDataEx = null;
			String cardNo = null;
			String expireDate = null;
			String cardSeq = null;
			String strIcData = null;
			String MAC = null;

			Log.d(pos.tag, "cardType is " + swipeCardResponse.get("cardType"));
			// Only card type "02" goes on to PIN and MAC. Any other type after a 9000 result is
			// reported as a card-type error.
			if("02".equals(swipeCardResponse.get("cardType"))){
				cardNo = swipeCardResponse.get("cardNumber");
				// The sequence number is sent with a leading "0", so "01" becomes "001".
				cardSeq = "0" + swipeCardResponse.get("cardSeqNum");
				trackDataEx = swipeCardResponse.get("encTrack2Ex");
				if(trackDataEx != null){
					trackDataEx = trackDataEx.toUpperCase();//转成大写字母
				}
				String icData = swipeCardResponse.get("icData");
				if(icData != null){
					icData = icData.toUpperCase();//转成大写
				}
				strIcData = icData;
				// Keeps the first four characters of the expiry date. A missing expiryDate throws
				// here and is not caught.
				expireDate = swipeCardResponse.get("expiryDate").substring(0, 4);//有效期
				
				// The device's random number is joined with the hex of the randomBytes that were
				// sent with the swipe.
				String ranNum = swipeCardResponse.get("randomNum") + HexUtils.bytesToHex(pos.randomBytes);
				if(ranNum != null){
					ranNum = ranNum.toUpperCase();//转成大写字母
				}
				long endMillis = System.currentTimeMillis();
				// Elapsed time is counted in whole seconds. With a 60-second timeout and 12.7
				// seconds spent, the PIN prompt gets 48 seconds.
				int remainTime = this.timeout - (int)((endMillis - startMillis)/1000);
				System.out.println("NOContactStart输密的超时时间： " + remainTime);
				
				//获取设备信息，判断是否带键盘
				HashMap<String,String> deviceInfo = pos.getDeviceInfo();
				//设备信息为空时，按pn号判断是否获取密码
				if(deviceInfo == null){
					if(pn.endsWith("71249") || pn.endsWith("12481")){

						//如果是键盘的话
						HashMap<String,String> encPinblockResponse;
						encPinblockResponse = pos.device.getEncPinblock(null, (byte)0, (byte)remainTime);
						if(encPinblockResponse != null){
							//返回码如果是9000
							if("9000".equals(encPinblockResponse.get("pinErrorCode"))){
								encPinblock = encPinblockResponse.get("encPinblock");
								// An empty PIN block, meaning no PIN was entered, is replaced by
								// an all-F block, as PinBlockTask does.
								if("".equals(encPinblock)){
									encPinblock = "FFFFFFFFFFFFFFFF";
								}
								if(encPinblock != null){
									encPinblock = encPinblock.toUpperCase();			
								}
							}else{
								//8005或0021视为取消输入密码
									if("8005".equals(encPinblockResponse.get("pinErrorCode")) 
											|| "0021".equals(encPinblockResponse.get("pinErrorCode"))){
									pos.listener.YSonReceiveError("FF",14,"取消输入密码");
									return;
								}else{
									pos.listener.YSonReceiveError("FF",4,"获取密码失败");
									return;
								}
							}
						}else{
							if(pos.listener != null){
								pos.listener.YSonReceiveTransCancel(true);
							}
							return;
						}

					}
				}else{//此时为pos终端具有键盘型号，直接进行密码获取
					//判断是否由键盘
					if("1".equals(deviceInfo.get("isKeyboard"))){
						HashMap<String,String> encPinblockResponse;
						encPinblockResponse = pos.device.getEncPinblock(null, (byte)0, (byte)remainTime);
						if(encPinblockResponse != null){
							//返回码如果是9000
							if("9000".equals(encPinblockResponse.get("pinErrorCode"))){
								encPinblock = encPinblockResponse.get("encPinblock");
								if("".equals(encPinblock)){
									encPinblock = "FFFFFFFFFFFFFFFF";
								}
								if(encPinblock != null){
									encPinblock = encPinblock.toUpperCase();			
								}
							}else{
								//8005或0021视为取消输入密码
									if("8005".equals(encPinblockResponse.get("pinErrorCode"))
											|| "0021".equals(encPinblockResponse.get("pinErrorCode"))){
									pos.listener.YSonReceiveError("FF",14,"取消输入密码");
									return;
								}else{
									pos.listener.YSonReceiveError("FF",4,"获取密码失败");
									return;
								}
							}
						}else{
							if(pos.listener != null){
								pos.listener.YSonReceiveTransCancel(true);
							}
							return;
						}

					}
				}
				
				HashMap<String,String> merTerNumMap;
				merTerNumMap = pos.device.getMerTerNum();		
				if(merTerNumMap != null){
					terminalNo = merTerNumMap.get("terminalNum");					
					if(terminalNo != null){
						terminalNo = terminalNo.toUpperCase();//转成大写字母
				
					}
				}

				//批次号+流水号
				String flowNum = null;
				String initFlowNum = pos.device.getBatchFlowNum();
				if(initFlowNum != null){
					// The first six characters are kept as the batch part, and the rest is the
					// flow number. For example, "000001000123" gives flowNum "000123". The device
					// is then updated with the batch prefix plus updateFlowNum's result.
					flowNum = initFlowNum.substring(6);
					String newFlowNum = pos.updateFlowNum(flowNum);
					pos.device.updateBatchFlowNum(initFlowNum.substring(0,6)+newFlowNum);//更新流水号
				}


				// Field order matters for the MAC: random number, terminal, card number, padded
				// amount, flow number, track data, a null slot, and then the PIN block.
				String macData = pos.getMacData(new String[]{ranNum,terminalNo,cardNo,pos.paddingLeft(amt),flowNum,trackDataEx,null,encPinblock});
				byte[] macBytes = HexUtils.hexToBytes(HexUtils.stringToHex(macData));
				byte mode = (byte) 0x00;
				// Mode 0x80 is selected when the MAC input is 256 bytes or longer.
				if(macBytes.length>=0x100)
					mode = (byte) 0x80;
				HashMap<String,String> macResult = pos.device.calculateMac(macBytes, mode);
				if(macResult != null)	{
					MAC = macResult.get("resultMac");
					if(MAC != null){
						MAC = MAC.toUpperCase();
					}
				}

				// The random bytes are cleared after use, so the next swipe must supply fresh
				// ones.
				pos.randomBytes = null;

				if(pos.listener != null){
					pos.listener.YSonReceiveRFCardResult(null,terminalNo,trackDataEx,encPinblock,ranNum,cardNo,expireDate,cardSeq,strIcData,flowNum,MAC);
				}
			}else{
				pos.listener.YSonReceiveError("21",9,"非接卡刷卡类型错误");
			}
		}else if(!"8005".equals(swipeCardResponse.get("errorCode")) && !"0011".equals(swipeCardResponse.get("errorCode"))){
			if("8004".equals(swipeCardResponse.get("errorCode"))){
				if( pos.listener != null){
					System.out.println("刷卡接口errorCode为："+swipeCardResponse.get("errorCode"));
					pos.listener.YSonReceiveError("FFFFFF", 4,"等待刷卡超时");
				}
			}else{
				if("8510".equals(swipeCardResponse.get("errorCode"))){
					if(pos.listener != null){
						pos.listener.YSonReceiveError("EE", 9, "交易失败，机器非接交易限额为"+pos.conversionLimitAmount(swipeCardResponse.get("limitAmt"))+"元，请您进行插卡交易");
					}
				}else{
					if(pos.listener != null){
						pos.listener.YSonReceiveError("21", 9,"非接卡交易失败");
					}
				}
			}
		}else if(pos.listener != null){
			pos.listener.YSonReceiveTransCancel(true);
		}
	
	}
}

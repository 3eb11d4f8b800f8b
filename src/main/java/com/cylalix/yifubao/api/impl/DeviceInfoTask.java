/*
 * Gathers the device's SN, PN, key state, firmware version and model on a worker thread and hands
 * them to the listener in a single callback. The model comes from the device-info map when it is
 * present, and from the PN suffix otherwise. Any exception is only printed, and the listener is
 * not called.
 */
package com.cylalix.yifubao.api.impl;

import com.cylalix.yifubao.api.utils.HexUtils;

import java.util.HashMap;

class DeviceInfoTask extends Thread{

	final RequestPos pos;
	
	DeviceInfoTask(RequestPos pos){
		this.pos = pos;
	}
	
	@Override
	public void run() {
		try {
			//先获取设备SN号
			String sn = pos.device.getDeviceSN();
			if(sn != null){
				sn = sn.toUpperCase();
			}
			
			//再获取机器pn号，看是否支持键盘
			String pn;
			String productId = null;
			HashMap<String,String> posInfo = pos.getDeviceInfo();
			// Without device info, the model comes from the PN suffix. Unknown suffixes leave
			// productId null.
			if(posInfo == null){
				pn = pos.device.getDevicePN();
				if(pn != null){
					pn = HexUtils.hexToString(pn);
					if(pn.endsWith("71249") || pn.endsWith("12481")){
						productId = "TY711";
					}else if(pn.endsWith("63250")){
						productId = "TY633";
					}
				}
			}else{
				pn = pos.device.getDevicePN();
				if(pn != null){
					pn = HexUtils.hexToString(pn);
				}
				
				// An isKeyboard value other than "1" or "0", or a missing one, leaves productId
				// null.
				if("1".equals(posInfo.get("isKeyboard"))){
					productId = "TY711";
				}else if("0".equals(posInfo.get("isKeyboard"))){
					productId = "TY633";
				}
			}
			//判断是否存在密钥
			boolean isInit = false;//表示密钥是否存在 true为密钥存在，false为密钥不存在
			// Only entries 1 and 2 of the returned array are checked. Entry 0 has no effect on
			// isInit.
			boolean[] workKeysUpdated = pos.device.queryWorkKeysUpdated();
			if(workKeysUpdated[1] && workKeysUpdated[2]){//两项工作密钥都已更新时才视为存在
				isInit = true;
			}
			
			//获取固件版本信息
			String fmVersion = pos.device.getDeviceVersion();
			if(fmVersion != null){
				fmVersion = HexUtils.hexToString(fmVersion);
				// Keeps the last four characters of the decoded version, so "V1.2.0A31" becomes
				// "0A31". A decoded string shorter than four characters throws here, and the
				// exception handler catches it.
				fmVersion = fmVersion.substring(fmVersion.length()-4);//只需要后4位
			}
			
			//回调接口，返回设备信息
			if(pos.listener != null){
				pos.listener.YSonReceiveDeviceSN(sn, pn, isInit, fmVersion, "TianYu", productId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
}

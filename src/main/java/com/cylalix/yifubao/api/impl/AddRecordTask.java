/*
 * Writes one trade record to the device on a worker thread, choosing the write routine by the
 * device PN and moving the shared record counter on RequestPos forward only when the write
 * succeeds.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

import com.cylalix.yifubao.api.utils.HexUtils;

class AddRecordTask extends Thread{

	final RequestPos pos;
	final byte[] tradeInfo;
	
	AddRecordTask(RequestPos pos, byte[] tradeInfo){
		this.pos = pos;
		this.tradeInfo = tradeInfo;
	}
	
	@Override
	public void run() {
				
		String pn = pos.device.getDevicePN();
		if(pn != null){
			pn = HexUtils.hexToString(pn);
			Log.i(pos.tag, "prepare to add record");
			boolean result = false;
			//记录位置在0到2之间循环
			int index = pos.recordCount % 3;
			if(pn.contains("63256")){
				result = pos.update56TradeInfo(index,tradeInfo);
			}else{
				result = pos.updateTradeInfo(index, tradeInfo);
			}
			
			if(result){
				pos.recordCount++;
			}
			
		}else{
			System.out.println("没有获取到pn号");
			if(pos.listener != null) pos.listener.YSonReceiveError("-3",5,"get pn fail");
		}
	}
	
}

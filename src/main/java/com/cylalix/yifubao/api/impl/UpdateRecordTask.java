/*
 * Overwrites the record at a caller-given index on a worker thread, choosing the write routine by
 * whether the device PN contains "63256".
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

import com.cylalix.yifubao.api.utils.HexUtils;

class UpdateRecordTask extends Thread{

	final RequestPos pos;
	final int recordIndex;
	final byte[] recordData;
	
	UpdateRecordTask(RequestPos pos, int recordIndex, byte[] recordData){
		this.pos = pos;
		this.recordIndex = recordIndex;
		this.recordData = recordData;
	}
	
	@Override
	public void run() {
		
		String pn = pos.device.getDevicePN();
		if(pn != null){
			pn = HexUtils.hexToString(pn);
			Log.i(pos.tag, "prepare to update record");
			
			// The write result is ignored, and no record counter is changed.
			if(pn.contains("63256")){
				pos.update56TradeInfo(recordIndex, recordData);
			}else{
				pos.updateTradeInfo(recordIndex, recordData);
			}
			
		}else{
			System.out.println("没有获取到pn号");
			if(pos.listener != null) pos.listener.YSonReceiveError("-3",5,"get pn fail");
		}
	}
	
}

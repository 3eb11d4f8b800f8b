/*
 * Handles the host's EMV online reply on a worker thread. It pulls tags 91, 71 and 72 from the TLV
 * data, re-encodes them, and passes them with a "3030" prefix to RequestPos.ICTradeResponse. It
 * then splits the device's answer into script and non-script parts. The device confirms the
 * transaction before the listener receives the result, and it does so on both paths.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

import com.cylalix.yifubao.api.utils.HexUtils;
import com.cylalix.yifubao.api.utils.TlvEntry;
import com.cylalix.yifubao.api.utils.TlvParser;

class EmvOnlineProcessor extends Thread{

	final RequestPos pos;
	final String tlvData;
	
	EmvOnlineProcessor(RequestPos pos, String tlvData){
		this.pos = pos;
		this.tlvData = tlvData;
	}
	
	@Override
	public void run() {
		
		try {
			//获取IC卡数据
			//IC卡55域需要TAG
			String tags[] = {"84","9f26","9f27","9f10","9f37","9f36","95","9a","9c","9f02","5f2a","5f34","82","9f1a","9f03","9f33","9f34","9f35","9f1e","9f09","9f41","9b","50","91","71","72"};
			// The parser is built with the full field-55 tag list, but only tags 91, 71 and 72 are
			// used from its output.
			TlvParser tlvParser = new TlvParser(tags);
			byte[] iccInputDataEx55 = null;
			String data55 = "";
			String data_91 = "";
			String data_71 = "";
			String data_72 = "";
			if(tlvData != null && !"00".equals(tlvData)){
				iccInputDataEx55 = HexUtils.hexToBytes(tlvData);
				TlvEntry[] tlvs = tlvParser.parse(iccInputDataEx55);
				
				for(int k=0; k<tlvs.length; k++){
					
					if("91".equalsIgnoreCase(tlvs[k].getTag())){
						
						String value = HexUtils.bytesToHex(tlvs[k].getValue());
						// The tag 91 value is forced to exactly 20 hex characters (10 bytes),
						// which matches the fixed length 0a. For example, "1234" becomes
						// "12340000000000000000".
						while(value.length()<20){
							value = value + "0";
						}
						if(value.length()>20)
							value = value.substring(0, 20);
						data_91 = "910a" + value;
					}
					if("71".equalsIgnoreCase(tlvs[k].getTag())){
						String value = HexUtils.bytesToHex(tlvs[k].getValue());
						// The TLV length is written as a single byte, so the rebuilt 71 and 72
						// entries carry a one-byte length field.
						String lenT = HexUtils.bytesToHex(new byte[]{(byte)tlvs[k].getLength()});
						data_71 = "71" + lenT + value;
					}
					if("72".equalsIgnoreCase(tlvs[k].getTag())){
						String value = HexUtils.bytesToHex(tlvs[k].getValue());
						String lenT = HexUtils.bytesToHex(new byte[]{(byte)tlvs[k].getLength()});
						data_72 = "72" + lenT + value;
					}
				}	

				// The concatenation order is fixed as 91, then 71, then 72. A tag that is absent
				// adds an empty string.
				data55 = data_91 + data_71 + data_72;
			}

			// When no usable tag was found, including null or "00" input, a tag 91 with an
			// all-zero 10-byte value is sent after the prefix.
			if(data55 == null || data55.length()==0)
				data55 = "3030910a00000000000000000000";
			else 
				data55 = "3030" + data55;
			String res = pos.ICTradeResponse(data55);
			Log.d(pos.tag, "IC55:" + res);

			//判断主机响应信息是否存在脚本
			boolean haveScript = false;
			String scriptData = "";
			String resIndex = res;
			String[] tagArray = {"9f33", "95", "9f37", "9f1e", "9f10", "9f26", "9f36", "82", "df31", "9f1a", "9a"};
			// Each value extracted for these tags is collected into scriptData and removed from
			// the reply text. What remains of the reply becomes resIndex.
			String[] scriptArray = pos.getData(res, tagArray);
			if(scriptArray != null){
				for(int i = 0; i < scriptArray.length; i++){
					if(scriptArray[i] != null){
						// Only an extracted entry that starts with df31 marks the reply as
						// carrying a script. The other tags are still stripped and collected.
						if(scriptArray[i].startsWith("df31")){
							haveScript = true;
						}
						scriptData = scriptData + scriptArray[i];
						resIndex = resIndex.replace(scriptArray[i], "");
					}
				}
			}
			if(haveScript){
				if(resIndex != null){
					resIndex = resIndex.toUpperCase();
					Log.d(pos.tag, "resIndex:" + resIndex);
				}
				if(scriptData != null){
					scriptData = scriptData.toUpperCase();
					Log.d(pos.tag, "scriptData:" + scriptData);
				}

				//emv后台处理返回，确认本次交易
				pos.device.confirmTransaction(null);

				if(pos.listener != null)
					pos.listener.YSonReceiveEMVOnlineDataProcessResult(resIndex, scriptData);


			}else{
				// With no script, the full reply is passed through in upper case, and the script
				// argument is null.
				if(res != null){
					res = res.toUpperCase();
					Log.d(pos.tag, "res:" + res);
				}

				//emv后台处理返回，确认本次交易
				pos.device.confirmTransaction(null);


				if(pos.listener != null)
					pos.listener.YSonReceiveEMVOnlineDataProcessResult(res, null);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
}

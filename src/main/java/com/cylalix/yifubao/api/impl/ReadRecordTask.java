/*
 * Reads one stored trade record from the device on a worker thread and delivers it to the
 * listener. A device whose PN contains "63256" uses a length query followed by reads in 240-byte
 * chunks. Other devices use a single read command. Every path that does not return a record early
 * ends in the final block, which reports null.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

import com.cylalix.yifubao.api.utils.HexUtils;

class ReadRecordTask extends Thread{

	final RequestPos pos;
	final int recordIndex;
	
	ReadRecordTask(RequestPos pos,int recordIndex){
		this.pos = pos;
		this.recordIndex = recordIndex;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(50);

			String pn = pos.device.getDevicePN();
			if(pn != null){
				pn = HexUtils.hexToString(pn);
			}else{
				System.out.println("没有获取到pn号");

				if(pos.listener != null) pos.listener.YSonReceiveError("-3",5,"get pn fail");
			}
			// If the PN lookup returned null, this call throws. The catch block then leads to the
			// final null report.
			if(pn.contains("63256")){
				byte[] cmd56 = HexUtils.hexToBytes("F07F000200");
				// The record index replaces the third byte of each command template. The same is
				// done for the chunk command below.
				cmd56[2] = (byte)recordIndex;
				byte[] outData56 = new byte[300];
				int len56 = pos.device.transcommand(cmd56,cmd56.length,outData56, 3000);		
				if(len56 >0){
					byte[] outsend56 = new byte[len56];
					System.arraycopy(outData56, 0, outsend56, 0, len56);
					// A reply counts as successful only when its last two bytes are 90 00.
					if(outsend56[len56-2] == (byte)0x90 && outsend56[len56-1] == 0x00){
						byte[] lenByte = new byte[2];
						// The two bytes before the status form a big-endian record length. For
						// example, bytes 01 2C give "012C", which is 300.
						lenByte[0] = outsend56[len56-4];
						lenByte[1] = outsend56[len56-3];
						String recordLen = HexUtils.bytesToHex(lenByte);
						int recordLenInt = Integer.parseInt(recordLen,16);
						System.out.println("length = " + recordLenInt);
						byte[] cmd56_2 = HexUtils.hexToBytes("F07F000304");
						cmd56_2[2] = (byte)recordIndex;
						int readLen = 0;
						int k = 0;
						StringBuffer record_str = new StringBuffer();
						while(true)
						{
							byte[] cmd56_tmp = new byte[cmd56_2.length+4];
							System.arraycopy(cmd56_2, 0, cmd56_tmp, 0, cmd56_2.length);
							// Each chunk command is the template followed by the current read
							// offset, then the chunk size 240. Both are encoded by
							// transIntToHexstr.
							System.arraycopy(pos.transIntToHexstr(readLen), 0, cmd56_tmp, cmd56_2.length, pos.transIntToHexstr(readLen).length);
							System.arraycopy(pos.transIntToHexstr(240), 0, cmd56_tmp, cmd56_2.length+pos.transIntToHexstr(readLen).length, pos.transIntToHexstr(240).length);
							byte[] record = new byte[1500];				
							int length = pos.device.transcommand(cmd56_tmp,cmd56_tmp.length,record, 3000);
							// A reply with a positive length is taken. A zero or negative length
							// ends the loop, and the listener gets null.
							if(length>0)
							{
								if(record[length-2] == (byte)0x90 && record[length-1] == 0x00)
								{
									// The trailing status bytes are dropped, and the rest of the
									// chunk is appended as hex to the accumulated record.
									byte[] tmp = new byte[length-2];
									System.arraycopy(record, 0, tmp, 0, tmp.length);
									record_str = record_str.append(HexUtils.bytesToHex(tmp));
									System.out.println("第"+(k+1)+"包读取的数据为："+ HexUtils.bytesToHex(tmp));
									k++;
									readLen+=240;
									// Finishes when k*240 reaches recordLenInt, where k counts
									// chunks already read. With a length of 300, this stops after
									// the second chunk.
									if(k*240>=recordLenInt){
										pos.listener.YSonReceiveReadRecord(HexUtils.hexToBytes(record_str.toString()));

										return;
									}
								}else
								{
									// A chunk reply without 90 00 ends the read with a null
									// record, and any chunks already read are discarded.
									if(pos.listener != null){
										System.out.println("读取记录结束,没有记录");

										pos.listener.YSonReceiveReadRecord(null);
									}
									return;
								}
							}else
							{
								// Breaking out skips the early returns, so the final block reports
								// null.
								break;
							}
						}
					}

				}
			}
			else
			{
				byte[] cmd = HexUtils.hexToBytes("F07F000000");
				cmd[2] = (byte)recordIndex;
				byte[] outData = new byte[1550];

				Log.i(pos.tag, "prepare to read record");

				int len = pos.device.transcommand(cmd,cmd.length,outData, 3000);		
				if(len >0){
					byte[] outsend = new byte[len];
					System.arraycopy(outData, 0, outsend, 0, len);
					// On success the trailing 90 00 is stripped and the rest is returned as the
					// record. Any other status falls through to the final null report.
					if(outsend[len-2] == (byte)0x90 && outsend[len-1] == 0x00){
						Log.d(pos.tag, "operation success");
						byte[] record = new byte[len-2];
						System.arraycopy(outsend, 0, record, 0, record.length);
						if(pos.listener != null){
							System.out.println("读取记录结束，记录为" + HexUtils.bytesToHex(record));
							pos.listener.YSonReceiveReadRecord(record);
						}
						return;
					}
					System.out.println("读取记录指令返回" + HexUtils.bytesToHex(outsend));
				}
				System.out.println("读取记录指令返回长度" + len);

			}
		} catch (Exception e) {
			Log.e(pos.tag, "error occurs trying to read record");
			e.printStackTrace();
		}

		// Reached on every failure path: a failed or short reply, a break, or a caught exception.
		if(pos.listener != null){
			System.out.println("读取记录结束,没有记录");
			pos.listener.YSonReceiveReadRecord(null);
		}
	}
	
}

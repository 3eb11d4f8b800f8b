/*
 * Computes a PIN block on a worker thread and stores it in the shared RequestPos.pinblock field.
 */
package com.cylalix.yifubao.api.impl;

class PinBlockTask extends Thread{

	final RequestPos pos;
	final String pin;
	
	PinBlockTask(RequestPos pos, String pin){
		this.pos = pos;
		this.pin = pin;
	}
	
	@Override
	public void run() {
		if(pin != null){
			// An empty PIN stores an all-F block without encryption. A null PIN leaves the field
			// unchanged.
			if(pin.length() == 0){
				pos.pinblock = "FFFFFFFFFFFFFFFF";
			}else{
				pos.pinblock = pos.getEncPinblock(pin);
			}
		}
	}
	
}

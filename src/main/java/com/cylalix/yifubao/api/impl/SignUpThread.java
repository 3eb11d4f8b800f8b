/*
 * Applies sign-up key data on a background thread. A 76-character string is split in half into a
 * PIN key and a MAC key, both are written through requestPos, and the listener is told whether
 * both updates succeeded.
 */
package com.cylalix.yifubao.api.impl;

import android.util.Log;

class SignUpThread extends Thread {
	final String data;
	final RequestPos requestPos;

	SignUpThread(RequestPos instance, String data) {
		this.requestPos = instance;
		this.data = data;
	}

	public void run() {
		try {
			// Null or any other length reports failure without touching the keys.
			if (this.data != null && this.data.length() == 76) {
				String pinkey = this.data.substring(0, 38);
				String mackey = this.data.substring(38);
				boolean[] state = requestPos.updateWorkingKey(pinkey, mackey);
				boolean successSignUp = true;
				if (!state[0] || !state[1]) {
					successSignUp = false;
				}

				if (requestPos.listener != null) {
					requestPos.listener.YSonReceiveSignUp(successSignUp);
				}
			} else {
				Log.d(requestPos.tag, "signUp data length is not format");
				if (requestPos.listener != null) {
					requestPos.listener.YSonReceiveSignUp(false);
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed; the listener gets no callback.
			e.printStackTrace();
		}
	}
}

package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a request's message on to a handler that reads msg.obj before anything else
 * (RechargeHandler, AccountActivityHandler), with an empty body in place of none.
 */
final class BodyHandler extends Handler {
	private final Handler target;

	BodyHandler(Handler target) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread made
		// this handler.
		super(Looper.getMainLooper());
		this.target = target;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj == null) {
			msg.obj = "";
		}
		// The same message is handed on directly, not posted again, so the target sees it in this
		// dispatch.
		target.handleMessage(msg);
	}
}

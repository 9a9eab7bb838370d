/*
 * Counts down by posting the current counter to a Handler under TIME_CODE on each tick and then
 * decrementing it. When the counter runs out, it calls the activity's onFreshActivity with
 * TIME_CODE. setTimer must be called before start.
 */
package com.zentetec.more.basil;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

public class CodeTimer extends CountDownTimer {
	private Handler handler;
	private BaseActivity activity;

	public final static int TIME_CODE=2015;

	private int timer;
	private Message message;

	public CodeTimer(long millisInFuture, long countDownInterval,Handler handler,BaseActivity activity) {
		super(millisInFuture, countDownInterval);

		this.handler=handler;
		this.activity=activity;
	}

	public int getTimer() {
		return timer;
	}

	@Override
	public void onFinish() {
		activity.onFreshActivity(TIME_CODE);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		message=new Message();
		message.what=TIME_CODE;
		// Example with timer 3: the first three ticks send 3, 2 and 1. The fourth tick leaves
		// timer at -1, sends nothing and calls onFinish directly.
		message.obj=timer--;
		if(timer>=0){
			handler.sendMessage(message);
		}else{
			onFinish();
		}
	}

	public void setTimer(int timer) {
		this.timer=timer;
	}
}

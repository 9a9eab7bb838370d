/*
 * Counts down the resend wait for one code button. It posts the seconds left to the registration
 * handler on each tick and restores the button when done; type 1 drives the SMS button, and other
 * values drive the email button.
 */
package com.zentetec.more.activity;

import android.os.CountDownTimer;
import android.os.Message;

final class SmsCountDownTimer extends CountDownTimer {

    private int secondsLeft = 60;

    private RegisterActivity registerActivity;

    private int type;

    private Message message;

    public SmsCountDownTimer(RegisterActivity registerActivity, long millisInFuture, long countDownInterval, int type) {
        // The run is fixed at 60 seconds with one-second ticks.
        super(60000L, 1000L);
        this.registerActivity = registerActivity;
        this.type = type;
    }

    @Override
    public final void onFinish() {
        if (type == 1) {
            RegisterActivity.setMsgCodeState(registerActivity, -1);
            registerActivity.sendMsgCodeButton.setText("发送短信验证码");
        } else {
            RegisterActivity.setEmailCodeState(registerActivity, -1);
            registerActivity.sendEmailCodeButton.setText("发送邮箱验证码");
        }
        secondsLeft = 60;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        message = new Message();
        message.what = 259;
        message.arg1 = type;
        // The value is taken before the decrement, so labels run 60, 59 … 1. The tick that would
        // show 0 drops secondsLeft to -1 and calls onFinish instead, which resets the counter to
        // 60 for the next start.
        message.obj = secondsLeft--;
        if (secondsLeft >= 0) {
            registerActivity.handler.sendMessage(message);
        } else {
            onFinish();
        }
    }
}

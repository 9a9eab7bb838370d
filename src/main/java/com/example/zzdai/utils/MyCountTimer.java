package com.example.zzdai.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码按钮的 60 秒倒计时：计时中显示剩余秒数并不可点击，结束后恢复
 */
public class MyCountTimer extends CountDownTimer {
	private final TextView button;
	private final int normalColor;
	private final int timingColor;

	public MyCountTimer(TextView button, int normalColor, int timingColor) {
		super(60000, 1000);
		this.button = button;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setTextColor(timingColor);
		button.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setTextColor(normalColor);
		button.setText("重新获取");
	}
}

package com.example.zzdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.utils.SysApplication;

/**
 * 密码管理：进入修改登录密码
 */
public class PsdManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psd_manager);
		SysApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title)).setText("密码管理");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.change_psd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PsdManagerActivity.this, ChangePsdActivity.class));
			}
		});
	}
}

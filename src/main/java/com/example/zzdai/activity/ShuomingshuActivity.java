package com.example.zzdai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.zzdai.R;

/**
 * 借款标说明书
 */
public class ShuomingshuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuomingshu);
		((TextView) findViewById(R.id.title)).setText("借款标说明书");
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

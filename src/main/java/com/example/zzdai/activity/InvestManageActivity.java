/*
 * Investment management menu: initViews binds the back button and three rows, and the activity
 * itself is the shared click listener whose onClick switches on the view id. Two rows open their
 * list screens; the third only shows a coming-soon toast.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;

/*
 * 投资管理
 */

public class InvestManageActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_title;          //标题
	private RelativeLayout my_common_btn;      //我的普通标按钮
	private RelativeLayout my_company_btn;      //我的企业项目标按钮
	private RelativeLayout zhaiquan_btn;        //我的债权转让按钮
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest_manage);
		
		initViews();
	}

	private void initViews() {
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("投资管理");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		my_common_btn = (RelativeLayout) findViewById(R.id.my_common_btn);
		my_common_btn.setOnClickListener(this);
		
		my_company_btn = (RelativeLayout) findViewById(R.id.my_company_btn);
		my_company_btn.setOnClickListener(this);
		
		zhaiquan_btn = (RelativeLayout) findViewById(R.id.zhaiquan_btn);
		zhaiquan_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts a new activity through the shared intent field, which holds only the
		// last one built; ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.my_common_btn:
			intent = new Intent(this,MyCommonDartActivity.class);
			startActivity(intent);
			break;
        case R.id.my_company_btn:
        	intent = new Intent(this,MyCompanyDartActivity.class);
			startActivity(intent);
			break;
        case R.id.zhaiquan_btn:
			Toast.makeText(this, "即将开放，敬请期待……", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

}

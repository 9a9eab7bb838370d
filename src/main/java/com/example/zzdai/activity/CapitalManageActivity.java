/*
 * Capital-management menu: five rows in activity_capital_manage share one click handler that
 * switches on the view id. Each row starts its own screen: statistics, capital detail, recharge
 * history, cash records or tender bonus. The back row finishes this screen, and nothing is loaded
 * here.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zzdai.R;

public class CapitalManageActivity extends Activity implements View.OnClickListener{

	private RelativeLayout capital_statistics_btn;
	private RelativeLayout recharge_history_btn;
	private RelativeLayout cash_records_btn;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_manage);

		initViews();

	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("资金管理");
		
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CapitalManageActivity.this.finish();
			}
		});
		
		capital_statistics_btn = (RelativeLayout) findViewById(R.id.capital_statistics_btn);
		capital_statistics_btn.setOnClickListener(this);
		recharge_history_btn = (RelativeLayout) findViewById(R.id.recharge_history_btn);
		recharge_history_btn.setOnClickListener(this);
		cash_records_btn = (RelativeLayout) findViewById(R.id.cash_records_btn);
		cash_records_btn.setOnClickListener(this);
		// Kept only as a local; this row opens CapitalDetailActivity.
		RelativeLayout bank_acounnt_btn = (RelativeLayout) findViewById(R.id.capital_detail_btn);
		bank_acounnt_btn.setOnClickListener(this);
		RelativeLayout tender_bonus_btn = (RelativeLayout) findViewById(R.id.tender_bonus_btn);
		tender_bonus_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		// An unmatched id falls through to default and does nothing. Each case starts its screen
		// without finishing this one, so back returns here.
		switch(v.getId()){
		case R.id.capital_statistics_btn:
			intent = new Intent(this, CapitalStatisticsActivity.class);
			startActivity(intent);
			break;
		case R.id.capital_detail_btn:
			Intent intentCD = new Intent(this, CapitalDetailActivity.class);
			startActivity(intentCD);
			break;
		case R.id.recharge_history_btn:
			Intent intentRH = new Intent(this,RechargeHistoryActivity.class);
			startActivity(intentRH);
			break;
		case R.id.cash_records_btn:
			Intent intentCR = new Intent(this,CashRecordsActivity.class);
			startActivity(intentCR);
			break;
		case R.id.tender_bonus_btn:
			Intent intentTB = new Intent(this,TenderBonusActivity.class);
			startActivity(intentTB);
			break;
		default :
			break;
		}
	}

}

package com.example.zzdai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.fragment.AccountFragment;
import com.example.zzdai.fragment.FinancingFragment;
import com.example.zzdai.utils.SysApplication;

import org.json.JSONObject;

/**
 * 主界面：首页与我的账户两个标签，另有最新动态、网站公告、债权转让的入口；
 * 我的账户标签显示会员名与头像，未登录时进入登录页
 */
public class MainActivity extends FragmentActivity implements AccountFragment.OnArticleSelectedListener, View.OnClickListener {
	private FinancingFragment financing;
	private AccountFragment account;
	private TextView tab_home, tab_account;
	private ImageView main_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);
		tab_home = (TextView) findViewById(R.id.tab_home);
		tab_account = (TextView) findViewById(R.id.tab_account);
		main_head = (ImageView) findViewById(R.id.main_head);
		for (int id : new int[] { R.id.tab_home, R.id.account_tab, R.id.news_btn, R.id.notice_btn, R.id.transfer_btn }) {
			findViewById(id).setOnClickListener(this);
		}
		tab_home.setSelected(true);
		financing = new FinancingFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, financing).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			show(financing);
			break;
		case R.id.account_tab:
			if (Default.json == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				if (account == null) {
					account = new AccountFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.main_content, account).commit();
				}
				show(account);
			}
			break;
		case R.id.news_btn:
			startActivity(new Intent(this, NewsNoticeActivity.class));
			break;
		case R.id.notice_btn:
			startActivity(new Intent(this, SiteNoticeActivity.class));
			break;
		case R.id.transfer_btn:
			startActivity(new Intent(this, TransferActivity.class));
			break;
		}
	}

	/** 显示一个标签的内容，隐藏另一个 */
	private void show(Fragment fragment) {
		Fragment other = fragment == financing ? account : financing;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(fragment);
		if (other != null) {
			transaction.hide(other);
		}
		transaction.commit();
		tab_home.setSelected(fragment == financing);
		tab_account.setSelected(fragment != financing);
	}

	/** 我的账户标签显示会员名 */
	public void changData(JSONObject json) {
		tab_account.setText(json.optString("username", getString(R.string.my_account)));
	}

	/** 我的账户标签显示会员头像 */
	public void changeImage(Bitmap bitmap) {
		main_head.setImageBitmap(bitmap);
	}

	@Override
	public void onArticleSelected(Uri uri) {
	}
}

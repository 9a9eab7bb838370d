/*
 * Lists the saved cards passed in as cardList. The title's first view goes back and the third,
 * made visible here, confirms. Row taps go to CardItemClickListener. selectedIndex starts at -1
 * for no choice, and it and selectedCard are package-visible so the listener classes in this
 * package can read and set them.
 */
package com.zentetec.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.CardAdapter;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.bean.Card;

import java.util.List;

/**
 * 已用银行卡：选择一张，确定后交回充值页面
 */
public class UserCardActivity extends BaseActivity {
	List<Card> cardList;
	CardAdapter cardAdapter;
	Card selectedCard;
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercard);
		View[] title = initTitle(findViewById(R.id.card_title), getString(R.string.show_bank), null);
		title[0].setOnClickListener(new BackClickListener(this));
		title[2].setVisibility(View.VISIBLE);
		title[2].setOnClickListener(new ConfirmClickListener(this));

		cardList = getIntent().getParcelableArrayListExtra("cardList");
		cardAdapter = new CardAdapter(cardList, this);
		ListView listView = (ListView) findViewById(R.id.card_list);
		listView.setAdapter(cardAdapter);
		listView.setOnItemClickListener(new CardItemClickListener(this));
	}
}

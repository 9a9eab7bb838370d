/*
 * Lists a user's bank cards, one item_usercar_list row each, labelled "bank name(尾号tail)", with a
 * marker shown on the chosen card. Rows are recycled through a CardViewHolder kept in the view
 * tag. A single StringBuilder is cleared and rebuilt for each label. The card list can be read and
 * replaced through its getter and setter.
 */
package com.zentetec.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.bean.Card;

import java.util.List;

public class CardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private StringBuilder textBuilder;
	/**
	 * Every element must be a Card, because getView casts each one.
	 */
	private List cardList;

	public CardAdapter(List cardList, Context context) {
		this.cardList=cardList;
		
		inflater=LayoutInflater.from(context);
		textBuilder=new StringBuilder();
	}

	public List getCardList() {
		return cardList;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int location, View view, ViewGroup viewGroup) {
		CardViewHolder cardViewHolder;
		
		if(null==view){
			view=inflater.inflate(R.layout.item_usercar_list, null);
			cardViewHolder=new CardViewHolder();
			cardViewHolder.bankName=(TextView) view.findViewById(R.id.bank_name);
			cardViewHolder.choose=(ImageView) view.findViewById(R.id.choose);
			view.setTag(cardViewHolder);
		}else{
			cardViewHolder=(CardViewHolder)view.getTag();
		}
		
		// Clearing first keeps the previous row's text out of this label. Example: bank "X" with
		// tail number "1234" becomes "X(尾号1234)".
		textBuilder.delete(0, textBuilder.length());
		cardViewHolder.bankName.setText(textBuilder.append(((Card)cardList.get(location)).getBankName()).append("(尾号").append(((Card)cardList.get(location)).getTailNo()).append(")").toString());
		// Both branches set visibility because a recycled row may still show the previous card's
		// marker.
		if(((Card)cardList.get(location)).isChoose()){
			cardViewHolder.choose.setVisibility(View.VISIBLE);
		}else{
			cardViewHolder.choose.setVisibility(View.GONE);
		}
		
		return view;
	}

	public void setCardList(List cardList) {
		this.cardList = cardList;
	}
}

/*
 * Shows loan entries from a list of maps, one item_loan_list row each. Each row puts the "InName",
 * "InMoneymoremore" and "Amount" values into three text views. Rows are recycled through a
 * LoanViewHolder kept in the view tag. The list is fixed at construction because this adapter has
 * no setter.
 */
package com.zentetec.more.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.more.R;

import java.util.List;
import java.util.Map;

public class LoanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Elements must be Maps whose three values are CharSequence or null, because getView casts
	 * them directly.
	 */
	private List loanList;

	public LoanAdapter(List loanList, Activity context) {
		this.loanList=loanList;
		
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return loanList.size();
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
		LoanViewHolder loanViewHolder;
		
		if(view==null){
			loanViewHolder=new LoanViewHolder();
			view=inflater.inflate(R.layout.item_loan_list, null);
			loanViewHolder.name=(TextView) view.findViewById(R.id.name);
			loanViewHolder.mddName=(TextView) view.findViewById(R.id.mdd_name);
			loanViewHolder.amount=(TextView) view.findViewById(R.id.amount);
			view.setTag(loanViewHolder);
		}else{
			loanViewHolder=(LoanViewHolder) view.getTag();
		}
		
		// A value of any other type fails the cast with a ClassCastException.
		loanViewHolder.name.setText((CharSequence)((Map)loanList.get(location)).get("InName"));
		loanViewHolder.mddName.setText((CharSequence)((Map)loanList.get(location)).get("InMoneymoremore"));
		loanViewHolder.amount.setText((CharSequence) ((Map) loanList.get(location)).get("Amount"));
		
		return view;
	}
}

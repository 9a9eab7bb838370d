/*
 * Feeds a list of Bank beans into a list view, one item_bank row each. Recycled rows are reused
 * through a BankViewHolder kept in the row's tag. The list can be swapped with setList, after
 * which the adapter must be notified for the view to redraw. Each row shows the bank's image, and
 * it shows the bank's name only when that image is the launcher icon.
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
import com.zentetec.more.bean.Bank;

import java.util.List;

public class BankAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Raw list; every element must be a Bank, because getView casts each one.
	 */
	private List bankList;
	
	public BankAdapter(List bankList,Context context) {
		this.bankList=bankList;
		
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public List getList() {
		return bankList;
	}
	
	@Override
	public View getView(int location, View view, ViewGroup viewGroup) {
		BankViewHolder bankViewHolder;
		
		// A null view means there is no recycled row, so the layout is inflated and its child
		// views are looked up once and cached in the tag.
		if(view==null){
			bankViewHolder=new BankViewHolder();
			view=inflater.inflate(R.layout.item_bank, null);
			bankViewHolder.image=(ImageView) view.findViewById(R.id.bank_image);
			bankViewHolder.name=(TextView) view.findViewById(R.id.bank_name);
			view.setTag(bankViewHolder);
		}else{
			bankViewHolder=(BankViewHolder) view.getTag();
		}
		
		bankViewHolder.image.setImageResource(((Bank)bankList.get(location)).getImageId());
		// The text label appears only when the image id equals the launcher icon. Both branches
		// set visibility because a recycled row keeps the previous row's state.
		if(R.drawable.ic_launcher!=((Bank)bankList.get(location)).getImageId()){
			bankViewHolder.name.setVisibility(View.GONE);
		}else{
			bankViewHolder.name.setVisibility(View.VISIBLE);
			bankViewHolder.name.setText(((Bank)bankList.get(location)).getName());
		}
		
		return view;
	}

	public void setList(List bankList) {
		this.bankList = bankList;
	}
}

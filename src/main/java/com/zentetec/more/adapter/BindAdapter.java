/*
 * Renders bound-account rows from a list of maps, one item_bind row each. Each row shows the
 * joined account values, the given user's real name and ID card, and a selection mark. Rows are
 * recycled through a BindViewHolder stored in the view tag. One StringBuilder is shared across
 * getView calls and cleared before each use. setListData swaps both the user and the list, and the
 * adapter must be notified afterward for the view to redraw.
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
import com.zentetec.more.bean.User;
import com.zentetec.more.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class BindAdapter extends BaseAdapter {
	/**
	 * Reused buffer for the account text; its contents are only meaningful within a single getView
	 * call.
	 */
	private StringBuilder accountBuilder;
	private LayoutInflater inflater;
	/**
	 * Each element must be a Map with optional String values under "account1", "account2" and
	 * "selecter".
	 */
	private List bindList;
	/**
	 * The same user is shown in every row; only the account and the selection vary per row.
	 */
	private User user;

	public BindAdapter(List bindList, Context context,User user) {
		this.bindList=bindList;
		this.user=user;

		accountBuilder=new StringBuilder();
		
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bindList.size();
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
		BindViewHolder bindViewHolder;
		
		if(view==null){
			bindViewHolder=new BindViewHolder();
			view=inflater.inflate(R.layout.item_bind, null);
			bindViewHolder.selecter=(ImageView) view.findViewById(R.id.selecter);
			bindViewHolder.mddAccount=(TextView) view.findViewById(R.id.mdd_account);
			bindViewHolder.userName=(TextView) view.findViewById(R.id.user_name);
			bindViewHolder.userIdcard=(TextView) view.findViewById(R.id.user_idcard);
			view.setTag(bindViewHolder);
		}else{
			bindViewHolder=(BindViewHolder) view.getTag();
		}
		
		// Clears the text left from the previous row before building this one.
		accountBuilder.delete(0, accountBuilder.length());
		// Example: account1 "A" with account2 "B" gives "A|B", account2 alone gives "B", account1
		// alone gives "A", and neither gives an empty label. The separator is added only when both
		// values are non-empty.
		if(!StringUtil.isEmpty((String)((Map)bindList.get(location)).get("account1"))){
			accountBuilder.append((String)((Map)bindList.get(location)).get("account1"));
			
			if(!StringUtil.isEmpty((String)((Map)bindList.get(location)).get("account2"))){
				accountBuilder.append("|");
			}
		}
		
		if(!StringUtil.isEmpty((String)((Map)bindList.get(location)).get("account2"))){
			accountBuilder.append((String)((Map)bindList.get(location)).get("account2"));
		}
		bindViewHolder.mddAccount.setText(accountBuilder.toString());
		bindViewHolder.userName.setText(user.getRealname());
		bindViewHolder.userIdcard.setText(user.getIdcard());
		
		// A row is marked selected only when "selecter" is exactly "SELECTER". Any other value, or
		// a missing key, shows the unselected image; calling equals on the literal tolerates null.
		if("SELECTER".equals(((Map)bindList.get(location)).get("selecter"))){
			bindViewHolder.selecter.setImageResource(R.drawable.selecter);
		}else{
			bindViewHolder.selecter.setImageResource(R.drawable.no_selecter);
		}
		
		return view;
	}

	/**
	 * Replaces the user and the list and empties the shared buffer. Callers still need
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setListData(User user,List bindList) {
		if(this.accountBuilder==null){
			this.accountBuilder=new StringBuilder();
		}else{
			this.accountBuilder.delete(0, accountBuilder.length());
		}
		
		this.bindList = bindList;
		this.user=user;
	}
}

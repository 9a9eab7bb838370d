/*
 * Keeps one card in the binding list marked as chosen by writing SELECTER or NOSELECTER into each
 * map's selecter key. It then refills the adapter and records the position in
 * activity.selectedIndex, where -1 means nothing is chosen yet.
 */
package com.zentetec.more.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 绑定中的银行卡列表选择
 *
 */
final class BindItemClickListener implements AdapterView.OnItemClickListener{

	private BindActivity activity;
	
	BindItemClickListener(BindActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (activity.selectedIndex == -1) {
			// 没有选中值
			Map<Object, Object> selectedLoan = activity.loanList
					.get(position);
			selectedLoan.put("selecter", "SELECTER");
			activity.loanList.set(position, selectedLoan);
			activity.bindAdapter.setListData(
					activity.user, activity.loanList);
			activity.bindAdapter.notifyDataSetChanged();
		} else {
			// Clicking the already chosen row unmarks and then re-marks the same map, so that row
			// stays chosen.
			Map<Object, Object> lastSelectedLoan = activity.loanList
					.get(activity.selectedIndex);
			lastSelectedLoan.put("selecter", "NOSELECTER");

			Map<Object, Object> selectedLoan = activity.loanList
					.get(position);
			selectedLoan.put("selecter", "SELECTER");

			activity.loanList.set(activity.selectedIndex,
					lastSelectedLoan);
			activity.loanList.set(position, selectedLoan);

			activity.bindAdapter.setListData(
					activity.user, activity.loanList);
			activity.bindAdapter.notifyDataSetChanged();
		}
		// Stored last so the next click finds the previous choice and the bind handler writes mid
		// into this entry.
		activity.selectedIndex = position;
	}

}

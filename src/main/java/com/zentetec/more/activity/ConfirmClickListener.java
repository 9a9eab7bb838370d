/*
 * Returns the card picked in the list to the calling screen as the "card" extra under result code
 * 100, then closes the card screen.
 */
package com.zentetec.more.activity;

import android.content.Intent;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

	private UserCardActivity userCardActivity;

	ConfirmClickListener(UserCardActivity userCardActivity) {
		this.userCardActivity = userCardActivity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(userCardActivity, RechargeActivity.class);
		intent.putExtra("card", userCardActivity.selectedCard);
		userCardActivity.setResult(100, intent);
		userCardActivity.finish();
	}
}

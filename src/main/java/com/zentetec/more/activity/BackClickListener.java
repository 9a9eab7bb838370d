/*
 * Closes the card screen on a back click, reporting result code 100 with no data intent.
 */
package com.zentetec.more.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private UserCardActivity userCardActivity;

	BackClickListener(UserCardActivity userCardActivity) {
		this.userCardActivity = userCardActivity;
	}
	
	@Override
	public void onClick(View v) {
		userCardActivity.setResult(100);
		userCardActivity.finish();
	}
}

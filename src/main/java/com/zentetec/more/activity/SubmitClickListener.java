package com.zentetec.more.activity;

import android.view.KeyEvent;
import android.view.View;

import com.zentetec.more.R;
import com.zentetec.more.basil.BaseActivity;

/**
 * The title's back button asks whether to leave, as the back key does; any other button submits the screen.
 */
final class SubmitClickListener implements View.OnClickListener {

	private BaseActivity activity;

	SubmitClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			// Sends a null key event, so the activity's onKeyDown must accept null.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			// Called with no arguments; submitData reads everything it needs from its own views.
			activity.submitData();
		}
	}
}

/*
 * On the message dialog's OK button, calls onFreshActivity with a null array, so overrides receive
 * attachs itself as null and must check it.
 */
package com.zentetec.more.basil;

import android.content.DialogInterface;

final class MessageDialogOkListener implements DialogInterface.OnClickListener {
	private final BaseActivity activity;

	MessageDialogOkListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.onFreshActivity((Object[])null);
	}
}

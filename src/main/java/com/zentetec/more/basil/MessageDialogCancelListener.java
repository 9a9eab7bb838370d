package com.zentetec.more.basil;

import android.content.DialogInterface;

final class MessageDialogCancelListener implements DialogInterface.OnClickListener {

	MessageDialogCancelListener(BaseActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}

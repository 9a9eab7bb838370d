/*
 * Handles the message dialog's cancel button by doing nothing, so the dialog closes and the screen
 * stays unchanged.
 */
package com.zentetec.more.basil;

import android.content.DialogInterface;

final class MessageDialogCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}

/*
 * Handles the back dialog's cancel button by doing nothing, so the dialog closes and the activity
 * stays open.
 */
package com.zentetec.more.basil;

import android.content.DialogInterface;

final class BackDialogCancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}

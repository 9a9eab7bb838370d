/*
 * Confirms the back dialog. Its positive button calls the activity's back with the result code,
 * code and extras map captured at construction, and back then sets the activity result and
 * finishes.
 */
package com.zentetec.more.basil;

import android.content.DialogInterface;

import java.util.Map;

final class BackDialogOkListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;
	private final int resultCode;
	private final int code;
	private final Map map;

	BackDialogOkListener(BaseActivity activity,int resultCode,int code,Map map) {
		this.activity = activity;
		this.resultCode=resultCode;
		this.code=code;
		this.map=map;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.back(resultCode, code, map);
	}
}

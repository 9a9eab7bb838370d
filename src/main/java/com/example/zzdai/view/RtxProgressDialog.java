/*
 * Builds a loading dialog with the mystyle theme and loading_dialog layout that a touch outside
 * does not dismiss; the caller shows and dismisses it.
 */
package com.example.zzdai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.example.zzdai.R;

/**
 * 请求等待中的加载框
 */
public class RtxProgressDialog {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.mystyle);
		dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.loading_dialog, null));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}

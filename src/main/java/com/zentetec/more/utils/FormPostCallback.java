package com.zentetec.more.utils;

import android.os.Handler;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * A new instance is created per request by finalPostData.
 */
final class FormPostCallback extends AjaxCallBack {

	FormPostCallback(int msgFlag, Handler handler) {
	}
}

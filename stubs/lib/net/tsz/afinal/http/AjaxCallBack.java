/*
 * Stand-in for the afinal library's AjaxCallBack (no registry serves afinal): what a request hands its outcome to,
 * on the main thread.
 */
package net.tsz.afinal.http;

/**
 * Lacks onStart, onLoading and progress, which afinal's AjaxCallBack has.
 */
public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

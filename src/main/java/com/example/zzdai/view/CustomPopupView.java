/*
 * Wraps a given layout in a popup as wide as the screen that does not take focus and has a
 * transparent background; showPopupWindow toggles it open below an anchor view or closed.
 */
package com.example.zzdai.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 自定义弹出窗体view</br>
 */
public class CustomPopupView extends PopupWindow {
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param layout
	 *            弹出布局
	 */
	public CustomPopupView(Activity context, View layout) {

		// The default display's width in pixels, so the popup spans the whole screen.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗体的View
		this.setContentView(layout);

		// 设置弹出窗体的宽
		this.setWidth(w);

		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体不可获取焦点
		this.setFocusable(false);

		this.setOutsideTouchable(false);

		// 刷新状态
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/** 未显示时在parentView下方弹出，已显示时关闭 */
	public void showPopupWindow(View parentView) {
		if (!this.isShowing()) {
			// The x offset is the anchor's layout width parameter, so MATCH_PARENT or WRAP_CONTENT
			// give -1 or -2 pixels.
			this.showAsDropDown(parentView, parentView.getLayoutParams().width,// 设置显示位置
					0);

		} else {
			this.dismiss();
		}

	}

}

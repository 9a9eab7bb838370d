/*
 * Shows one notice's full HTML content, using the id the list screen passes as an Intent extra.
 * onStart shows the loading dialog and queues a CurrentThread that posts the id to the detail
 * endpoint. The thread hands the reply to a CurrentHandler on the main looper, which dismisses the
 * dialog and either shows a toast or loads the HTML into the WebView. Because this runs on every
 * start, the notice is fetched again each time the screen returns.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站公告详情
 **/
public class SiteNoticeDetailsActivity extends Activity {

	private WebView current_web_view;

	private Activity context;

	private CurrentHandler mHandler;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_notice_details);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		((TextView) findViewById(R.id.title)).setText("\u516c\u544a\u8be6\u60c5");
		LinearLayout back_btn = (LinearLayout) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		// The dialog is built in onCreate, so onStart and onDestroy can always use it.
		dialog = RtxProgressDialog.createLoadingDialog(this);

		current_web_view = (WebView) findViewById(R.id.current_web_view);
		// A placeholder page that is replaced by loadDataWithBaseURL once the notice arrives.
		current_web_view.loadUrl("http://www.google.com");
		current_web_view.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		current_web_view.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	@Override
	protected void onDestroy() {
		// A reply that comes after the screen has closed finds its dialog already dismissed
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		dialog.show();
		// Needs the extras that the list screen sets; the id is read as an int.
		Integer id= this.getIntent().getExtras().getInt("id");
		JSONObject js = new JSONObject();
		try {
			js.put("id", id);
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(js));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 1000).show();
			}
			// Only a success loads content. A failure leaves the placeholder page in the WebView.
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					// Rewrites relative upload paths to an absolute host so images resolve.
					// The base URL is null, so paths that are not rewritten stay unresolved. The HTML is
					// passed as it is, so a "#" or "%" in it is shown and not read as URL encoding.
					current_web_view.loadDataWithBaseURL(null, json.getString("art_content").replaceAll("/UF/Uploads","https://www.notice-portal.example/UF/Uploads"), "text/html", "UTF-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class CurrentThread extends Thread implements Runnable {
		
		private JSONObject js;
		public CurrentThread(JSONObject js) {
			this.js = js;
		}

		@Override
		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			// A thread without a looper posts to the main looper, where the WebView may be
			// updated.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			// The body holds only the id, and a null reply is sent as message 0.
			BaseRequest request = new BaseRequest(Default.ip
					+ "/Apps/Main/gg_show", js);
			JSONObject json = request.SendPostRequest();
			if (json == null) {
				Message m = mHandler.obtainMessage(0);
				mHandler.sendMessage(m);
			} else {
				Message m = mHandler.obtainMessage(1, json);
				mHandler.sendMessage(m);
			}
		}

	}
}

/*
 * Shows one news article in a WebView. Each time onStart runs, it shows the loading dialog and
 * sends the id from the launching intent as {"id": ...} to news_show on a pooled CurrentThread.
 * The thread posts message 1 with the reply, or 0 when the reply is null. CurrentHandler dismisses
 * the dialog and then either shows a toast or loads the reply's art_content into the WebView.
 * initView, called from onCreate, must run before onStart because it creates the dialog and finds
 * the WebView.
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

//动态详情
public class NewsNoticeDetailsActivity extends Activity{

	private Activity context;
	private Dialog dialog;
	private CurrentHandler mHandler;
	private WebView current_web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_notice_details);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("动态详情");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		dialog = RtxProgressDialog.createLoadingDialog(this);

		current_web_view = (WebView) findViewById(R.id.current_web_view);
		// This page load is replaced when the article content arrives in loadDataWithBaseURL.
		current_web_view.loadUrl("http://www.google.com");
		current_web_view.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 使得解析出来的页面适合自己的大小
		current_web_view.getSettings().setDefaultTextEncodingName("UTF-8");// 设置字符编码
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
		// Needs the launching intent to carry extras; NewsNoticeActivity puts the row's int id
		// under "id", and a missing key reads as 0.
		Integer id = getIntent().getExtras().getInt("id");
		JSONObject js = new JSONObject();
		try {
			js.put("id", id);
	        ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(js));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				// The dialog is dismissed first, so a reply without "art_content" only logs the
				// error and leaves the page unchanged.
				JSONObject json = (JSONObject) msg.obj;
				try {
					// Relative upload paths in the article HTML are rewritten to absolute URLs so
					// images resolve; the base URL is null, so there is nothing to resolve them against.
					String web_content = json.getString("art_content").replaceAll("/UF/Uploads", "https://www.site.example/UF/Uploads");
					current_web_view.loadDataWithBaseURL(null, web_content, "text/html", "UTF-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	private class CurrentThread extends Thread implements Runnable {
		
		private JSONObject js;
		
		public CurrentThread(JSONObject js) {
			super();
			this.js = js;
		}
		@Override
		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainlooper = Looper.getMainLooper();
			// With no looper on the running thread, replies are handled on the main looper, where
			// the WebView and dialog may be touched.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainlooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			BaseRequest br = new BaseRequest(Default.ip+ "/Apps/Main/news_show",js);
			JSONObject json = br.SendPostRequest();
			// A null reply means the request failed and is reported as message 0.
			if (json == null) {
				Message message = mHandler.obtainMessage(0);
				mHandler.sendMessage(message);
			} else {
				Message message = mHandler.obtainMessage(1, json);
				mHandler.sendMessage(message);
			}
		}
	}
}

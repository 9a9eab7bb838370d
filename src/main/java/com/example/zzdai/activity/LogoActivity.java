/*
 * Splash screen that fetches banner image strings and the server version on a background thread
 * while a timer counts elapsed seconds. The main-thread handler opens MainActivity once at least
 * 1.5 counted seconds have passed and the fetch has finished, passing the image list as
 * "image_array" when there is one.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.versionup.Version;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity {
	// 申明变量
	private float secounds = 0;// 用来判断秒数是否到达1.5
	private Timer timer;
	private Activity activity;
	private boolean isFinish = false;// 用来判断数据和界面是否加载完成
	private Thread thread;// 这里可以处理界面之前所有费界面原因
	private ArrayList<String> array_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		activity = this;
		SysApplication.getInstance().addActivity(this);
		this.StartTimer();
		this.initData();
	}

	private void initData() {
		this.initVersion();
	}

	// 读取本地版本号
	public void initVersion() {
		try {
			// Stores the installed package's versionCode in the shared Version.localVersion,
			// alongside serverVersion.
			Version.localVersion=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Created with the activity on the main thread, so the timer thread's messages are handled
	 * there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((secounds >= 1.5) && (isFinish)) {// 如果停留时间大于1.5并且数据已初始化完毕，进入
				thread.interrupt();// 线程注销
				// Cancelling the timer stops further ticks from entering this branch again.
				timer.cancel();// 定时器注销
				Intent intent = new Intent(LogoActivity.this, MainActivity.class);
				if(array_list!=null){
				intent.putStringArrayListExtra("image_array", array_list);
				}
				startActivity(intent);
				activity.finish();// 这里销毁了当前软件的当前界面。
				overridePendingTransition(R.anim.light_to_dark,
						R.anim.dark_to_light);
			}

		}

	};

	// 定时器StartTimer()
	private void StartTimer() {

		thread = new Thread(new Runnable() {

			@Override
			public void run() {//此处等待图片加载完毕  
				BaseRequest request=new BaseRequest(Default.ip+"/apps/main/getbanner");
				JSONObject json=request.SendGetDataRequest();
				// When the helper finds no "version", the server version falls back to 3.
				if(JsonHandleException.getDoublefromjson(json, "version")==null){
					Version.serverVersion=3;
				}
				else{
					try {
						Version.serverVersion=json.getInt("version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// isFinish is set on every path, in finally or in the else branch, so a failed or
				// image-less reply still lets the splash move on. An element that is not a String
				// throws ClassCastException, which bypasses the inner catch and ends the loop in
				// the outer one, keeping the images read so far.
				if((json!=null)&&(json.has("img"))){
				try {
					JSONArray str_array=json.getJSONArray("img");
					array_list=new ArrayList<String>();
					for(int i=0;i<str_array.length();i++){
						try {
							array_list.add((String) str_array.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            } catch (Exception ex) {
	                    ex.printStackTrace();
	            }
				finally{					
					isFinish = true;
				}
				}
				else{
					isFinish = true;
				}
			}

		});

		thread.start();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				secounds = secounds + 1;
				Message msg = new Message();
				handler.sendMessage(msg);// 用消息方式调用，解耦开发
			}
		};
		timer = new Timer(true);
		// First tick after one second, then every second; true runs the timer on a daemon thread.
		timer.schedule(task, 1000, 1000);// 定时器工作

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}

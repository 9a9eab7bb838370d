/*
 * Login screen that checks the username and password, can remember the username in the "zzdapp"
 * preferences, and posts the credentials to the server's login endpoint on a pool task. The same
 * screen opens a password-recovery dialog that posts a username or email to a second endpoint.
 * Both requests run in CurrentThread, which reports back through CurrentHandler with message codes
 * 0 to 4. The handler dismisses the shared loading dialog and shows the server's message. A
 * successful login stores the reply in Default.json, broadcasts the "dcy" action and closes the
 * screen.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText et_username,et_password;
	private TextView title;
	private Activity context;
	private LinearLayout back_btn;
	private Intent intent;
	private ImageView show_image;
	/**
	 * Tracks whether the password is shown in plain form; it starts false to match the masked
	 * field.
	 */
	private Boolean isShow=false;
	private Button is_remember_btn;
	/**
	 * Stays null until initView sets it from the prefilled username, so the remember button's
	 * listener relies on initView having run first.
	 */
	private Boolean isRemember;
	private TextView remember_pass_btn;
	private Button btn_login;
	private Dialog current_dialog;
	/**
	 * Loading spinner shared by both requests, shown before each one and dismissed by every
	 * handler branch.
	 */
	private Dialog dialog;
	private EditText et_email_user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		ActivityManager.addCurrentActivity(LoginActivity.this);
		initView();
	}
	private void initView(){
		context=LoginActivity.this;
		/*字体设置*/
		TextView title_text=(TextView) findViewById(R.id.title_text);
		Typeface typeface=Typeface.createFromAsset(getAssets(), "font/FZCQJW_1.TTF");
		title_text.setTypeface(typeface);		
		title=(TextView) findViewById(R.id.title);
		title.setText("登  录");
		
		back_btn=(LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.finish();
			}
		});
		
		// One Intent is reused for every register-button press; only its target class is set.
		intent=new Intent();
		
		TextView right_btn=(TextView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.setClass(context, RRegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
		
		et_username=(EditText) findViewById(R.id.et_username);
		et_password=(EditText) findViewById(R.id.et_password);
		
		LinearLayout is_show_btn=(LinearLayout) findViewById(R.id.is_show_btn);
		show_image=(ImageView) findViewById(R.id.show_image);
		// Each tap flips isShow: true switches to HideReturnsTransformationMethod so the
		// characters are visible and sets eye2, while false masks the field again and sets eye1.
		is_show_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isShow){
					isShow=true;
					show_image.setBackgroundResource(R.drawable.eye2);
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else{
					isShow=false;
					show_image.setBackgroundResource(R.drawable.eye1);
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		is_remember_btn=(Button) findViewById(R.id.is_remember_btn);
		is_remember_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isRemember){
					isRemember=false;
					is_remember_btn.setBackgroundResource(R.drawable.jzmm2);					
				}
				else{
					isRemember=true;
					is_remember_btn.setBackgroundResource(R.drawable.jzmm1);
				}
			}
		});
		// Order matters: cached values fill the fields first, then intent extras overwrite them
		// when a "username" extra is present, and only then is the remember state derived from the
		// resulting username.
		this.getCacheData();
		this.getIntentValues();
		// A nonempty username, cached or passed in, turns remembering on with jzmm1; an empty one
		// leaves it off with jzmm2.
		if(!RegularUtils.isEmpty(et_username.getText().toString())|!RegularUtils.isEmpty(et_username.getText().toString())){
			isRemember=true;
			is_remember_btn.setBackgroundResource(R.drawable.jzmm1);
		}
		else{
			isRemember=false;
			is_remember_btn.setBackgroundResource(R.drawable.jzmm2);
		}
		
		btn_login=(Button) findViewById(R.id.btn_login);
		dialog=RtxProgressDialog.createLoadingDialog(context);
		btn_login.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				// Checks run in order and stop at the first failure, so one tap shows one toast;
				// for example, username "a" fails the length check before the password is looked
				// at. Limits are inclusive: 2 to 20 characters for the username, 6 to 16 for the
				// password.
				if(RegularUtils.isEmpty(et_username.getText().toString())){
					Toast.makeText(context, "用户名不能为空", 1000).show();
				}
				else if((et_username.getText().toString().length()<2)|(et_username.getText().toString().length()>20)){
					Toast.makeText(context, "请输入2-20个字母、数字、汉字、下划线",1000).show();
				}
				else if(RegularUtils.isEmpty(et_password.getText().toString())){
					Toast.makeText(context, "密码不能为空", 1000).show();
				}
				else if((et_password.getText().toString().length()<6)|(et_password.getText().toString().length()>16)){
					Toast.makeText(context, "请输入6-16个字母、数字、汉字、下划线", 1000).show();
				}
				else if(!NetWork.isNetworkAvailable(context)){
					Toast.makeText(context, "请检查网络链接",1000).show();
				}
				else{
					// The remember choice is applied at submit time: when on, the username is
					// saved and any stored password removed; when off, both keys are removed.
					if(isRemember){
						setCacheData(); 
					}
					else{
						clearCacheData();
					}
					dialog.show();					
					// Type 1 selects the login branch of CurrentThread.
					ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));		
				}
			}
		});	
		
		// The recovery layout is inflated once and reused on every show, so et_email_user keeps
		// its last text between openings.
		View contextView=LayoutInflater.from(context).inflate(R.layout.change_psd_dialog, null);
		current_dialog=new CustomDialog(context, R.style.mystyle);
		current_dialog.addContentView(contextView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
		
		remember_pass_btn=(TextView) findViewById(R.id.remember_pass_btn);
		remember_pass_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				current_dialog.show();
			}
		});
		et_email_user=(EditText) contextView.findViewById(R.id.et_email_user);
		
		Button post_enter=(Button) contextView.findViewById(R.id.post_enter);
		post_enter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!NetWork.isNetworkAvailable(context)){
					Toast.makeText(context, "请检查网络链接",1000).show();
				}
				else if(RegularUtils.isEmpty(et_email_user.getText().toString())){
					Toast.makeText(context, "用户名/邮箱为空", 1000).show();
				}
				else{		
					dialog.show();					
					// Type 2 selects the password-recovery branch.
					ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2));
				}
			}
		});
		
	}
	
	/**
	 * Uses commit, so the change is written before the login request is queued.
	 */
	private void setCacheData(){
		SharedPreferences mySharedPreferences;		
		mySharedPreferences= getSharedPreferences("zzdapp", 
		Activity.MODE_PRIVATE);		
		SharedPreferences.Editor editor = mySharedPreferences.edit();		

		editor.putString("name",et_username.getText().toString());		
		// 密码不存到设备上：只记住用户名，并删掉以前存下的明文密码
		editor.remove("password");		
		editor.commit();
	}
	
	/**
	 * Absent keys default to empty strings, so a first launch leaves both fields blank.
	 */
	private void getCacheData(){
		SharedPreferences sharedPreferences= getSharedPreferences("zzdapp",Context.MODE_PRIVATE); 						
		String name=sharedPreferences.getString("name", "");
		String password=sharedPreferences.getString("password", "");
		et_username.setText(name);
		et_password.setText(password);
	} 
	
	private void getIntentValues(){
		// Extras apply only when "username" is nonempty; the password extra is copied along with
		// it.
		if(!TextUtils.isEmpty((this.getIntent().getStringExtra("username")))){
			et_username.setText(this.getIntent().getStringExtra("username"));
			et_password.setText(this.getIntent().getStringExtra("password"));
		}
	}
	
	/**
	 * Removes both saved keys; called when remembering is off at login time.
	 */
	public void clearCacheData(){
		SharedPreferences sp = getSharedPreferences("zzdapp", MODE_PRIVATE);  
		SharedPreferences.Editor  edit = sp.edit();
		edit.remove("name");  
		edit.remove("password");  
		edit.commit();  
	}
	
	/**
	 * Runs one request chosen by type and turns its outcome into a message code: 0 for no reply or
	 * a reply without a readable status, 1 or 2 for a refused or accepted login, and 4 or 3 for a
	 * recovery reply whose status is 0 or any other value.
	 */
	private class CurrentThread extends Thread implements Runnable{
		private Integer type;
		public CurrentThread(Integer type){
			this.type=type;
		}
		@Override
		public void run() {
			super.run();
			Looper curlooper=Looper.myLooper();
			Looper mainlooper=Looper.getMainLooper();
			// When the running thread has no looper, the handler is bound to the main looper, so
			// handleMessage can touch views and dialogs.
			if(curlooper==null){
				mHandler=new CurrentHandler(mainlooper);
			}
			else
			{
				mHandler=new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			Message m;
			if(type==1){
				// Field values are read when the task runs, not when the button was tapped.
				JSONObject js=new JSONObject();
				try {
					js.put("sUserName", et_username.getText().toString());
					js.put("sPassword", et_password.getText().toString());		
				BaseRequest request=new BaseRequest(Default.ip+"/Apps/Mobilecommon/actlogin", js);
				JSONObject json=request.SendPostRequest();
				if(json==null){
					m=mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}
				else if(json.getInt("status")==0){//登录不成功
					m=mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
				else{//登录成功
					m=mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					// 没有状态的回复也要关掉加载框
					mHandler.sendMessage(mHandler.obtainMessage(0));
				}
			}
			
			if(type==2){
				JSONObject js=new JSONObject();
				try {
					js.put("user", et_email_user.getText().toString());				
				BaseRequest request=new BaseRequest(Default.ip+"/Apps/Mobilecommon/dogetpass", js);
				JSONObject json=request.SendPostRequest();
				if(json==null){
					m=mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}
				else if(json.getInt("status")==0){
					m=mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m);
				}
				else{
					m=mHandler.obtainMessage(3, json);
					mHandler.sendMessage(m);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					// 没有状态的回复也要关掉加载框
					mHandler.sendMessage(mHandler.obtainMessage(0));
				}
			}
		}
	}
	/**
	 * Reassigned on every CurrentThread run, so it holds the handler of the most recent task.
	 */
	private CurrentHandler mHandler;
	private class CurrentHandler extends Handler{
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 网络请求信息返回
			super.handleMessage(msg);
			// Every branch dismisses the loading dialog first; codes 1, 3 and 4 show the reply's
			// "message", and a missing message only logs the exception.
			if(msg.what==0){
				dialog.dismiss();
				Toast.makeText(context, "请检查您的网络链接", 1000).show();
			}
			if(msg.what==1){//登陆不成功
				dialog.dismiss();
				JSONObject end_json=(JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==2){//登陆成功
				dialog.dismiss();
				JSONObject end_json=(JSONObject) msg.obj;
				// The full login reply is kept in the shared Default.json, and the "dcy" broadcast
				// goes out before this screen finishes.
				Default.json=end_json;
				Toast.makeText(context, "登录成功", 1000).show();
				Intent intent=new Intent();
				intent.setAction("dcy");
				context.sendBroadcast(intent);
				context.finish();
			}
			if(msg.what==3){
				dialog.dismiss();
				JSONObject end_json=(JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only code 3 closes the recovery dialog; code 4 leaves it open for another try.
				current_dialog.dismiss();
			}
			if(msg.what==4){
				dialog.dismiss();
				JSONObject end_json=(JSONObject) msg.obj;
				
				try {
					Toast.makeText(context, end_json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}

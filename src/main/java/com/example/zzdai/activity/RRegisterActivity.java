/*
 * Runs the account registration screen: it collects phone, SMS code, user name, password with
 * confirmation and an optional referrer, then registers through the server. An SMS content
 * observer hands received codes to mmHandler, which fills the code field. The code button posts
 * the phone number to send_code and starts a countdown on the button when the reply confirms
 * sending. The register button checks the fields in order, shows a loading dialog and queues
 * CurrentThread. That thread posts the form to registor and reports to CurrentHandler, which shows
 * the outcome or moves to LoginActivity.
 */
package com.example.zzdai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.example.zzdai.utils.MyCountTimer;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SmsObserver;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.utils.VerificationUtils;
import com.example.zzdai.view.RtxProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RRegisterActivity extends Activity{
	private Activity context;
	private Dialog dialog;
	private RRegisterActivity.CurrentHandler mHandler;
	private EditText et_phone,et_yzm,et_email,et_password,et_confirm_password,et_recommend_people;
	private ImageView image_change_btn;
	private Intent intent;
	private Button bt_yzm;
	/**
	 * Toggled by image_change_btn; registration is refused while it is false.
	 */
	private Boolean isAgree=false;
	private SmsObserver mObserver;
	public static final int MSG_RECEIVED_CODE = 1;
	/**
	 * Created in a field initializer with no looper argument, so it is bound to the looper of the
	 * thread that builds the activity. A message with what equal to MSG_RECEIVED_CODE carries the
	 * code string in obj; other what values are ignored.
	 */
	private Handler mmHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		  if (msg.what == MSG_RECEIVED_CODE) {
		   String code = (String) msg.obj;
		   et_yzm.setText(code);
		  }
		 
		 }
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_r);
		// Registered with both managers; ActivityManager.closeAllActivity on successful
		// registration relies on this entry.
		ActivityManager.addCurrentActivity(this);
        SysApplication.getInstance().addActivity(this);//Activity管理
		initView();
	}
	/**
	 * Opens the fixed chat URI with ACTION_VIEW; the public (View) signature matches the form an
	 * XML onClick handler needs.
	 */
	public void myqq(View view){
		    	String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789";
    	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		    }
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in initView, so SMS changes stop being watched once the
        // screen is paused.
        this.getContentResolver().unregisterContentObserver(mObserver);
    }
	private void initView(){
		this.context=this;
		TextView text_title=(TextView)findViewById(R.id.title);
		text_title.setText("注  册");
		TextView text_right_reback=(TextView)findViewById(R.id.right_btn);
		text_right_reback.setVisibility(View.INVISIBLE);
		LinearLayout back_btn=(LinearLayout)findViewById(R.id.back_btn);
		// One shared Intent, reused by the agreement button and replaced when registration
		// succeeds.
		intent=new Intent();
		back_btn.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View arg0)
	        {
	         context.finish();
	        }
	      });
		TextView agreement_btn=(TextView)findViewById(R.id.agreement_btn);
		agreement_btn.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View arg0)
	        {
	        intent.setClass(RRegisterActivity.this.context, AgreementActivity.class);
		 	context.startActivity(intent);
	        }
	      });
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_yzm=(EditText)findViewById(R.id.et_yzm);
		et_email=(EditText)findViewById(R.id.et_email);
		et_password=(EditText)findViewById(R.id.et_password);
		et_confirm_password=(EditText)findViewById(R.id.et_confirm_password);
		et_recommend_people=(EditText)findViewById(R.id.et_recommend_people);
		image_change_btn=(ImageView)findViewById(R.id.image_change_btn);
		Button btn_register=(Button)findViewById(R.id.btn_register);
		mObserver = new SmsObserver(this,mmHandler);
		Uri uri = Uri.parse("content://sms");
	    this.getContentResolver().registerContentObserver(uri, true, mObserver);
		image_change_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap flips the agreement flag and swaps the drawable, so two taps restore
				// the starting state.
				if (isAgree==false) {
					image_change_btn.setBackgroundResource(R.drawable.jzmm1);
					isAgree=true;
				}else {
					image_change_btn.setBackgroundResource(R.drawable.jzmm2);
					isAgree=false;
				}
			}
		});
		bt_yzm=(Button)findViewById(R.id.bt_yzm);
		bt_yzm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty or all-space input stops with a toast before the format check; the format
				// check gets the untrimmed text.
				if(TextUtils.isEmpty(et_phone.getText().toString().trim())){
					Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else{
					if(!VerificationUtils.isMobileNo(et_phone.getText().toString())){
						Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}else{

						//1.创建JSOn对象，封装数据
						JSONObject json=new JSONObject();
						try {
							json.put("phone", et_phone.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//2.封装请求参数
						RequestParams params = new RequestParams();
						try {
							// The request body is the JSON text encoded as UTF-8, not form fields.
							params.setBodyEntity(new StringEntity(json.toString(), "utf-8"));
						} catch (UnsupportedCharsetException e) {
							e.printStackTrace();
						}
						//3.发送请求
						HttpUtils httpUtils=new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST, Default.ip+"/Apps/Mobilecommon/send_code",
								params, new RequestCallBack<String>() {

							@Override
							//失败返回
							public void onFailure(HttpException arg0, String arg1) {
								// 服务器异常
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
							}
							//成功返回
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								//取得text值
								String result=arg0.result;
								//得到返回的json数据
								try {
									JSONObject js=new JSONObject(result);
									// The countdown starts only when the server message equals
									// this exact text; any other message is just shown as a toast.
									if("验证码已发送".equals(js.getString("message"))){
										final MyCountTimer timeCount = new MyCountTimer(bt_yzm, 0xfff30008, 0xff969696);
										timeCount.start();  
									}
									Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
									
								}
							}

						});
				
					}
				}
			}
			
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run top to bottom and the first failing one shows its toast and stops.
				// The length tests accept 6 to 16 characters inclusive, so 5 characters is
				// rejected and 16 is accepted.
				if(RegularUtils.isEmpty(et_email.getText().toString())){
					Toast.makeText(context, "用户名不能为空", 1000).show();
				}else if(RegularUtils.isEmpty(et_yzm.getText().toString())){
					Toast.makeText(context, "请输入手机验证码", 1000).show();
				}else if(et_password.getText().toString().length()<6|et_password.getText().toString().length()>16){
					Toast.makeText(context, "密码长度为6-16个字符", 1000).show();
				}else if(RegularUtils.isEmpty(et_password.getText().toString())){
					Toast.makeText(context, "密码不能为空", 1000).show();
				}else if(RegularUtils.isEmpty(et_confirm_password.getText().toString())){
					Toast.makeText(context, "确认密码不能为空", 1000).show();
				}else if(et_confirm_password.getText().toString().length()<6|et_confirm_password.getText().toString().length()>16){
					Toast.makeText(context, "重复密码长度为6-16个字符", 1000).show();
				}else if(!et_password.getText().toString().equals(et_confirm_password.getText().toString())){
					Toast.makeText(context, "两次密码不一致", 1000).show();
				}else if(isAgree==false){
					Toast.makeText(context, "请同意网贷协议", 1000).show();
				}else if(!NetWork.isNetworkAvailable(context)){
					Toast.makeText(context, "请检查网络链接", 1000).show();
				}else{
					dialog = RtxProgressDialog.createLoadingDialog(context);
					dialog.show();
					// The network request runs on the pool, not the UI thread; the dialog shown
					// here is dismissed by CurrentHandler.
					ThreadPoolManager.getInstance().addTaskAll(new CurrentThread());
				}
			}
		});
	}
	private class CurrentThread extends Thread implements Runnable{
		@Override
		public void run() {
			
			super.run();
	    	// When the running thread has no Looper, the handler is bound to the main looper, so
	    	// handleMessage runs on the UI thread where dismissing the dialog and showing toasts
	    	// is allowed.
	    	Looper curlooper=Looper.myLooper();
	    	Looper mainLooper=Looper.getMainLooper();
	    	if(curlooper==null){
	    		mHandler=new CurrentHandler(mainLooper);
	    	}else{
	    		mHandler=new CurrentHandler(curlooper);
	    	}
	    	mHandler.removeMessages(0);
	    	
	    	JSONObject js=new JSONObject();
	    	try{
	    		
	    		js.put("phone", et_phone.getText().toString());
				js.put("pass", et_password.getText().toString());
				js.put("user_name",et_email.getText().toString());
				js.put("code", et_yzm.getText().toString());
				// An empty referrer is still sent as an empty string, so the invite key is present
				// in every request.
				if(RegularUtils.isEmpty(et_recommend_people.getText().toString())){
					js.put("invite","");
				}else{
					js.put("invite",et_recommend_people.getText().toString());
				}
    			BaseRequest request=new BaseRequest(Default.ip+"/Apps/Mobilecommon/registor", js);
    			
    			JSONObject json=request.SendPostRequest();
    			Message m;
    			//判断jsonobject是否为null
    			if(json==null){
    				//从消息池中获取一个message对象
					m=mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}
    			// Status 0 maps to what 1 with the response attached, and status 1 maps to what 2;
    			// any other status sends no message.
    			if(json.getInt("status")==0){
    				m=mHandler.obtainMessage(1,json);
    				mHandler.sendMessage(m);
    			}
    			if(json.getInt("status")==1){
    				m=mHandler.obtainMessage(2,json);
    				mHandler.sendMessage(m);
				}
    			
	    	}catch(Exception e){
	    		
	    	}
		}
	}
	
	 /**
	  * Dispatches on msg.what: 0 means no response, 1 means the server refused with a message, 2
	  * means success; each branch first dismisses the loading dialog.
	  */
	 @SuppressLint("HandlerLeak")
		private class CurrentHandler extends Handler{

			public CurrentHandler(Looper l){
				super(l);
			}
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					RRegisterActivity.this.dialog.dismiss();
					Toast.makeText(context, "网络链接失败,请检查您的网络", 1000).show();
				}
				if (msg.what==1) {
					RRegisterActivity.this.dialog.dismiss();
					JSONObject obj=(JSONObject) msg.obj;
					try {
						String message=obj.getString("message");
						Toast.makeText(context, message, 1000).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				if(msg.what==2){
					RRegisterActivity.this.dialog.dismiss();
					JSONObject json=(JSONObject)msg.obj;
					Toast.makeText(context, "注册成功，立即登录吧！", Toast.LENGTH_LONG).show();
					// The successful response is kept in Default.json, where code outside this
					// screen can read it.
					Default.json=json;
					ActivityManager.closeAllActivity();
					intent = new Intent(RRegisterActivity.this,LoginActivity.class);
					// The login screen gets the phone number under the username key and the
					// entered password, not the user name field.
					intent.putExtra("username", et_phone.getText().toString());
					intent.putExtra("password", et_password.getText().toString());
					startActivity(intent);
				}
			}
	   }
   /**
    * Requires the whole string to match the allowed character class and a weighted length from
    * getStrLength between 4 and 20. For example, "abc" weighs 3 and fails, while "abcd" weighs 4
    * and passes.
    */
   public boolean validateUserName(String userName) {
      String regex = "^[\\w\\-－＿[０-９]一-龥Ａ-Ｚａ-ｚ]+$";
        boolean rs = matcher(regex, userName);
        if (rs) {
            int strLenth = getStrLength(userName);
            if (strLenth < 4 || strLenth > 20) {
                rs = false;
            }
        }
        return rs;
    }
    /**
     * Counts each character that falls in the character class range as 2 and every other character
     * as 1. For example, two ASCII letters plus one character in that range give 1 + 1 + 2 = 4. An
     * empty string gives 0.
     */
    public static int getStrLength(String value) {
        int valueLength = 0;
        String chinese = "[Α-￥]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }
    /**
     * Compiles the pattern on every call; matches() must cover the entire string, so a match on
     * only part of the string returns false.
     */
    private static boolean matcher(String reg, String string) {
        boolean tem = false;
        Pattern pattern = Pattern.compile(reg);//此处是要验证的正则表达式
        Matcher matcher = pattern.matcher(string);//string就是要验证的字符串
        tem = matcher.matches();
        return tem;
    }
}

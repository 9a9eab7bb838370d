/*
 * Invite-friends screen: initViews wires the back, promotion and bonus rows to their screens and
 * fetches the bonus rate from the server's bonus.txt to fill the bonus text. invitation_share
 * builds a registration link carrying the user's uid as invite, renders it as a 280×280 QR bitmap
 * and saves that to external storage through saveMyBitmap. It then hands the saved path and the
 * link text to the one-key share dialog. saveMyBitmap must run before the image path is read,
 * because it is what sets end_path.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.utils.BitmapUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 邀请好友
 */

public class InvitationActivity extends Activity {

	private RelativeLayout tuiguang_btn;  //推广按钮
	private TextView tv_title;   //标题
	private Intent intent;
	private Activity context;
	private TextView tv_bonus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		
		initViews();
	}

	private void initViews() {
		context = this;
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("邀请好友");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tuiguang_btn = (RelativeLayout) findViewById(R.id.tuiguang_btn);
		tuiguang_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, MyInvitationActivity.class);
				context.startActivity(intent);
			}
		});
		
		RelativeLayout bonus_btn = (RelativeLayout) findViewById(R.id.bonus_btn);
		bonus_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, BonusListActivity.class);
				context.startActivity(intent);
			}
		});
		
		tv_bonus = (TextView) findViewById(R.id.act_invitation_text_bonus);
		// The response body is expected to be JSON with a Bonus string; if parsing fails, only the
		// stack trace is printed and the label keeps its layout text.
		HttpUtils httpUtils = new HttpUtils(); 
		
		httpUtils.send(HttpRequest.HttpMethod.GET, Default.ip + "/bonus.txt", 
			    new RequestCallBack<String>() { 
					
			    @Override 
			    public void onFailure(HttpException exception, String info) { 
				Toast.makeText(InvitationActivity.this, "数据请求失败！失败原因"+info, 2).show(); 
			    } 
			 
			    @Override 
			    public void onSuccess(ResponseInfo<String> responseInfo) { 
				try {
					String info=responseInfo.result;
					JSONObject json = new JSONObject(info);
			    	String bonus = json.getString("Bonus");
			    	System.out.println(bonus);
			    	// For example, Bonus "5" renders as 千分之5, five per thousand.
			    	tv_bonus.setText("邀请好友成功投标\n立即送您千分之"+bonus+"的奖金");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    
			    } 
			});
	}

	/*
	 * 邀请好友分享
	 */
	@SuppressWarnings("deprecation")
	public void invitation_share(View view) {
		ShareSDK.initSDK(getApplicationContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题链接
		oks.setTitleUrl(Default.ip);
		// 分享文本中的邀请人id
		String uid = null;
		// uid comes from the logged-in user's stored JSON and is appended as text to both the QR
		// link and the share text.
		try {
			uid = Default.json.getInt("uid")+"";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//生成二维码
		Bitmap bt = BitmapUtil.create2DCoderBitmap(Default.ip
				+"/member/common/register?invite="+uid, 280, 280);
		// Writes the QR image and sets end_path, which setImagePath below reads. Swapping these
		// two steps would pass the previous path or null.
		saveMyBitmap("share",bt);
		
		
		oks.setText("Duang~用"+getResources().getString(R.string.app_name)
				+ "手机App,睡觉都赚钱！快扫我点我！^_^" + Default.ip
				+ "/member/common/register?invite="+uid);
		
		// 二维码图片的本地路径
		oks.setImagePath(end_path);
		// 链接
		oks.setUrl("http://sharesdk.cn");
		// 评论
		oks.setComment("非常不错的p2p平台！");
		
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl(Default.ip);
		// 启动分享GUI
		oks.show(getApplicationContext());
		
		

	}
	/**
	 * Path of the last bitmap written by saveMyBitmap. It is null until the first save and is set
	 * even when the file then fails to open.
	 */
	private String end_path;
	/**
	 * 将bitmap保存为png文件，并记录其路径
	 * @param bitName
	 * @param mBitmap
	 */
	@SuppressWarnings("unused")
	public void saveMyBitmap(String bitName,Bitmap mBitmap){
		// bitName "share" gives /sdcard/share.png, so each share overwrites the same file.
		end_path="/sdcard/"+bitName+".png";
		File f = new File(end_path);
		try {
			// A failure here is ignored; FileOutputStream below creates the file itself when it is
			// missing.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			// If the stream cannot be opened, fOut stays null and nothing is written.
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A file that cannot be opened gets no picture
		if (fOut == null) {
			return;
		}
		// Quality 100 has no effect for PNG, which is lossless. The stream is then flushed and
		// closed, and any failure there is only logged.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the account and security screen: the signed-in user's name and cached avatar, links to the
 * profile and password screens, an exit prompt, and an avatar upload flow. The upload is a chain
 * of activity results. The chooser dialog starts either the gallery or the camera, both results go
 * to startPhotoZoom, and the crop result reaches getImageToView. getImageToView writes the bitmap
 * to a PNG, shows the loading dialog and hands a CurrentThread to the thread pool. The thread
 * posts the server reply to CurrentHandler, which closes the dialog, shows the message and swaps
 * in the new avatar only on success.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberAndSafetyActivity extends Activity{
	/**
	 * Exit confirmation prompt, built once in initView and shown again on each click of the exit
	 * row.
	 */
	private CustomDialog.Builder builder;
	private Activity context;
	private ImageView image_head;
	private Drawable drawable;
	private String end_path;
	private View contextView;
	/**
	 * Bottom chooser with gallery, camera and cancel buttons, built by initDialog from
	 * contextView.
	 */
	private Dialog current_dialog;
	/**
	 * Loading spinner shown while an upload runs; every CurrentHandler branch dismisses it.
	 */
	private Dialog dialog;
	/**
	 * These request codes tell onActivityResult which step of the pick, capture and crop chain has
	 * returned.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera is told to write under this name in the public DCIM folder, and the camera result
	 * reads the same path back, so the two uses must stay in step.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * Assigned afresh by each CurrentThread when it runs.
	 */
	private CurrentHandler mHandler; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num_safe);
		SysApplication.getInstance().addActivity(this);
		ActivityManager.addCurrentActivity(this);
		initView();
	}
	
	/**
	 * The head_upload click shows current_dialog, which initDialog builds at the end of this
	 * method, so this method must finish before any row is clicked.
	 */
	private void initView(){
		context = this;
		//头布局
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("账户与安全");
		//账户名
		TextView user_name = (TextView) findViewById(R.id.user_name);
		// Default.json holds the signed-in user's data. Without it the name view keeps its layout
		// text, and a missing username key is only logged.
		if(Default.json!=null){
			try {
				user_name.setText(Default.json.getString("username"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//返回按钮
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				context.finish();
			}
		});
		//查看基本信息
		RelativeLayout jiben_btn = (RelativeLayout) findViewById(R.id.jiben_btn);
		jiben_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, UserInfoActivity.class);
				context.startActivity(intent);
			}
		});
		//退出平台
		LinearLayout exit_btn = (LinearLayout) findViewById(R.id.exit_btn);
		builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);  //提示框标题
		builder.setMessage(R.string.exit_app);//提示内容
        builder.setPositiveButton(R.string.confirm, null);
        builder.setNegativeButton(R.string.cancel, null);
		exit_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				builder.create().show();
			}
		});
		//上传头像
		RelativeLayout head_upload = (RelativeLayout) findViewById(R.id.head_upload);
		head_upload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				current_dialog.show();
			}
		});
		//用户头像
		image_head = (ImageView) findViewById(R.id.image_head);
		// Shows the avatar cached in Default.image_icon; without one the layout's default image
		// stays.
		if(Default.image_icon!=null){
			Drawable drawable = new BitmapDrawable(getResources(), Default.image_icon);
			image_head.setImageDrawable(drawable);	
		}
		//密码管理
		RelativeLayout psd_manger_btn = (RelativeLayout) findViewById(R.id.psd_manger_btn);
		psd_manger_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,PsdManagerActivity.class);
				context.startActivity(intent);
			}
		});
		dialog = RtxProgressDialog.createLoadingDialog(this);
		// Inflated once and reused, so the chooser keeps the same views each time it is shown.
		contextView = LayoutInflater.from(context).inflate(R.layout.custom_photo_dialog, null);
		initDialog();
	}
	
	
	private void initDialog(){
		current_dialog = new CustomDialog(context , R.style.mystyle);
		current_dialog.addContentView(contextView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		//自定义相册选取按钮
		LinearLayout select_image_btn = (LinearLayout) contextView.findViewById(R.id.select_image_btn);
		select_image_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser is dismissed before launching so it is not still open when the
				// result comes back.
				current_dialog.dismiss();
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); 
			}
		});
		//自定义拍照按钮
		LinearLayout photo_btn = (LinearLayout) contextView.findViewById(R.id.photo_btn);
		photo_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储  
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);  
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
                }  
                current_dialog.dismiss();
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE); 
			}
		});
		//自定义取消按钮
		LinearLayout canel_btn = (LinearLayout) contextView.findViewById(R.id.canel_btn);
		canel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				current_dialog.dismiss();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not cancelled is handled; a cancelled pick, shot or crop ends the
		// chain without a message.
		if (resultCode != RESULT_CANCELED) {  
            switch (requestCode) {  
            //如果是直接从相册获取  
            case IMAGE_REQUEST_CODE:  
                    startPhotoZoom(data.getData());  
                break;  
            //如果是调用相机拍照时  
            case CAMERA_REQUEST_CODE:  
                // Rebuilds the same DCIM path the camera was given and crops that file; with no
                // mounted storage a toast reports it instead.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);  
                    File tempFile = new File(path, IMAGE_FILE_NAME);  
                    startPhotoZoom(Uri.fromFile(tempFile));  
                } else {  
                    Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();  
                }  
                break;  
            //取得裁剪后的图片  
            case RESULT_REQUEST_CODE:  
                // A crop result with no intent is ignored.
                if (data != null) {  
                    getImageToView(data);  
                }  
                break;  
            default:  
                break;  
            }  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
	}
	
	/**
	 * Asks the system crop action for a square picture. aspectX and aspectY of 1 give a 1:1 frame,
	 * the output is scaled to 340 by 340 pixels, and return-data asks for the bitmap inside the
	 * result's extras, where getImageToView reads it under the key data.
	 */
	public void startPhotoZoom(Uri uri) {  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪  
	    intent.putExtra("crop", "true");  
	    // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    // outputX,outputY 是剪裁图片的宽高  
	    intent.putExtra("outputX", 340);  
	    intent.putExtra("outputY", 340);  
	    intent.putExtra("return-data", true);  
	    startActivityForResult(intent, RESULT_REQUEST_CODE);  
	}
	
	
	/**
	 * Keeps the cropped bitmap in drawable for CurrentHandler's success branch, saves it through
	 * saveMyBitmap, then uploads the file at end_path as a one-item list. With no network only a
	 * toast appears and nothing is sent, though the file has already been written.
	 */
	private void getImageToView(Intent data) {  
	    Bundle extras = data.getExtras();  
	    if (extras != null) {  
	        Bitmap photo = extras.getParcelable("data");  
	        drawable = new BitmapDrawable(getResources(), photo);
	        // Must come before the next line, because it is what sets end_path.
	        saveMyBitmap("icon_head",photo);
	        File file = new File(end_path);//目标图片
	        List<File> file_array = new ArrayList<File>();
	        file_array.add(file);
			if (!NetWork.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查网络链接", 1000).show();
			}else{
				dialog.show();
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(file_array));
			}
	       
	    }  
	}  
	
	//将bitmap写入文件中
	 public void saveMyBitmap(String bitName,Bitmap mBitmap) {
		 // Writes the bitmap as a PNG at quality 100 to /sdcard/ plus the name, so icon_head gives
		 // /sdcard/icon_head.png. The path is stored in end_path before any write is tried, and
		 // errors are only logged or ignored.
		 end_path = "/sdcard/"+bitName+".png";
	     File f = new File(end_path);
	     try {
		     // createNewFile returns false for an existing file, which does no harm because
		     // FileOutputStream truncates it when opened.
		     f.createNewFile();
		 } catch (IOException e) {
		 	}
	     FileOutputStream fOut = null;
	     try {
		     fOut = new FileOutputStream(f);
		 	} catch (FileNotFoundException e) {
		     e.printStackTrace();
		 	}
	     // A file that cannot be opened gets no picture
	     if (fOut == null) {
	         return;
	     }
	     mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	     try {
		     fOut.flush();
		 } catch (IOException e1) {
		     e1.printStackTrace();
		 	}
	     try {
		     fOut.close();
		 } catch (IOException e) {
		     e.printStackTrace();
		 	}
	}
	 
	 /**
	  * Runs on the looper it is given and turns the worker's codes into UI changes. 0 means no
	  * reply. 1 is a successful upload: its message is shown and the cropped picture replaces the
	  * avatar. 2 is a refusal: its message is shown and the old avatar stays.
	  */
	 private class CurrentHandler extends Handler {

			public CurrentHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					dialog.dismiss();
					Toast.makeText(context, "请检查您的网络链接", 1000).show();
				}
				if (msg.what == 1) {
					dialog.dismiss();
					JSONObject end_json = (JSONObject) msg.obj;
					try {
						Toast.makeText(context, end_json.getString("message"), 1000).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// drawable was set in getImageToView before the upload began.
					image_head.setImageDrawable(drawable);
				}
				if (msg.what == 2) {
					dialog.dismiss();
					JSONObject end_json = (JSONObject) msg.obj;
					try {
						Toast.makeText(context, end_json.getString("message"), 1000).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	 
	 /**
	  * Uploads the listed files on a pool thread and reports through mHandler. A status of 1 posts
	  * code 1 and a status of 0 posts code 2.
	  */
	 private class CurrentThread extends Thread implements Runnable {
			private List<File> file;
			
			public CurrentThread(List<File> file) {
				this.file = file;
			}

			@Override
			public void run() {
				super.run();
				Looper curlooper = Looper.myLooper();
				Looper mainLooper = Looper.getMainLooper();
				// When the running thread has no looper, the handler binds to the main looper, so
				// handleMessage runs on the UI thread where views may be touched.
				if (curlooper == null) {
					mHandler = new CurrentHandler(mainLooper);
				} else {
					mHandler = new CurrentHandler(curlooper);
				}
				
				mHandler.removeMessages(0);
				try {
						BaseRequest request = new BaseRequest(Default.ip+"/Apps/mcenter/uphead");
						JSONObject json = request.executePostMorePic(file);
						// A null reply is reported as a network problem.
						if (json == null) {
							Message m = mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
							return;
						}
						if (json.getInt("status") == 0) {
							Message m = mHandler.obtainMessage(2, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							Message m = mHandler.obtainMessage(1, json);
							mHandler.sendMessage(m);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

}

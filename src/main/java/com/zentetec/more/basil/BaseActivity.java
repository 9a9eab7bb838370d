/*
 * Base for screens: it hides the window title, wires a shared title bar, and turns the back key
 * into a confirmation dialog whose OK button returns a code and string extras to the caller. It
 * also starts BaseThread posts to the server, offers toast and message-dialog helpers, and
 * resolves resource ids by name through reflection. Subclasses override onFreshActivity, which the
 * message dialog's OK button and CodeTimer call, and also submitData.
 */
package com.zentetec.more.basil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.more.R;
import com.zentetec.more.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
	private Button leftButton;
	private Button rightButton;
	private TextView titleText;

	/**
	 * Result code used when back is pressed. It starts as RESULT_CANCELED, and subclasses may
	 * change it before the user leaves.
	 */
	public int resultCode=RESULT_CANCELED;

	public void back(int resultCode, int code,Map map) {
		Intent intent=new Intent();
		intent.putExtra("code", code);
		// Only entries whose key and value are both non-null go into the intent. Every value is
		// cast to String, so a non-String value throws. Example: {"message": "x"} adds the extra
		// message="x" alongside code.
		if (null!=map) {
			for (String key : ((Map<String, String>)map).keySet()) {
				if (null!=key&&null!=map.get(key)) {
					intent.putExtra(key, ((String)map.get(key)));
				}
			}
		}
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * Reads the static field key of the nested R class named className; for example, className
	 * "id" reads R$id. Field.get ignores its argument for static fields. Any failure, such as a
	 * missing class or field, prints the trace and returns 0.
	 */
	public int getId(Context context, String className, String key) {
		int id=0;

		try {
			Class idClass = Class.forName(context.getPackageName() + ".R$"+ className);
			Field field = idClass.getField(key);
			id = Integer.parseInt(field.get(field.getName()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public View[] initTitle(View layout,String title,Integer[] imageIds){
		leftButton = (Button) layout.findViewById(R.id.left_btn);
		titleText = (TextView) layout.findViewById(R.id.title_text);
		rightButton = (Button) layout.findViewById(R.id.right_btn);

		if(!StringUtil.isEmpty(title)){
			titleText.setText(title);
		}

		// A non-null imageIds must hold at least two entries. A null entry leaves that button's
		// background unchanged.
		if(null!=imageIds){
			if(null!=imageIds[0]){
				leftButton.setBackgroundResource(imageIds[0]);
			}

			if(null!=imageIds[1]){
				rightButton.setBackgroundResource(imageIds[1]);
			}
		}

		// Returned in the order left button, title, right button so callers can attach listeners.
		return new View[]{leftButton,titleText,rightButton};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FEATURE_NO_TITLE has to be requested before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Empty hook for subclasses. The message dialog's OK button calls it with a null array, and
	 * CodeTimer calls it with TIME_CODE when the countdown ends.
	 */
	public void onFreshActivity(Object... attachs){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back action from finishing the
		// activity; the dialog decides instead, passing code 100 and a "message" extra.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Map map = new HashMap();
			map.put("message", "操作中途停止");
			
			showBackDialog(resultCode, this, 100, map);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 以共用的客户端在后台向 action 提交 params，结果（arg1 为 type）交给 handler
	 */
	public void post(Handler handler, String action, Map params, int type) {
		// Action and type are set before start so that run, on the new thread, sees them.
		BaseThread thread = new BaseThread(handler, params, BaseHttpClient.getHttpClient());
		thread.setAction(action);
		thread.setType(type);
		thread.start();
	}

	public void showBackDialog(final int resultCode, final Context context, final int code, final Map map) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("返回上一层");
		builder.setMessage("确定返回?");
		builder.setPositiveButton("确定", new BackDialogOkListener(this, resultCode, code, map));

		builder.setNegativeButton("取消", new BackDialogCancelListener());
		builder.show();
	}

	public void showDialogMessage(final BaseActivity activity,String title,String message,String okMessage,String cancelMessage) {
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		if(!StringUtil.isEmpty(title)){
			builder.setTitle(title);
		}
		if(!StringUtil.isEmpty(message)){
			builder.setMessage(message);
		}
		if(!StringUtil.isEmpty(okMessage)){
			builder.setPositiveButton(okMessage, new MessageDialogOkListener(activity));
		}
		
		// A negative button is always added, labelled cancelMessage or "取消" when that is empty.
		// The positive button appears only when okMessage is non-empty.
		builder.setNegativeButton(StringUtil.isEmpty(cancelMessage) ? "取消" : cancelMessage, new MessageDialogCancelListener());
		builder.show();
	}

	public void showToastResource(Context context,int stringId,int time){
		// A time of 1 gives a short toast; any other value gives a long one.
		Toast.makeText(context, stringId, time==1?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
	}

	public void showToastString(Context context,String message,int time){
		Toast.makeText(context, message, time==1?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
	}

	public void submitData(Object... paramsValue){
	}
}

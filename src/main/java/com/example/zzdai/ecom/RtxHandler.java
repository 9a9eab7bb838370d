/*
 * Turns a network result into screen updates on the looper it is bound to, choosing the action by
 * message code: 0 is a failed request, 1, 2 and 6 load a list and attach row clicks that open a
 * detail screen, 3 and 4 finish a header or footer pull, and 5 dismisses both dialogs and closes
 * all activities. Before each message, the matching passContext overload must have supplied the
 * views that code uses: the list view for 1, 2 and 6, the pull view for 3 and 4, and both dialogs
 * for 5. Code 0 needs only the dialog and checks the rest for null.
 */
package com.example.zzdai.ecom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.zzdai.activity.ActivityManager;
import com.example.zzdai.activity.CommonDartDetailActivity;
import com.example.zzdai.activity.CompanyDartDetailActivity;
import com.example.zzdai.adapter.DartListAdapter;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.PullToRefreshView;

import org.json.JSONException;
import org.json.JSONObject;

public class RtxHandler extends Handler {
	
	/**
	 * Each passContext overload sets only some of these fields, and the others keep whatever they
	 * held before.
	 */
	private Activity activity;
	private Intent intent;
	private JSONObject json;
	private Dialog dialog;
	private DartListAdapter dart_adapter;
	/**
	 * Only the first passContext overload sets this, so codes 1, 2 and 6 depend on it having been
	 * called.
	 */
	private ListView dart_listview;
	/**
	 * Only the second overload sets this, so a non-null value is how code 0 tells a pull request
	 * apart from a plain list load.
	 */
	private PullToRefreshView pullView;
	private CustomDialog custom_dialog;

	public RtxHandler(Looper looper) {
		super(looper);
	}
	
	public void passContext(Activity activity,Dialog dialog,DartListAdapter dart_adapter,ListView dart_listview)
	{
		this.activity = activity;
		this.dialog = dialog;
		this.dart_adapter =dart_adapter;
		this.dart_listview = dart_listview;
	}
	
	public void passContext(Activity activity,Dialog dialog,DartListAdapter dart_adapter,PullToRefreshView pullView)
	{
		this.activity = activity;
		this.dialog = dialog;
		this.dart_adapter =dart_adapter;
		this.pullView = pullView;
	}
	
	/**
	 * The names cross here: the CustomDialog argument goes into custom_dialog and the plain Dialog
	 * into dialog, matching the order RtxThread passes them.
	 */
	public void passContext(Activity activity,CustomDialog dialog,Dialog custom_dialog)
	{
		this.activity = activity;
		this.custom_dialog = dialog; 
		this.dialog = custom_dialog;
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void handleMessage(final Message msg) { 
		super.handleMessage(msg);
		 // A fresh Intent for every message, and the click listeners read this field when clicked,
		 // so a click always uses the Intent made for the latest message.
		 intent = new Intent();
		// Code 0 is what RtxThread sends when its request returns null.
		if(msg.what==0)
		{
			// When custom_dialog is set (type 5) it is dismissed with dialog, and a pull (types 3
			// and 4) is ended so that the next pull can start.
			if(custom_dialog != null){
				custom_dialog.dismiss();
			}
			dialog.dismiss();//连接网络出错了
			if(pullView != null){
				pullView.onHeaderRefreshComplete();
				pullView.onFooterRefreshComplete();
			}
		}
		if(msg.what==1)
		{
			json = (JSONObject) msg.obj;
			// If the check fails, the adapter and Default.data keep the list already shown.
			if(JsonHandleException.getArrayfromjson(json, "list")==null||(!json.has("list")))//没有标
			{
				Toast.makeText(activity, "没有标数据", 1000).show();
			}
			else
			{
				dart_adapter.passData(json);
			}
        
       // The listeners read Default.data, the adapter's list in the order shown, when clicked.
       dialog.dismiss();
       // arg2 is the clicked row's position and indexes Default.data directly, so a tap on the
       // third row reads Default.data.get(2).
       dart_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(!NetWork.isNetworkAvailable(activity)){
					Toast.makeText(activity, "请检查网络", 1000).show();	
				}else{
			 Bundle bd = new Bundle();
			
				try {
					// A row missing "id" or "type" throws JSONException, which is only logged, so
					// no screen opens.
					bd.putString("id", Default.data.get(arg2).getString("id"));
					bd.putString("type", Default.data.get(arg2).getString("type"));
					// Code 1 uses the extra key "t_bd", opens the company detail screen and copies
					// the row's own type, while codes 2 and 6 use "bd" with a fixed type of "6".
					intent.putExtra("t_bd", bd);
           	        intent.setClass(activity, CompanyDartDetailActivity.class);
           	        activity.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	});
	}
		
	if(msg.what ==2)
	{
		    json = (JSONObject) msg.obj;
		if(JsonHandleException.getArrayfromjson(json, "list")==null||(!json.has("list")))//没有标
		{
			Toast.makeText(activity, "没有标数据", 1000).show();
		}
		else
		{
			dart_adapter.passData(json);
		}
    
   dialog.dismiss();

   dart_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		if(!NetWork.isNetworkAvailable(activity)){
			Toast.makeText(activity, "请检查网络", 1000).show();
		}else{
		 Bundle bd = new Bundle();
		
			try {
				bd.putString("id", Default.data.get(arg2).getString("id"));
				bd.putString("type","6");
			    bd.putString("lefttime", Default.data.get(arg2).getString("lefttime"));
			    // "suo" is read as an int, so a non-numeric value throws JSONException and the tap
			    // does nothing.
			    bd.putInt("suo", Default.data.get(arg2).getInt("suo"));
				intent.putExtra("bd", bd);
       	        intent.setClass(activity, CommonDartDetailActivity.class);
       	        activity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
});
	}
		
// Code 6 runs the same steps as code 2, and only the message code differs.
if(msg.what ==6)
{
	    json = (JSONObject) msg.obj;
	if(JsonHandleException.getArrayfromjson(json, "list")==null||(!json.has("list")))//没有标
	{
		Toast.makeText(activity, "没有标数据", 1000).show();
	}
	else
	{
		dart_adapter.passData(json);
	}

dialog.dismiss();

dart_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {
	if(!NetWork.isNetworkAvailable(activity)){
		Toast.makeText(activity, "请检查网络", 1000).show();
	}else{
	 Bundle bd = new Bundle();
	
		try {
			bd.putString("id", Default.data.get(arg2).getString("id"));
			// Same bundle and detail screen as case 2.
			bd.putString("type","6");
		    bd.putString("lefttime", Default.data.get(arg2).getString("lefttime"));
		    bd.putInt("suo", Default.data.get(arg2).getInt("suo"));
			intent.putExtra("bd", bd);
   	        intent.setClass(activity, CommonDartDetailActivity.class);
   	        activity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
});
}

		// A header pull ends its refresh in both branches, so the spinner stops whether or not new
		// rows came back.
		if(msg.what ==3)
		{
			 json = (JSONObject) msg.obj;
	      if(JsonHandleException.getArrayfromjson(json, "list")==null||(!json.has("list")))//没有标
	       {
		       Toast.makeText(activity, "没有新数据", 1000).show();
		       pullView.onHeaderRefreshComplete();
		       dialog.dismiss();
		   }
	      else
	      {
               // Refresh results go to passRefreshData instead of passData.
               dart_adapter.passRefreshData(json);
	  		   pullView.onHeaderRefreshComplete();
	  		   dialog.dismiss();
	  		   }
		}
		// Same as code 3 but for the footer: it appends-style refresh via passRefreshData and ends
		// the footer refresh either way.
		if(msg.what ==4)
		{
			 json = (JSONObject) msg.obj;
	      if(JsonHandleException.getArrayfromjson(json, "list")==null||(!json.has("list")))//没有标
	       {
		       Toast.makeText(activity, "没有更多数据", 1000).show();
		       pullView.onFooterRefreshComplete();
		       dialog.dismiss();
		   }
	      else
	      {
               dart_adapter.passRefreshData(json);
	  		   pullView.onFooterRefreshComplete();
	  		   dialog.dismiss();
	  		   }
		}
		// Code 5 ignores msg.obj, and it closes every activity only after both dialogs are
		// dismissed.
		if(msg.what ==5)
		{
			custom_dialog.dismiss();
			dialog.dismiss();
			ActivityManager.closeAllActivity();
		}
	}

}

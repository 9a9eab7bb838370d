/*
 * Runs one HTTP request off the UI thread and passes the result to an RtxHandler as a message. The
 * numeric type picks the constructor to use, GET or POST, and the message code: GET for 1, 2 and 6
 * with a list view, POST with a JSON body for 3 and 4 with a pull view, and POST without a body
 * for 5 with two dialogs. The handler receives its views through passContext before the request
 * runs, and a null response is sent as code 0 and any other result under the type number.
 */
package com.example.zzdai.ecom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.example.zzdai.adapter.DartListAdapter;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.PullToRefreshView;

import org.json.JSONObject;

public class RtxThread extends Thread implements Runnable {

	private String url;
	/**
	 * Used as both the request kind and the message code sent to the handler; a value outside 1 to
	 * 6 sends nothing.
	 */
	private Integer type;
	private Activity activity;
	private Dialog dialog;
	private DartListAdapter dart_adapter;
	private ListView dart_listview;
	
	private PullToRefreshView pullView;
	/**
	 * The POST body for types 3 and 4; run() declares a local json of the same name that shadows
	 * this field and holds the response.
	 */
	private JSONObject json;
	private RtxHandler mHandler;
	private CustomDialog custom_dialog;
	
	/**
	 * For types 1, 2 and 6, which need the list view for row clicks.
	 */
	public RtxThread(String url,Integer type,Activity activity,Dialog dialog,DartListAdapter dart_adapter,ListView dart_listview)
	{
		this.url = url;
		this.type = type;
		this.activity = activity;
		this.dialog = dialog;
		this.dart_adapter = dart_adapter;
		this.dart_listview = dart_listview;
	}
	
	/**
	 * For types 3 and 4, which post json and finish a pull on pullView.
	 */
	public RtxThread(String url,Integer type,Activity activity,Dialog dialog,DartListAdapter dart_adapter,PullToRefreshView pullView,JSONObject json)
	{
		this.url = url;
		this.type = type;
		this.activity = activity;
		this.dialog = dialog;
		this.dart_adapter = dart_adapter;
		this.pullView = pullView;
		this.json = json;
	}

	
	/**
	 * For type 5; the argument order matches the three-argument passContext overload.
	 */
	public RtxThread(String url,Integer type,Activity activity,CustomDialog dialog,Dialog current_dialog)
	{
		this.url = url;
		this.type = type;
		this.activity = activity;
		this.custom_dialog = dialog;
		this.dialog = current_dialog;
	}
	@Override
	public void run() {
		BaseRequest request;
		JSONObject json;
		Message m,m1;
		
		// Without a looper on this thread, results are delivered on the main thread
		Looper curlooper = Looper.myLooper();
		Looper mainLooper =  Looper.getMainLooper();
		// Called through start() on a plain thread, myLooper() is null, while run() called
		// directly on the main thread returns the main looper; both cases bind the handler to the
		// main thread.
		if(curlooper == null)
		{
			mHandler = new RtxHandler(mainLooper);
		}
		else
		{
			mHandler = new RtxHandler(curlooper);
		}
		try {
	        // type is an Integer, so a null value throws NullPointerException on unboxing, which
	        // the catch below logs.
	        if(type==1)
	        {	
	        	mHandler.passContext(activity, dialog, dart_adapter,dart_listview);
	    		mHandler.removeMessages(0);
		        request = new BaseRequest(url);
		        json = request.SendGetDataRequest();
		        if(json == null){
		        	 m = mHandler.obtainMessage(0);
			         mHandler.sendMessage(m);
		        }else{
			        // The message code equals the type, and obj carries the parsed response.
			        m1 = mHandler.obtainMessage(1, json);
			        mHandler.sendMessage(m1);
		        }
	        }
	        if(type==2)
	        {	
	        	mHandler.passContext(activity, dialog, dart_adapter,dart_listview);
	    		mHandler.removeMessages(0);
		        request = new BaseRequest(url);
		        json = request.SendGetDataRequest();
		        if(json == null){
		        	 m = mHandler.obtainMessage(0);
			         mHandler.sendMessage(m);
		        }else{
			        m1 = mHandler.obtainMessage(2, json);
			        mHandler.sendMessage(m1);
		        }
	        }
	        
	        if(type==6)
	        {	
	        	mHandler.passContext(activity, dialog, dart_adapter,dart_listview);
	    		mHandler.removeMessages(0);
		        request = new BaseRequest(url);
		        json = request.SendGetDataRequest();
		        if(json == null){
		        	 m = mHandler.obtainMessage(0);
			         mHandler.sendMessage(m);
		        }else{
			        m1 = mHandler.obtainMessage(6, json);
			        mHandler.sendMessage(m1);
		        }
	        }
	       
	        
	        if(type==3)
	        {		
	        	mHandler.passContext(activity, dialog, dart_adapter,pullView);
	        	mHandler.removeMessages(0);
	        	// this.json is named explicitly because the local json would otherwise be used.
	        	request = new BaseRequest(url,this.json);
	        	json = request.SendPostRequest();
	        	if(json == null){
	        		m = mHandler.obtainMessage(0);
	        		mHandler.sendMessage(m);
	        	}else{
	        		m1 = mHandler.obtainMessage(3, json);
	        		mHandler.sendMessage(m1); 
	        	}
	        }
	        
	        if(type==4)
	        {
	        	mHandler.passContext(activity, dialog, dart_adapter,pullView);
	        	mHandler.removeMessages(0);
	        	request = new BaseRequest(url,this.json);
	        	json = request.SendPostRequest();
	        	if(json == null){
	        		m = mHandler.obtainMessage(0);
	        		mHandler.sendMessage(m);
	        	}else{
	        		m1 = mHandler.obtainMessage(4, json);
	        		mHandler.sendMessage(m1); 
	        	}
	        }
	        
	        if(type==5)
	        {
	        	mHandler.passContext(activity, custom_dialog,dialog);
	        	mHandler.removeMessages(0);
	        	// Type 5 posts with the URL alone and no JSON body.
	        	request = new BaseRequest(url);
	        	json  = request.SendPostRequest();
	        	if(json == null){
	        		m = mHandler.obtainMessage(0);
	        		mHandler.sendMessage(m);
	        	}else{
	        		m1 = mHandler.obtainMessage(5, json);
	        		mHandler.sendMessage(m1); 
	        	}
	        }
	        
	} catch (Exception e) {
		// Any exception is only printed, and the handler gets no message for this run.
		e.printStackTrace();
	}

}
}

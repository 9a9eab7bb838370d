/*
 * Builds a financing home tab with four parts: a swipeable image banner with dot indicators that
 * advances on its own, four entry buttons that open other screens, register and login links, and a
 * ViewFlipper filled with text lines fetched from a server. onCreateView builds the banner from
 * the hosting activity's "image_array" extra, or from three bundled drawables, and starts the
 * scroll thread; it then binds the buttons and finds the flipper. The page index `what` is shared
 * by that thread, viewHandler and the page listener, and the touch listener pauses the loop
 * through isContinue. onStart binds the links and, when Default.isShow is true, submits
 * CurrentThread to the thread pool. CurrentThread sends the fetched JSON to CurrentHandler, which
 * refills the flipper.
 */
package com.example.zzdai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.zzdai.R;
import com.example.zzdai.activity.CommonDartActivity;
import com.example.zzdai.activity.CompanyDartActivity;
import com.example.zzdai.activity.LoginActivity;
import com.example.zzdai.activity.RRegisterActivity;
import com.example.zzdai.activity.ZhizhilistActivity;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancingFragment extends Fragment {

	private LinearLayout btn_qy;
	private LinearLayout btn_sb;
	private LinearLayout btn_zq;
	private LinearLayout btn_zzlc;

	/**
	 * One Intent is shared by the button listeners; each click sets its target class with setClass
	 * before starting it.
	 */
	private Intent intent;
	private TextView tv_reg;
	private TextView tv_login;
	private Context context;

	/**
	 * Assigned anew by each CurrentThread run, so it is only set once onStart has submitted a
	 * fetch.
	 */
	private CurrentHandler mHandler; 
	private View current_view;
	private ViewFlipper flipper;
	/**
	 * Holds the entries of the last response's "list" array, in array order.
	 */
	private ArrayList<JSONObject> end_json;
	
	/**
	 * Holds one dot per banner page; its length sets where whatOption wraps and how far
	 * onPageSelected loops.
	 */
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Holds the index of the page the loop shows next; it is written both by the scroll thread and
	 * by the page listener on the UI thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared while a finger drags the pager so the loop stops posting pages; set again on
	 * release.
	 */
	private boolean isContinue = true;
	/** The banner loop of this view; the next view starts its own. */
	private Thread scroll;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		current_view = inflater.inflate(R.layout.fragment_financing, null);
		// The hosting activity, kept so the click listeners can start activities and show toasts
		// later.
		context = getActivity();
		intent = new Intent();

		// initViewPager starts the scroll thread before the buttons are bound, and flipper is
		// found here before any fetch from onStart can need it.
		initViewPager();
		initView();
		initFlipper();

		return current_view;
	}
	private void initView() {
		
		btn_qy = (LinearLayout) current_view.findViewById(R.id.btn_qy);
		btn_sb = (LinearLayout) current_view.findViewById(R.id.btn_sb);
		btn_zq = (LinearLayout) current_view.findViewById(R.id.btn_zq);
		btn_zzlc = (LinearLayout) current_view.findViewById(R.id.btn_zzlc);

		// Highlights the pressed button and resets the others. It opens its list screen without
		// the network check the next two buttons make.
		btn_zzlc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btn_zzlc.setBackgroundResource(R.drawable.shape_edge_line_press);
				
				btn_qy.setBackgroundResource(R.drawable.shape_edge_line);
				btn_sb.setBackgroundResource(R.drawable.shape_edge_line);
				btn_zq.setBackgroundResource(R.drawable.shape_edge_line);
				
				intent.setClass(context, ZhizhilistActivity.class);
				startActivity(intent);
			}
		});
		btn_qy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_qy.setBackgroundResource(R.drawable.shape_edge_line_press);
				btn_sb.setBackgroundResource(R.drawable.shape_edge_line);
				btn_zq.setBackgroundResource(R.drawable.shape_edge_line);
				btn_zzlc.setBackgroundResource(R.drawable.shape_edge_line);
				// With no network only a toast is shown, but the pressed highlight set above
				// stays.
				if (!NetWork.isNetworkAvailable(context)) {
					Toast.makeText(context, "请检查网络", 1000).show();
				} else {
					intent.setClass(context, CompanyDartActivity.class);
					context.startActivity(intent);
				}
			}
		});
		btn_sb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_qy.setBackgroundResource(R.drawable.shape_edge_line);
				btn_sb.setBackgroundResource(R.drawable.shape_edge_line_press);
				btn_zq.setBackgroundResource(R.drawable.shape_edge_line);
				btn_zzlc.setBackgroundResource(R.drawable.shape_edge_line);

				if (!NetWork.isNetworkAvailable(context)) {
					Toast.makeText(context, "请检查网络", 1000).show();
				} else {
					intent.setClass(context, CommonDartActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// Only highlights itself and shows a toast; the other buttons' clicks clear its highlight.
		btn_zq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn_zq.setBackgroundResource(R.drawable.shape_edge_line_press);
				Toast.makeText(context, "此功能暂未开通，敬请期待……", 2).show();
			}
		});
	
	}

	private void initViewPager(){
		
		advPager = (ViewPager) current_view.findViewById(R.id.adv_pager);  
		ViewGroup group = (ViewGroup) current_view.findViewById(R.id.viewGroup);  
		group.setPadding(0, 0, 5, 5); 
	    
		List<View> advPics = new ArrayList<View>();  
		// Image addresses for the banner come from the hosting activity's intent; when the extra
		// is absent the three bundled drawables are used instead.
		ArrayList<String> str_array = getActivity().getIntent().getStringArrayListExtra("image_array");
		
		if (str_array==null) {
			/**********本地图片，网络图片未加载时使用**************/
			ImageView img1 =new ImageView(getActivity());
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			img1.setBackgroundResource(R.drawable.banner1);
			advPics.add(img1);
			ImageView img2 =new ImageView(getActivity());
			img2.setScaleType(ImageView.ScaleType.FIT_XY);
			img2.setBackgroundResource(R.drawable.banner2);
			advPics.add(img2);
			ImageView img3 =new ImageView(getActivity());
			img3.setScaleType(ImageView.ScaleType.FIT_XY);
			img3.setBackgroundResource(R.drawable.banner3);
			advPics.add(img3);
			
		} else{
			/**********网络图片***************/
			FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
			finalBitmap.configBitmapLoadThreadSize(1);
			finalBitmap.configDiskCachePath(getActivity().getFilesDir().toString()); 
			finalBitmap.configDiskCacheSize(10*1024*1024);
			
			// Eight views are prepared, but only the first size() of them become pages; with an
			// empty list or more than eight entries no page is added.
			ImageView img1 =new ImageView(getActivity());
			img1.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img2 =new ImageView(getActivity());
			img2.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img3 =new ImageView(getActivity());
			img3.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img4 =new ImageView(getActivity());
			img4.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img5 =new ImageView(getActivity());
			img5.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img6 =new ImageView(getActivity());
			img6.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img7 =new ImageView(getActivity());
			img7.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView img8 =new ImageView(getActivity());
			img8.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// At most one of the size branches below matches, and it adds that many pages in list
			// order.
			if (str_array.size()==1) {
				Bitmap Bitmap_one = getBitmapFromResources(getActivity(), R.drawable.banner1);
				finalBitmap.display(img1, str_array.get(0),Bitmap_one);
				finalBitmap.display(img1, str_array.get(0));
				advPics.add(img1);
			}
			if (str_array.size()==2) {
				Bitmap Bitmap_one = getBitmapFromResources(getActivity(), R.drawable.banner2);
				finalBitmap.display(img1, str_array.get(0),Bitmap_one);
				Bitmap Bitmap_two = getBitmapFromResources(getActivity(), R.drawable.banner3);
				finalBitmap.display(img1, str_array.get(1),Bitmap_two);
				
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));

				advPics.add(img1);
				advPics.add(img2);
			}
			if (str_array.size()==3) {
				Bitmap Bitmap_one = getBitmapFromResources(getActivity(), R.drawable.banner1);
				finalBitmap.display(img1, str_array.get(0),Bitmap_one);
				Bitmap Bitmap_two = getBitmapFromResources(getActivity(), R.drawable.banner2);
				finalBitmap.display(img1, str_array.get(1),Bitmap_two);
				Bitmap Bitmap_three = getBitmapFromResources(getActivity(), R.drawable.banner3);
				finalBitmap.display(img1, str_array.get(2),Bitmap_three);
				
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));

				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
			}
			if (str_array.size()==4) {
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));
				finalBitmap.display(img4, str_array.get(3));
				
				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
				advPics.add(img4);
			}
			if (str_array.size()==5) {
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));
				finalBitmap.display(img4, str_array.get(3));
				finalBitmap.display(img5, str_array.get(4));
				
				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
				advPics.add(img4);
				advPics.add(img5);
			}
			if (str_array.size()==6) {
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));
				finalBitmap.display(img4, str_array.get(3));
				finalBitmap.display(img5, str_array.get(4));
				finalBitmap.display(img6, str_array.get(5));
				
				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
				advPics.add(img4);
				advPics.add(img5);
				advPics.add(img6);
			}
			if (str_array.size()==7) {
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));
				finalBitmap.display(img4, str_array.get(3));
				finalBitmap.display(img5, str_array.get(4));
				finalBitmap.display(img6, str_array.get(5));
				finalBitmap.display(img7, str_array.get(6));
				
				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
				advPics.add(img4);
				advPics.add(img5);
				advPics.add(img6);
				advPics.add(img7);
			}
			if (str_array.size()==8) {
				finalBitmap.display(img1, str_array.get(0));
				finalBitmap.display(img2, str_array.get(1));
				finalBitmap.display(img3, str_array.get(2));
				finalBitmap.display(img4, str_array.get(3));
				finalBitmap.display(img5, str_array.get(4));
				finalBitmap.display(img6, str_array.get(5));
				finalBitmap.display(img7, str_array.get(6));
				finalBitmap.display(img8, str_array.get(7));
				
				advPics.add(img1);
				advPics.add(img2);
				advPics.add(img3);
				advPics.add(img4);
				advPics.add(img5);
				advPics.add(img6);
				advPics.add(img7);
				advPics.add(img8);
			}
		}

		// Adds one dot per page, each 15 by 15 px with 4 px side and 10 px vertical margins; dot 0
		// starts blue to match the pager's first page.
		imageViews = new ImageView[advPics.size()];  
		for (int i = 0; i < advPics.size(); i++) {  
	            imageView = new ImageView(getActivity());  
	            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(15,15); 
	            layout_params.setMargins(4, 10, 4, 10); 
	            imageView.setLayoutParams(layout_params);  
	            imageView.setPadding(5, 5, 5, 5);  
	            imageViews[i] = imageView;  
	            
	            if (i == 0) {  
	                imageViews[i].setBackgroundResource(R.drawable.cricle_blue);  
	            } else {  
	                imageViews[i].setBackgroundResource(R.drawable.cricle_white);  
	            }  
	            group.addView(imageViews[i]);  
	        }  
	     	  
		advPager.setAdapter(new AdvAdapter(advPics));  
		advPager.setOnPageChangeListener(new GuidePageChangeListener());  
		// Returns false so the pager still handles every gesture. ACTION_DOWN and ACTION_UP ask
		// the parent not to intercept, so a horizontal swipe stays with the pager. MOVE pauses the
		// loop, and UP or any other action such as CANCEL resumes it.
		advPager.setOnTouchListener(new View.OnTouchListener() {  
			  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:  
	                v.getParent().requestDisallowInterceptTouchEvent(true);  
	                break;  
	            case MotionEvent.ACTION_UP:  
	            	isContinue = true; 
	                v.getParent().requestDisallowInterceptTouchEvent(true);  
	                break;  
	            case MotionEvent.ACTION_MOVE:  
	            	isContinue = false;  
	                break;  
	            default:  
	            	isContinue = true;  
	                break;  
	            }  
	            return false;  
	        }  
	    });  
		
	    // Background loop that posts the current index to viewHandler, then advances it and sleeps
	    // 3 seconds. It only posts while isContinue is set, and ends when onDestroyView interrupts it.
	    scroll = new Thread(new Runnable() {  
	          
	        @Override  
	        public void run() {  
	            while (!Thread.currentThread().isInterrupted()) {  
	                if (isContinue) {  
	                    // The index is posted before it is advanced, so the first pass shows page
	                    // 0 at once and the next page follows three seconds later.
	                    viewHandler.sendEmptyMessage(what.get());  
	                    whatOption();  
	                }  
	            } 
	        }  
	    });
	    scroll.start();  
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Interrupting ends the loop. If the thread is asleep in whatOption, the flag is restored
		// there and the while check then sees it.
		scroll.interrupt();
	}
	
	private void initFlipper(){
		
		flipper = (ViewFlipper) current_view.findViewById(R.id.ViewFlipper);
	}
	
	private void whatOption() {
		// 切换到下一页，到最后一页后回到第一页，然后等待3秒
	    what.incrementAndGet();
	    // Wrap example: with 3 pages the index goes 0, 1, 2 and then 3; since 3 > 2 it is reset to
	    // 0.
	    if (what.get() > imageViews.length - 1) {  
	            what.set(0);  
	        }  
	    try {  
	        Thread.sleep(3000);  
	    } catch (InterruptedException e) {  
	        // Keeps the interrupt for the loop's check
	        Thread.currentThread().interrupt();
	    }  
	}  
	/**
	 * Runs on the looper of the thread that built the fragment. The scroll thread cannot change
	 * views itself, so it posts the page index here as msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {  
		  
	    @Override  
	    public void handleMessage(Message msg) {  
	        advPager.setCurrentItem(msg.what);  
	        super.handleMessage(msg);  
	    }  
	  
	};
	
	//   ============ViewPager适配器======================
	private final class AdvAdapter extends PagerAdapter {  
	    /**
	     * The same View objects serve as pages and as the keys the pager tracks, so
	     * isViewFromObject compares identity. Each page is added when instantiated and removed
	     * when destroyed.
	     */
	    private List<View> views = null;  
	      
	    public AdvAdapter(List<View> views){  
	        this.views = views;  
	    }  
	      
	    @Override  
	    public void destroyItem(View arg0, int arg1, Object arg2) {  
	        ((ViewPager) arg0).removeView(views.get(arg1));  
	    }  
	  
	    @Override
		public void finishUpdate(View arg0) { 
		}   
		@Override 
		public int getCount() { 
			  
			return views.size(); 
		} 
		@Override 
		public Object instantiateItem(View arg0, int arg1) { 
			((ViewPager) arg0).addView(views.get(arg1), 0); 
			return views.get(arg1); 
		} 
		@Override 
		public boolean isViewFromObject(View arg0, Object arg1) { 
			return arg0 == arg1; 
		} 
		@Override 
		public void restoreState(Parcelable arg0, ClassLoader arg1) { 
			  
		} 
		@Override 
		public Parcelable saveState() { 
			// Returns null, so the adapter keeps no state across a restore.
			return null; 
		} 
		@Override 
		public void startUpdate(View arg0) { 
		} 
		}  
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {   
		  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
              
        }  
  
        @Override  
        public void onPageSelected(int arg0) {  
        	// Moves the loop's index to the page just swiped to, so auto-scroll carries on from
        	// there. Example: with 3 dots and page 1 selected, dot 1 turns blue and dots 0 and 2
        	// turn white.
        	what.getAndSet(arg0);  
            for (int i = 0; i < imageViews.length; i++) {  
        	imageViews[arg0]  
                        .setBackgroundResource(R.drawable.cricle_blue);  
                if (arg0 != i) {  
                	imageViews[i]  
                            .setBackgroundResource(R.drawable.cricle_white);  
                }  
            }  
        }  
    }  
	
	//============从资源加载Bitmap====================
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
	    // Decodes the full resource on each call with no caching; BitmapFactory returns null if
	    // the resource cannot be decoded.
	    Resources res = act.getResources();
	    return BitmapFactory.decodeResource(res, resId); 
	}
	
	//==========ViewFlipper=========
	@Override 
	public void onStart() { 
	super.onStart(); 

	// The links are looked up and bound again on every onStart.
	tv_reg = (TextView) current_view.findViewById(R.id.main_reg);
	tv_login = (TextView) current_view.findViewById(R.id.main_login);
	
	// While Default.json is null both links open their screens; otherwise both are hidden.
	if (Default.json==null) {
		tv_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Replaces the shared intent field with a fresh one before each start.
				intent = new Intent();
				intent.setClass(getActivity(), RRegisterActivity.class);
				getActivity().startActivity(intent);
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
	} else {
		tv_reg.setVisibility(View.GONE);
		tv_login.setVisibility(View.GONE);
	}
	// Runs on every onStart, so the flipper is fetched again each time the tab starts, as long as
	// Default.isShow is true and the network is available.
	if (Default.isShow==true) {
		if (!NetWork.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", 1000).show();
		} else {
			CurrentThread newthread = new CurrentThread();
			ThreadPoolManager.getInstance().addTaskAll(newthread);
		}
	}
	 
	} 
	public void main_reg(View v) {
	Toast.makeText(getActivity(), "Register", 2).show();
	} 
	public void main_login(View v) {
	Toast.makeText(getActivity(), "Login", 2).show();
	}

	//===========处理网络返回的数据===================
	private class CurrentHandler extends Handler {

		/**
		 * The Looper passed in decides which thread runs handleMessage; CurrentThread passes the
		 * main looper when its own thread has none, so the flipper is changed on the UI thread.
		 */
		public CurrentHandler(Looper l) {
			super(l);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has no views to fill
			if (getActivity() == null) {
				return;
			}
			
			int what = msg.what;
			
			// Only what 1 carries JSON. A what 0 message, sent when there was no response, leaves
			// the flipper as it was.
			if (msg.what == 1) {

				JSONObject json = (JSONObject) msg.obj;
				
				// Lines are rebuilt only when getArrayfromjson finds a "list" value.
				if (JsonHandleException.getArrayfromjson(json, "list") != null) {
					try {
						// end_json is rebuilt for each response, and the flipper is cleared, so
						// each successful fetch shows its own lines once.
						end_json = new ArrayList<JSONObject>();
						flipper.removeAllViews();
						JSONArray json_data = json.getJSONArray("list"); 
						for (int i = 0; i < json_data.length(); ++i) {
							JSONObject js = json_data.getJSONObject(i);
							end_json.add(i, js);
						}
						TextView tx;
						for (int i = 0; i < end_json.size(); i++) {
							// Each entry's "data" string becomes one single-line TextView. An
							// entry without "data" throws a JSONException that the catch below
							// takes, and the lines already added stay.
							String str = end_json.get(i).getString("data");
							tx =new TextView(getActivity());
							tx.setSingleLine();
							tx.setTextColor(R.color.gundong_color_text);
							tx.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
							tx.setText(str);
							flipper.addView(tx);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	//=========开启线程=========
	private class CurrentThread extends Thread implements Runnable {
		public CurrentThread() {
		}

		@Override
		public void run() {
			// This Thread was built with no target Runnable, so super.run() does nothing.
			super.run();

			// A pool thread usually has no Looper, in which case the handler is bound to the main
			// one.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			// 去除0的message,也就是返回json为null的message
			mHandler.removeMessages(0);

			// A GET to Default.ip plus the broadcast path. A null result is reported as message 0
			// and a JSON result as message 1 carrying it.
			BaseRequest request = new BaseRequest(Default.ip
					+ "/Apps/Main/appbroadcast");
			JSONObject json = request.SendGetDataRequest();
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

/*
 * Shows and edits the signed-in user's profile. onStart queues a type-1 CurrentThread that fetches
 * the profile, and CurrentHandler fills the text views from the JSON reply. Each row click in
 * onClick opens a list or text dialog that writes only into its TextView; the two province/city
 * pickers also set the integer ids province, city, province_now and city_now. The save button
 * queues a type-2 CurrentThread that sends those views and ids back, and the handler shows the
 * reply in a toast. Province and city names come from the bundled RtxDao tables, held in shared
 * list fields that both the pickers and the profile load overwrite.
 */
package com.example.zzdai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.db.AssetsDatabaseManager;
import com.example.zzdai.db.RtxDao;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one switch in onClick serves every profile row; the title-bar and
 * dialog buttons use anonymous listeners instead.
 */
public class UserInfoActivity extends Activity implements OnClickListener{
		
	
		/**
		 * Set to this in initView; the anonymous listeners, the adapter and the handler use it for
		 * toasts, dialogs and intents.
		 */
		private Activity context;
		private RelativeLayout sex_btn,age_btn,marry_btn,education_btn,income_btn,
														job_btn,jiguan_btn,home_btn;
		private LinearLayout info_btn;
		/**
		 * Shared by the list pickers in onClick; each case replaces it with a fresh builder.
		 */
		private AlertDialog.Builder builder;
		private TextView tv_title,tv_real_name,tv_idcard,tv_cell_phone,tv_sex,tv_age,tv_marry,tv_education,
											tv_income,tv_zy,tv_info,tv_province,tv_city,tv_province_now,tv_city_now;
		
		/**
		 * Filled only by a loaded profile in handleMessage; saving reads the TextViews, not these.
		 */
		private String real_name,idcard,cell_phone,age,sex,marry,education,income,zy,info;
		
		/**
		 * Province rows, each a map with a "name" String and an "id" Integer; picker list
		 * positions index straight into it.
		 */
		private ArrayList<HashMap<String, Object>> info_provice_data;
		/**
		 * Names built from info_provice_data by initBankProvince; it stays null until a province
		 * list has been opened once on this screen, in either picker.
		 */
		private ArrayList<String> info_provice_data_end;
		
		/**
		 * Holds either one province's cities (from selectCity) or the whole city table (from
		 * selectCityInfo after a profile load), depending on which path ran last.
		 */
		private ArrayList<HashMap<String, Object>> info_city_data;
		private ArrayList<String> info_city_data_end;
	
		private ArrayList<String> provice_data;
		
		private ArrayList<String> city_data;
		
		/**
		 * Created in initView and created again on each loaded profile.
		 */
		private RtxDao model;
		
		private Intent intent;
		
		private BankListAdapter adapter;
		/**
		 * Position of the province last tapped in either picker; initBankCity loads the cities of
		 * that row.
		 */
		private int i;
		/**
		 * dialog is the loading dialog made in onStart; jg_dialog and home_dialog are replaced
		 * each time their picker opens.
		 */
		private Dialog dialog,jg_dialog,home_dialog;
		/**
		 * Place ids sent with a save: province and city for the jiguan picker, the _now pair for
		 * the home picker. They start at 0 until a profile loads or a pick is made.
		 */
		private int province,city,province_now,city_now;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_user_info);
				ActivityManager.addCurrentActivity(UserInfoActivity.this);
	      SysApplication.getInstance().addActivity(this);
				// initView must follow setContentView so that findViewById finds the layout's
				// views.
				initView();
		}
		
		
		@SuppressLint("NewApi")
		private void initView(){
	    context = this;
	    
	    AssetsDatabaseManager.initManager(context); // 初始化AssetsDatabaseManager管理类
	    // The pickers read the bundled provinces, so they work before the profile has loaded
	    model=new RtxDao(context);
	    info_provice_data=model.selectProvice();

				tv_title = (TextView)findViewById(R.id.title);
				tv_title.setText("个人资料");
				
				LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
				back_btn.setOnClickListener(new OnClickListener() {
				@Override
					public void onClick(View v) {
					context.finish();
					}
				});
				
				TextView right_btn = (TextView) findViewById(R.id.right_btn);
				right_btn.setText("保存");
				right_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// dialog exists by now, because onStart runs before any click can reach
						// this button.
						dialog.show();
						// Type 2 is the save path in CurrentThread.run; it reads the current
						// TextViews and place ids.
						ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2));
					}
				});
			
				tv_real_name = (TextView)findViewById(R.id.user_info_real_name);
				tv_idcard = (TextView)findViewById(R.id.user_info_tv_idcard);
				tv_cell_phone = (TextView)findViewById(R.id.user_info_tv_cell_phone);
				tv_sex = (TextView)findViewById(R.id.user_info_tv_sex);
				tv_age = (TextView)findViewById(R.id.user_info_tv_age);
				tv_marry = (TextView)findViewById(R.id.user_info_tv_marry);
				tv_education = (TextView)findViewById(R.id.user_info_tv_education);
				tv_income = (TextView)findViewById(R.id.user_info_tv_income);
				tv_zy = (TextView)findViewById(R.id.user_info_tv_zy);
				tv_info = (TextView)findViewById(R.id.user_info_tv_info);
				tv_province = (TextView)findViewById(R.id.user_info_tv_province);
				tv_city = (TextView)findViewById(R.id.user_info_tv_city);
				tv_province_now = (TextView)findViewById(R.id.user_info_tv_province_now);
				tv_city_now= (TextView)findViewById(R.id.user_info_tv_city_now);
				
				sex_btn = (RelativeLayout)findViewById(R.id.sex_btn);
				age_btn = (RelativeLayout)findViewById(R.id.age_btn);
				marry_btn = (RelativeLayout)findViewById(R.id.marry_btn);
				education_btn = (RelativeLayout)findViewById(R.id.education_btn);
				income_btn = (RelativeLayout)findViewById(R.id.income_btn);
				job_btn = (RelativeLayout)findViewById(R.id.job_btn);
				jiguan_btn = (RelativeLayout)findViewById(R.id.jiguan_btn);
				home_btn = (RelativeLayout)findViewById(R.id.home_btn);
				info_btn = (LinearLayout)findViewById(R.id.info_btn);
				
				// All nine rows share this activity's onClick, which switches on the view id.
				sex_btn.setOnClickListener(this);
				age_btn.setOnClickListener(this);
				marry_btn.setOnClickListener(this);
				education_btn.setOnClickListener(this);
				income_btn.setOnClickListener(this);
				job_btn.setOnClickListener(this);
				jiguan_btn.setOnClickListener(this);
				home_btn.setOnClickListener(this);
				info_btn.setOnClickListener(this);
		}


		@Override
		protected void onStart() {
			super.onStart();
			// One loading dialog for the screen: saving after an offline start uses it, and a new start
			// does not leave a shown one behind.
			if (dialog == null) {
				dialog = RtxProgressDialog.createLoadingDialog(this);
			}
			if(NetWork.isNetworkAvailable(this)){
				// A new profile request is made on every onStart,
				// including each return from the authentication screens. Coming back therefore
				// reloads the fields and overwrites any unsaved edits.
				dialog.show();
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));
			}else{
				// When offline the fields keep their placeholders; saving then reports the
				// failed request.
				Toast.makeText(context, "请检查网络链接", 1000).show();
			}
		}


		@Override
		public void onClick(View view) {
				switch (view.getId()) {
				case R.id.sex_btn:	
					// The chosen label is only shown here; it reaches the server when a save reads
					// tv_sex.
					final String[] mItems= new String[] { "男", "女" };
					builder = new AlertDialog.Builder(this);
		      builder.setCancelable(true);
		      builder.setItems(mItems, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		              tv_sex.setText(mItems[id]);
		          }
		      });
		      AlertDialog alert = builder.create();
		      alert.show();
					break;
				case R.id.age_btn:	
					builder=new AlertDialog.Builder(this);	
	        // 83 entries, ages 18 through 100: index 0 gives "18" and index 82 gives "100". The
	        // int sum is made before the concatenation, so i = 5 gives 18+5+"" = "23", not "185".
	        final String[] items_age= new String[83];
	        for(int i=0;i<items_age.length;i++){
	        	items_age[i]=18+i+"";
	        }
	       
	        builder.setItems(items_age,new  DialogInterface.OnClickListener() { 
	              public void onClick(DialogInterface dialog, int which) { 
	                  tv_age.setText(items_age[which]);
	              }
	          });
	        AlertDialog alert_age= builder.create(); 
	        alert_age.show(); 
					break;
				case R.id.marry_btn:	
					builder=new AlertDialog.Builder(this);	
					builder.setCancelable(true);
	        final String[] items=new String[]{"未婚","已婚"};
	        builder.setItems(items,new  DialogInterface.OnClickListener() { 
	              public void onClick(DialogInterface dialog, int which) { 
	                  tv_marry.setText(items[which]);
	              }
	          });
	        AlertDialog alert_marry= builder.create(); 
	        alert_marry.show(); 
					break;
				case R.id.education_btn:
					builder=new AlertDialog.Builder(this);	
					builder.setCancelable(true);
	        final String[] items_edu= new String[]{"高中以下","大专或本科","硕士或硕士以上"};
	        
	        builder.setItems(items_edu,new  DialogInterface.OnClickListener() { 
	              public void onClick(DialogInterface dialog, int which) { 
	                  tv_education.setText(items_edu[which]);
	              }
	          });
	        AlertDialog alert_edu= builder.create(); 
	        alert_edu.show(); 
					break;
				case R.id.income_btn:
					builder=new AlertDialog.Builder(this);
					builder.setCancelable(true);
	        final String[] items_income=new String[]{"5000以下","5000-10000","10000-50000","50000以上"};
	        
	        builder.setItems(items_income,new  DialogInterface.OnClickListener() { 
	              public void onClick(DialogInterface dialog, int which) { 
	              	tv_income.setText(items_income[which]);
	              }
	          });
	        AlertDialog alert_income= builder.create(); 
	        alert_income.show(); 
					break;
				case R.id.job_btn:
					LayoutInflater inflater = LayoutInflater.from(context);
					View jobView = inflater.inflate(R.layout.text_job_dialog, null);
					// Not cancellable, so only its two buttons close it.
					final Dialog job_dialog = new CustomDialog(context, 
							R.style.mystyle);
					job_dialog.addContentView(jobView, 
							new LayoutParams(LayoutParams.FILL_PARENT, 
									LayoutParams.WRAP_CONTENT));
					job_dialog.setCancelable(false);
					job_dialog.show();
					 
					 final EditText et = (EditText) jobView.findViewById(R.id.job_text);
					 Button ok_btn = (Button) jobView.findViewById(R.id.job_ok_btn);
					 Button cancel_btn = (Button) jobView.findViewById(R.id.job_cancel_btn);
					 ok_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Input that is only whitespace is rejected, but an accepted entry is
							// shown untrimmed.
							if (et.getText().toString().trim().isEmpty()) {
								Toast.makeText(context, "亲，你还没有输入你的职业呢！", 1000).show();
							}else{
								tv_zy.setText(et.getText().toString());
								job_dialog.dismiss();
							}
						}
					});
					 
					 cancel_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							job_dialog.dismiss();
						}
					});
					break;
					
				case R.id.jiguan_btn:
					// The ids that a cancel puts back, since a pick sets them at once
					final int jg_province=province, jg_city=city;
					LayoutInflater inflater2 = LayoutInflater.from(context);
					View jgView = inflater2.inflate(R.layout.text_jg_dialog, null);
					 // Replaces any earlier jg_dialog; the cancel and ok listeners below read the
					 // field, so they close the newest dialog.
					 jg_dialog = new CustomDialog(context, 
							R.style.mystyle);
					jg_dialog.addContentView(jgView, 
							new LayoutParams(LayoutParams.FILL_PARENT, 
									LayoutParams.WRAP_CONTENT));
					jg_dialog.setCancelable(false);
					jg_dialog.show();
					 
					 final TextView she = (TextView) jgView.findViewById(R.id.text_jg_she);
					 final TextView shi = (TextView) jgView.findViewById(R.id.text_jg_shi);
					 Button jg_cancel = (Button) jgView.findViewById(R.id.jg_cancel_btn);
					 Button jg_ok = (Button) jgView.findViewById(R.id.jg_ok_btn);
					 
					 she.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Rebuilds the names on each open so they line up with
								// info_provice_data before the adapter is made.
								initBankProvince();

								final View she_View = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
								 
                ListView she_name_list=(ListView)she_View.findViewById(R.id.bank_name_list);
                adapter=new BankListAdapter(info_provice_data_end);
                she_name_list.setAdapter(adapter);
                final Dialog she_dialog = new CustomDialog(context, 
    								R.style.mystyle);
    						she_dialog.addContentView(she_View, 
    								new LayoutParams(LayoutParams.FILL_PARENT, 
    										LayoutParams.FILL_PARENT));
    						she_dialog.show();
    						
    						she_name_list.setOnItemClickListener(new OnItemClickListener()  
                {  
                    public void onItemClick(AdapterView<?> parent, View itemView,  
                    		int position, long rowId) {  
                    	// position indexes info_provice_data directly, which works because
                    	// initBankProvince kept the same order.
                    	she.setText((String) info_provice_data.get(position).get("name"));
                    	// Stored so that a later city list loads this province's cities.
                    	i=position;
                    	int id=(Integer) info_provice_data.get(position).get("id");
                    	// Loads the cities now; initBankCity reloads them anyway when the city
                    	// list opens.
                    	info_city_data=model.selectCity(id);
                    	province=id;
                    	she_dialog.dismiss();
                    } 
                });
							}
						});
					 
					 shi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Runs before the check, reloading cities for row i (row 0 if no
								// province was tapped yet). The check is on info_provice_data_end,
								// which is non-null once any province list has opened on this
								// screen.
								initBankCity();
								if(info_provice_data_end==null){
									Toast.makeText(context, "请先选择省份", 1000).show();
								}else{

								final View shi_View = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
								 
								//初始化ListView控件  
                ListView shi_name_list=(ListView)shi_View.findViewById(R.id.bank_name_list);
                adapter=new BankListAdapter(info_city_data_end);
                shi_name_list.setAdapter(adapter);
                final Dialog shi_dialog = new CustomDialog(context, 
    								R.style.mystyle);
    						shi_dialog.addContentView(shi_View, 
    								new LayoutParams(LayoutParams.FILL_PARENT, 
    										LayoutParams.FILL_PARENT));
    						shi_dialog.show();
                shi_name_list.setOnItemClickListener(new OnItemClickListener()  
                {  
                    public void onItemClick(AdapterView<?> parent, View itemView,  
                    		int position, long rowId) {  
                    	// Reads the id from info_city_data, which initBankCity just filled for
                    	// this same list, so positions match.
                    	shi.setText((String) info_city_data.get(position).get("name"));
                    	int id=(Integer) info_city_data.get(position).get("id");
                    	city=id;
                    	shi_dialog.dismiss();
                    } 
                });
								}
							}
						});
					 
					 jg_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
//							jg_dialog:关闭模态 
							province=jg_province;
							city=jg_city;
							jg_dialog.dismiss();
						}
					});
					 jg_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker keeps the dialog open until both a province and a city
							// have been chosen. Only confirming copies them to the profile view;
							// the ids in province and city were already changed when the list
							// items were tapped, and a cancel puts the earlier ones back.
							if(she.getText().toString().isEmpty()||shi.getText().toString().isEmpty()){
								Toast.makeText(context, "请选择省市或者点击取消按钮！", 1000).show();
							}else{
								jg_dialog.dismiss();
								tv_province.setText(she.getText().toString());
								tv_city.setText(shi.getText().toString());
							}
						}
					});
					break;

				case R.id.home_btn:
					// Same capture as the jiguan picker, here for the _now ids that a cancel
					// restores.
					final int home_province=province_now, home_city=city_now;
					LayoutInflater inflater3 = LayoutInflater.from(context);
					// Reuses the jiguan layout and its view ids for the current-home picker.
					View homeView = inflater3.inflate(R.layout.text_jg_dialog, null);
					 home_dialog = new CustomDialog(context, 
							R.style.mystyle);
					 home_dialog.addContentView(homeView, 
							new LayoutParams(LayoutParams.FILL_PARENT, 
									LayoutParams.WRAP_CONTENT));
					 home_dialog.setCancelable(false);
					 home_dialog.show();
					 
					 final TextView she1 = (TextView) homeView.findViewById(R.id.text_jg_she);
					 final TextView shi1 = (TextView) homeView.findViewById(R.id.text_jg_shi);
					 Button home_cancel = (Button) homeView.findViewById(R.id.jg_cancel_btn);
					 Button home_ok = (Button) homeView.findViewById(R.id.jg_ok_btn);
					 
					 she1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								initBankProvince();

								final View she_View = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
								 
                ListView she_name_list=(ListView)she_View.findViewById(R.id.bank_name_list);
                adapter=new BankListAdapter(info_provice_data_end);
                she_name_list.setAdapter(adapter);
                
                final Dialog she_dialog = new CustomDialog(context, 
    								R.style.mystyle);
    						she_dialog.addContentView(she_View, 
    								new LayoutParams(LayoutParams.FILL_PARENT, 
    										LayoutParams.FILL_PARENT));
    						she_dialog.show();
    						
    						she_name_list.setOnItemClickListener(new OnItemClickListener()  
                {  
                    public void onItemClick(AdapterView<?> parent, View itemView,  
                    		int position, long rowId) {  
                    	she1.setText((String) info_provice_data.get(position).get("name"));
                    	
                    	int id=(Integer) info_provice_data.get(position).get("id");
                    	info_city_data=model.selectCity(id);
                    	// Sets province_now, not province, but shares the field i with the jiguan
                    	// picker.
                    	province_now=id;
                    	
                    	i=position;
                    	she_dialog.dismiss();
                    } 
                });
							}
						});
					 
					 shi1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// As in the jiguan picker, the cities come from row i, whichever
								// picker last set it.
								initBankCity();
								if(info_provice_data_end==null){
									Toast.makeText(context, "请先选择省份", 1000).show();
								}else{

									final View shi_View = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
								 
								
                ListView shi_name_list=(ListView)shi_View.findViewById(R.id.bank_name_list);
                adapter=new BankListAdapter(info_city_data_end);
                shi_name_list.setAdapter(adapter);
                final Dialog shi_dialog = new CustomDialog(context, 
    								R.style.mystyle);
    						shi_dialog.addContentView(shi_View, 
    								new LayoutParams(LayoutParams.FILL_PARENT, 
    										LayoutParams.FILL_PARENT));
    						shi_dialog.show();
    						
                shi_name_list.setOnItemClickListener(new OnItemClickListener()  
                {  
                    public void onItemClick(AdapterView<?> parent, View itemView,  
                    		int position, long rowId) {  
                    	shi1.setText((String) info_city_data.get(position).get("name"));
                    	
                    	int id=(Integer) info_city_data.get(position).get("id");
                    	// Only city_now changes here; tv_city_now is updated when ok confirms.
                    	city_now=id;
                    	
                    	
                    	shi_dialog.dismiss();
                    } 
                });
								}
							}
						});
					 
					 home_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							province_now=home_province;
							city_now=home_city;
							home_dialog.dismiss();
						}
					});
					 
					 home_ok.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Same rule as the jiguan ok button; only confirming copies the
								// names to tv_province_now and tv_city_now.
								if(she1.getText().toString().isEmpty()||shi1.getText().toString().isEmpty()){
									Toast.makeText(context, "请选择省市或者点击取消按钮！", 1000).show();
								}else{
									home_dialog.dismiss();
									tv_province_now.setText(she1.getText().toString());
									tv_city_now.setText(shi1.getText().toString());
								}
							}
						});
					 break;
					 
				case R.id.info_btn:
					LayoutInflater inflater1 = LayoutInflater.from(context);
					// The info layout uses the same view ids as the job dialog, so the lookups
					// below find job_text and its two buttons.
					View infoView = inflater1.inflate(R.layout.text_info_dialog, null);
					final Dialog info_dialog = new CustomDialog(context, 
							R.style.mystyle);
					info_dialog.addContentView(infoView, 
							new LayoutParams(LayoutParams.FILL_PARENT, 
									LayoutParams.WRAP_CONTENT));
					info_dialog.setCancelable(false);
					info_dialog.show();
					 
					 final EditText info_et = (EditText) infoView.findViewById(R.id.job_text);
					 Button info_ok_btn = (Button) infoView.findViewById(R.id.job_ok_btn);
					 Button info_cancel_btn = (Button) infoView.findViewById(R.id.job_cancel_btn);
					 info_ok_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Like the job dialog, blank input is refused and accepted text is
							// stored untrimmed.
							if (info_et.getText().toString().trim().isEmpty()) {
								Toast.makeText(context, "亲，你还没有输入任何信息哦！", 1000).show();
							}else{
								tv_info.setText(info_et.getText().toString());
								info_dialog.dismiss();
							}
						}
					});
					 
					 info_cancel_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							info_dialog.dismiss();
						}
					});
					break;	
				default:
					break;
				}
		}
		
		
		
		
    /**
     * Stores its result in info_provice_data_end for BankListAdapter rather than returning it.
     */
    private void initBankProvince() {

    	// The names are rebuilt from info_provice_data in the same order on each call, so list
    	// positions match the rows. initView has loaded the provinces.
    	info_provice_data_end=new ArrayList<String>();
    	for(int i=0;i<info_provice_data.size();i++){
    		String str=(String) info_provice_data.get(i).get("name");
    		info_provice_data_end.add(str);
    	}
    }

    
    /**
     * Reads the field i, not a parameter; the loop's local i shadows it, so that one lookup is the
     * field's only use here. Both info_city_data and its names are replaced together, keeping
     * positions aligned for onItemClick.
     */
    private void initBankCity(){
    	info_city_data=model.selectCity((Integer) info_provice_data.get(i).get("id"));
    	info_city_data_end=new ArrayList<String>();
    	for(int i=0;i<info_city_data.size();i++){
    		String str=(String) info_city_data.get(i).get("name");
    		info_city_data_end.add(str);
    	}
    }
		
		/**
		 * Shows a list of names in item_jg_name rows. Callers map a tapped position back to their
		 * own row lists, so getItem and getItemId return fixed values.
		 */
		private class BankListAdapter extends BaseAdapter {
			private ArrayList<String> data;
			/**
			 * Uses the outer context, which initView has set before any adapter is built.
			 */
			private LayoutInflater bListContainer = LayoutInflater.from(context);

			public BankListAdapter(ArrayList<String> bank_data) {
				data = bank_data;
			}
			/**
			 * Swaps in a new list and asks the attached ListView to redraw.
			 */
			public void ChangeData(ArrayList<String> data) {
				this.data = data;
				notifyDataSetChanged();
			}
			@Override
			public int getCount() {
				// A null list counts as empty.
				return data == null ? 0 : data.size();
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public View getView(int pos, View view, ViewGroup parent) {
				ListItemView listItemView;
				// Recycled rows keep their ListItemView in the tag, so findViewById runs only for
				// newly inflated rows.
				if (view == null) {
					listItemView = new ListItemView();
					view = bListContainer.inflate(R.layout.item_jg_name, null);

					listItemView.item_she_name = (TextView) view.findViewById(R.id.item_she_name);

					view.setTag(listItemView);
				} else {
					listItemView = (ListItemView) view.getTag();
				}		
				listItemView.item_she_name.setText(data.get(pos));
				return view;
			}
		}
		/** The name in the row at index, or "" where the table has no such row. */
		private String nameAt(ArrayList<HashMap<String, Object>> rows, int index) {
			// An index past the end also gives "", such as a city id larger than the table's row
			// count.
			return index >= 0 && index < rows.size() ? (String) rows.get(index).get("name") : "";
		}

		/**
		 * Holds a row's name view so that getView can reuse it.
		 */
		private class ListItemView {
			TextView item_she_name;

		}


		/**
		 * Runs one request away from the UI thread: type 1 loads the profile and type 2 saves it.
		 */
		private class CurrentThread extends Thread implements Runnable{
			
			
			private Integer type;
			
			public CurrentThread(Integer type){
				this.type=type;
			}
			@Override
			public void run() {
				// super.run() does nothing here, since this Thread was made without a Runnable.
				super.run();
				Looper curlooper = Looper.myLooper();
				Looper mainLooper = Looper.getMainLooper();
				// With no Looper on the current thread, the handler uses the main looper, so
				// handleMessage runs on the UI thread and may touch views. Each run replaces the
				// shared mHandler field.
				if (curlooper == null) {
					mHandler = new CurrentHandler(mainLooper);
				} else {
					mHandler = new CurrentHandler(curlooper);
				}
				mHandler.removeMessages(0);
				Message m;
				// Message codes: 0 means no reply, 1 the loaded profile, and 2 and 3 the save
				// reply by status.
				if(type==1){
					JSONObject js=new JSONObject();
					try {
						// If uid is missing, the exception is printed and the request goes out
						// without it.
						js.put("uid", Default.json.getInt("uid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BaseRequest request = new BaseRequest(Default.ip+"/Apps/mcenter/memberinfo", js);
			    // Blocks this worker thread until the server answers; a null reply becomes message
			    // 0.
			    JSONObject json = request.SendPostRequest();
			    if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					} else {
						Message m1 = mHandler.obtainMessage(1, json);
						mHandler.sendMessage(m1);
					}
				}
				if(type==2){
					try {
						JSONObject js=new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						// The TextViews are read on this worker thread, so the save sends whatever
						// they show when it runs, including placeholders if the profile never
						// loaded.
						js.put("age", tv_age.getText().toString());
						// Ids come from the fields, not from the shown names, so only a pick or a
						// loaded profile changes what is sent.
						js.put("province", province);
						js.put("city", city);
						js.put("province_now", province_now);
						js.put("city_now", city_now);
						js.put("sex", tv_sex.getText().toString());
						js.put("marry", tv_marry.getText().toString());
						js.put("education", tv_education.getText().toString());
						js.put("income", tv_income.getText().toString());
						js.put("zy", tv_zy.getText().toString());
						js.put("info", tv_info.getText().toString());
						BaseRequest request= new BaseRequest(Default.ip+"/Apps/mcenter/save_meminfo",js);
						
						JSONObject json=request.SendPostRequest();
						
						if(json==null){
							m=mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
						}else{
							// Status 0 maps to message 2 and status 1 to message 3. Any other
							// status, or a JSONException, sends no message, so the loading dialog
							// stays up.
							if(json.getInt("status")==0){
								m=mHandler.obtainMessage(2,json);
								mHandler.sendMessage(m);
							}
							if(json.getInt("status")==1){
								m=mHandler.obtainMessage(3,json);
								mHandler.sendMessage(m);
							}
						}
					}  catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		/**
		 * Replaced by each CurrentThread run; messages go to the handler that the sending run
		 * created.
		 */
		private CurrentHandler mHandler;
		private class CurrentHandler extends Handler {

			public CurrentHandler(Looper looper) {
				super(looper);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 follows a null reply from either request type.
				if (msg.what == 0) {
					dialog.dismiss();
					Toast.makeText(context, "请检查网络链接", 1000).show();
				}
				if (msg.what == 1) {
					dialog.dismiss();
					JSONObject json=(JSONObject) msg.obj;
					
					try {
						// Its return value is not used; the fields below read the JSON directly.
						JsonHandleException.getStringfromjson(json, "real_name");
						
						// getString and getInt throw on the first missing key, leaving that field
						// and every later one at its earlier value, yet the views below are still
						// filled.
						real_name=json.getString("real_name");
						idcard=json.getString("idcard");
						cell_phone=json.getString("cell_phone");
						age=json.getString("age");
						sex=json.getString("sex");
						marry=json.getString("marry");
						education=json.getString("education");
						income=json.getString("income");
						zy=json.getString("zy");
						info=json.getString("info");
						province=json.getInt("province");
						city=json.getInt("city");
						province_now=json.getInt("province_now");
						city_now=json.getInt("city_now");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The "未设置" value marks a field that is not set. Only then is the row made
					// clickable, opening the authentication screen; returning from it runs
					// onStart, which reloads the profile.
					if("未设置".equals(real_name)){
						tv_real_name.setText("你还未进行实名认证");	
						tv_real_name.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								intent=new Intent(context,NameAuthentActivity.class);
								context.startActivity(intent);
								Toast.makeText(context, "请先进行实名认证！", 1000).show();
							}
						});
					}else{
					    tv_real_name.setText(real_name);
					}
					
					if("未设置".equals(idcard)){
						tv_idcard.setText("你还未上传身份证");
						tv_idcard.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								intent=new Intent(context,NameAuthentActivity.class);
								context.startActivity(intent);
								Toast.makeText(context, "请先进行实名认证！", 1000).show();
							}
						});
					}else{
						tv_idcard.setText(idcard);
					}
					
					// A bound phone shows as plain text; otherwise tapping the row opens
					// PhoneAuthentActivity.
					if("未设置".equals(cell_phone)){
						tv_cell_phone.setText("你还未绑定手机号");
						tv_cell_phone.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								intent=new Intent(context,PhoneAuthentActivity.class);
								context.startActivity(intent);
							}
						});
					}else{
					    tv_cell_phone.setText(cell_phone);
					}
					
					// These overwrite any unsaved picks with the server's values.
					tv_age.setText(age);
					tv_sex.setText(sex);
					tv_marry.setText(marry);
					tv_education.setText(education);
					tv_income.setText(income);
					tv_zy.setText(zy);
					tv_info.setText(info);
					
					// The DAO is created again with each loaded profile.
					model=new RtxDao(context);
					
					// This replaces any single-province city list that a picker loaded; the next
					// city list opened reloads it through initBankCity.
					info_provice_data=model.selectProvice();
					
//					将城市表取出来
					info_city_data=model.selectCityInfo();
					
					// The server's province id is used as a list index minus 2 and the city id as
					// an index minus 1, so this relies on the asset tables returning rows in id
					// order, with province rows starting at id 2 and city rows at id 1. For
					// example, province 3 reads row 1 of the province list and city 5 reads row 4
					// of the full city table. An id outside those ranges, such as 0 for a place not
					// set yet, shows no name.
					tv_province.setText(nameAt(info_provice_data, province-2));
					tv_city.setText(nameAt(info_city_data, city-1));
					tv_province_now.setText(nameAt(info_provice_data, province_now-2));
					tv_city_now.setText(nameAt(info_city_data, city_now-1));
				}
				// Save replies with status 0 and with status 1 are shown the same way, as the
				// server's "message" in a toast.
				if(msg.what==2){
					dialog.dismiss();
					JSONObject end_json=(JSONObject) msg.obj;
					try {
						Toast.makeText(context, end_json.getString("message"), 1000).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(msg.what==3){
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

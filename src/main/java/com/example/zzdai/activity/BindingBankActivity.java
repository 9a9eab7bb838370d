/*
 * Shows the user's bank account for withdrawals, or lets them bind one. onCreate builds the form,
 * a fixed bank list and a province list read through RtxDao. All three pickers share one list
 * dialog, driven by the type field. onStart queues a background query whose reply the handler uses
 * to fill in and lock the form, prefill only the real name, or show a message and close. The
 * submit button validates the fields in order and queues the bind request; the handler then closes
 * the screen on success or shows the server message on failure.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingBankActivity extends Activity {
    private Activity activity;
    private Dialog dialog;
    private LinearLayout back_btn;
    private TextView title;
    private TextView right_btn;
    private ListView bank_name_list;
    private BankListAdapter adapter;
    private Dialog bank_dialog;
    private RelativeLayout bank_name_btn;
    /**
     * Set by whichever button opens the shared dialog, so the single item listener knows which
     * list the clicked position indexes; the initial 0 matches no branch, so a click does nothing
     * but dismiss.
     */
    private Integer type = 0;// 1 银行, 2 省份, 3 城市
    private ArrayList<String> bank_data;
    private TextView tv_bank_name;
    private EditText bank_user_name;
    private EditText bank_card_num_one;
    private EditText bank_card_num_two;
    private EditText bank_name_zihang;
    private TextView tv_id;
    private CurrentHandler mHandler;
    private RelativeLayout delete_one;
    private RelativeLayout delete_two;
    private View delete_view_one;
    private View delete_view_two;
    private RelativeLayout province_btn;
    private RelativeLayout city_btn;
    private TextView tv_province;
    private TextView tv_city;
    /**
     * Province and city ids taken from the database rows' "id" values. They stay null until
     * picked, which the submit checks test, and the bind request sends them as they are.
     */
    private Integer bank_province;
    private Integer bank_city;
    private RtxDao model;
    /**
     * Rows and their names are kept as parallel lists at the same index: the dialog shows the
     * names, and the listener uses the same position to fetch the id from the rows.
     */
    private ArrayList<HashMap<String, Object>> bank_province_data;
    private ArrayList<String> bank_province_data_end;
    private ArrayList<HashMap<String, Object>> bank_city_data;
    /**
     * Stays null until a province is picked; the city button checks this to refuse opening an
     * empty picker.
     */
    private ArrayList<String> bank_city_data_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank);
        SysApplication.getInstance().addActivity(BindingBankActivity.this);
        // 实例化数据库管理类
        AssetsDatabaseManager.initManager(this);
        // initView must run first, because it sets activity, which the BankListAdapter constructor
        // in initBankName passes to LayoutInflater.from; the province and city buttons also reuse
        // the adapter and dialog that initBankName creates.
        initView();
        initBankName();
        initBankProvince();
        initBankCity();
    }

    private void initView() {
        activity = this;
        // Loading dialog shown before each background request; the handler dismisses it for every
        // message code it receives.
        dialog = RtxProgressDialog.createLoadingDialog(activity);
        back_btn = (LinearLayout) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        title = (TextView) this.findViewById(R.id.title);
        title.setText("银行账户");
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_id = (TextView) findViewById(R.id.tv_id);
        bank_user_name = (EditText) findViewById(R.id.bank_user_name);
        bank_card_num_one = (EditText) findViewById(R.id.bank_card_num_one);
        bank_card_num_two = (EditText) findViewById(R.id.bank_card_num_two);
        bank_name_zihang = (EditText) findViewById(R.id.bank_name_zihang);
        right_btn = (TextView) findViewById(R.id.right_btn);
        right_btn.setText("提交");
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order and stop at the first failure with a toast, so only one
                // problem is reported per tap.
                if (NetWork.isNetworkAvailable(activity) == false) {// 联网验证
                    Toast.makeText(activity, "请检查网络链接", 1000).show();
                } else if (RegularUtils.isEmpty(tv_bank_name.getText()
                        .toString())) {
                    Toast.makeText(activity, "请选择银行", 1000).show();
                } else if (RegularUtils.isEmpty(bank_user_name.getText()
                        .toString())) {
                    Toast.makeText(activity, "户主姓名不能为空", 1000).show();
                } else if (bank_province == null) {
                    Toast.makeText(activity, "请选择开户银行所在省份", 1000).show();
                } else if (bank_city == null) {
                    Toast.makeText(activity, "请选择开户银行所在市", 1000).show();
                } else if (RegularUtils.isEmpty(bank_card_num_one.getText()
                        .toString())) {
                    Toast.makeText(activity, "银行账号不能为空", 1000).show();
                } else if (bank_card_num_one.getText().toString().length() < 16
                        | bank_card_num_one.getText().toString().length() > 19) {
                    Toast.makeText(activity, "银行账号必须为16~19位各大银行匹配账号", 1000)
                            .show();
                } else if (RegularUtils.isEmpty(bank_card_num_two.getText()
                        .toString())) {
                    Toast.makeText(activity, " 二次确认不能为空", 1000).show();
                } else if (!bank_card_num_one.getText().toString()
                        .equals(bank_card_num_two.getText().toString())) {
                    Toast.makeText(activity, " 您两次输入的银行账号不一致", 1000).show();
                } else if (RegularUtils.isEmpty(bank_name_zihang.getText()
                        .toString())) {
                    Toast.makeText(activity, " 开户支行姓名不能为空", 1000).show();
                } else {
                    // The dialog stays up until the handler gets code 0, 4 or 5 back from the type
                    // 2 request.
                    dialog.show();
                    ThreadPoolManager.getInstance().addTaskAll(
                            new CurrentThread(2));
                }
            }
        });
        delete_one = (RelativeLayout) findViewById(R.id.delete_one);
        delete_two = (RelativeLayout) findViewById(R.id.delete_two);
        delete_view_one = findViewById(R.id.delete_view_one);
        delete_view_two = findViewById(R.id.delete_view_two);

    }

    // 开户银行
    private void initBankName() {
        bank_data = new ArrayList<String>();
        bank_data.add("中国银行");
        bank_data.add("工商银行");
        bank_data.add("农业银行");
        bank_data.add("交通银行");
        bank_data.add("广发银行");
        bank_data.add("建设银行");
        bank_data.add("上海浦东发展银行");
        bank_data.add("中国邮政储蓄银行");
        bank_data.add("中国民生银行");
        bank_data.add("兴业银行");
        bank_data.add("广东发展银行");
        bank_data.add("中信银行");
        bank_data.add("华夏银行");
        bank_data.add("中国光大银行");
        bank_data.add("平安银行");
        bank_data.add("浙商银行");
        bank_data.add("上海农商银行");
        // The dialog content is inflated once, so every picker reuses the same ListView and
        // adapter and only swaps the data.
        View contextView = LayoutInflater.from(this).inflate(
                R.layout.list_dialog, null);
        bank_name_list = (ListView) contextView.findViewById(R.id.bank_name_list);
        // Starts with no data, so getCount returns 0 until a button calls ChangeData.
        adapter = new BankListAdapter(null);
        bank_name_list.setAdapter(adapter);
        bank_dialog = new CustomDialog(this, R.style.mystyle);
        bank_dialog.addContentView(contextView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        bank_name_btn = (RelativeLayout) findViewById(R.id.bank_name_btn);
        bank_name_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // type is set before the list is swapped so the item listener indexes the matching
                // list.
                type = 1;
                adapter.ChangeData(bank_data);
                bank_dialog.show();
            }
        });
        bank_name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the clicked position in whichever list the adapter currently shows.
                if (type == 1) {
                    tv_bank_name.setText(bank_data.get(arg2));
                    bank_dialog.dismiss();
                }
                if (type == 2) {
                    tv_province.setText(bank_province_data_end.get(arg2));
                    // The id is read from the same row index as the displayed name, which relies
                    // on the two province lists staying parallel.
                    bank_province = (Integer) bank_province_data.get(arg2).get(
                            "id");
                    // Picking a province reloads that province's cities and clears the shown city
                    // and its id, so the city picker only offers cities of the chosen province and
                    // a city must be picked again.
                    bank_city_data = model.selectCity((Integer) bank_province_data
                            .get(arg2).get("id"));
                    bank_city_data_end = new ArrayList<String>();
                    for (int j = 0; j < bank_city_data.size(); j++) {
                        String city = (String) bank_city_data.get(j).get(
                                "name");
                        bank_city_data_end.add(city);
                    }
                    tv_city.setText("");
                    bank_city = null;
                }
                if (type == 3) {
                    tv_city.setText(bank_city_data_end.get(arg2));
                    bank_city = (Integer) bank_city_data.get(arg2).get("id");
                }
                // Runs for every branch, and also when type is 0.
                bank_dialog.dismiss();
            }
        });
    }

    // 开户银行所在省份
    private void initBankProvince() {
        // The RtxDao created here is kept in model, and the province pick listener uses it to load
        // cities, so this must run before any province can be picked.
        model = new RtxDao(this);
        // Each row is read through its "name" and "id" keys, which later code casts to String and
        // Integer.
        bank_province_data = model.selectProvice();
        bank_province_data_end = new ArrayList<String>();
        for (int i = 0; i < bank_province_data.size(); i++) {
            String name = (String) bank_province_data.get(i).get("name");
            bank_province_data_end.add(name);
        }
        province_btn = (RelativeLayout) findViewById(R.id.province_btn);
        province_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                type = 2;
                adapter.ChangeData(bank_province_data_end);
                bank_dialog.show();
            }
        });
    }

    // 开户银行所在市
    private void initBankCity() {
        city_btn = (RelativeLayout) findViewById(R.id.city_btn);
        city_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After the first province pick this list is never reset to null; later picks only
                // replace it.
                if (bank_city_data_end == null) {
                    Toast.makeText(activity, "请先选择开户行所在省份", 1000).show();
                } else {
                    type = 3;
                    adapter.ChangeData(bank_city_data_end);
                    bank_dialog.show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 在onStart方法中启动线程
        if (NetWork.isNetworkAvailable(activity) == false) {// 联网验证
            Toast.makeText(activity, "请检查网络链接", 1000).show();
            activity.finish();
        } else {
            dialog.show();
            ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));
        }
    }

    /**
     * Decodes the message codes sent by CurrentThread: 0 request failed, 1 account already bound,
     * 2 real name only, 3 query refused, 4 bind succeeded, 5 bind failed.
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
                Toast.makeText(activity, "请检查您的网络链接", 1000).show();
            }
            // A bound account is shown read-only: picker listeners are removed, the text fields
            // lose focus, and the card fields, delete views and submit button are hidden, so
            // nothing can be resubmitted.
            if (msg.what == 1) {
                dialog.dismiss();
                JSONObject end_json = (JSONObject) msg.obj;
                try {
                    tv_id.setText(end_json.getString("bank_num"));
                    bank_name_btn.setOnClickListener(null);
                    tv_bank_name.setText(end_json.getString("bank_name"));
                    bank_user_name.setFocusable(false);
                    bank_user_name.setText(end_json.getString("real_name"));
                    province_btn.setOnClickListener(null);
                    tv_province.setText(end_json.getString("bank_province"));
                    city_btn.setOnClickListener(null);
                    tv_city.setText(end_json.getString("bank_city"));
                    bank_name_zihang.setFocusable(false);
                    bank_name_zihang.setText(end_json.getString("bank_address"));
                    bank_card_num_one.setVisibility(View.INVISIBLE);
                    bank_card_num_two.setVisibility(View.INVISIBLE);
                    delete_one.setVisibility(View.INVISIBLE);
                    delete_two.setVisibility(View.INVISIBLE);
                    delete_view_one.setVisibility(View.INVISIBLE);
                    delete_view_two.setVisibility(View.INVISIBLE);
                    right_btn.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the real name is filled in and locked; the other fields remain editable for a
            // new binding.
            if (msg.what == 2) {
                dialog.dismiss();
                JSONObject end_json = (JSONObject) msg.obj;
                try {
                    bank_user_name.setFocusable(false);
                    bank_user_name.setText(end_json.getString("real_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A query with status 0 shows the server's message and closes the screen.
            if (msg.what == 3) {
                dialog.dismiss();
                JSONObject end_json = (JSONObject) msg.obj;
                try {
                    Toast.makeText(activity, end_json.getString("message"), 1000)
                            .show();
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A successful bind shows the server's message and closes the screen.
            if (msg.what == 4) {
                dialog.dismiss();
                JSONObject end_json = (JSONObject) msg.obj;
                try {
                    Toast.makeText(activity, end_json.getString("message"), 1000)
                            .show();
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed bind keeps the screen open, so the user can correct the fields and submit
            // again.
            if (msg.what == 5) {
                dialog.dismiss();
                JSONObject end_json = (JSONObject) msg.obj;
                try {
                    Toast.makeText(activity, end_json.getString("message")
                            , 1000).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passed to ThreadPoolManager rather than started directly, so run executes on a pool thread;
     * this type field shadows the activity's picker type and selects 1 for the account query or 2
     * for the bind request.
     */
    private class CurrentThread extends Thread implements Runnable {
        private Integer type;

        public CurrentThread(Integer type) {
            this.type = type;
        }

        @Override
        public void run() {
            super.run();

            // A pool thread normally has no Looper, so the handler falls back to the main looper
            // and handleMessage runs on the UI thread where views can be touched; each run
            // replaces the shared mHandler field.
            Looper curlooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            if (curlooper == null) {
                mHandler = new CurrentHandler(mainLooper);
            } else {
                mHandler = new CurrentHandler(curlooper);
            }
            mHandler.removeMessages(0);
            Message m;
            try {
                if (type == 1) {
                    JSONObject js = new JSONObject();
                    // If Default.json has no uid, getInt throws JSONException, which the catch
                    // below only prints; no message is then sent, so the loading dialog stays up.
                    js.put("uid", Default.json.getInt("uid"));
                    BaseRequest request = new BaseRequest(Default.ip
                            + "/Apps/Mcenter/bank", js);
                    JSONObject json = request.SendPostRequest();
                    // A null reply is reported as code 0 and ends the task before status is read.
                    if (json == null) {
                        // 请求失败
                        m = mHandler.obtainMessage(0);
                        mHandler.sendMessage(m);
                        return;
                    }
                    // Query status maps 0 to code 3, 1 to code 1 and 2 to code 2; any other status
                    // sends no message.
                    if (json.getInt("status") == 0) {
                        // 没有数据
                        m = mHandler.obtainMessage(3, json);
                        mHandler.sendMessage(m); // 向Handler发送消息,更新UI
                    }
                    if (json.getInt("status") == 1) {
                        // 有数据
                        m = mHandler.obtainMessage(1, json);
                        mHandler.sendMessage(m); // 向Handler发送消息,更新UI
                    }
                    if (json.getInt("status") == 2) {
                        // 有用户真实姓名数据
                        m = mHandler.obtainMessage(2, json);
                        mHandler.sendMessage(m); // 向Handler发送消息,更新UI
                    }
                }
                if (type == 2) {
                    JSONObject js = new JSONObject();
                    js.put("uid", Default.json.getInt("uid"));
                    // Bank name, account and branch are sent as the on-screen text, but province
                    // and city are sent as the database ids kept in bank_province and bank_city.
                    js.put("bankname", tv_bank_name.getText().toString());
                    js.put("account", bank_card_num_one.getText().toString());
                    js.put("bankaddress", bank_name_zihang.getText().toString());
                    js.put("province", bank_province);
                    js.put("city", bank_city);
                    BaseRequest request = new BaseRequest(Default.ip
                            + "/Apps/Mcenter/bindbank", js);
                    JSONObject json = request.SendPostRequest();
                    if (json == null) {
                        // 请求失败
                        m = mHandler.obtainMessage(0);
                        mHandler.sendMessage(m);
                        return;
                    }
                    // Bind status 0 maps to code 5, which keeps the screen open, and 1 maps to
                    // code 4, which closes it; other values send nothing.
                    if (json.getInt("status") == 0) {
                        // 失败
                        m = mHandler.obtainMessage(5, json);
                        mHandler.sendMessage(m); // 向Handler发送消息,更新UI
                    }
                    if (json.getInt("status") == 1) {
                        // 成功
                        m = mHandler.obtainMessage(4, json);
                        mHandler.sendMessage(m); // 向Handler发送消息,更新UI
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * View holder stored in each row's tag, so a recycled row does not need findViewById again.
     */
    private class ListItemView {
        TextView item_bank;
    }

    private class BankListAdapter extends BaseAdapter {
        private LayoutInflater bListContainer;
        private ArrayList<String> data;

        public BankListAdapter(ArrayList<String> bank_data) {
            bListContainer = LayoutInflater.from(activity);
            data = bank_data;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so the adapter shows the activity's
         * current list object.
         */
        public void ChangeData(ArrayList<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int arg0) {
            // The item listener works from the position alone and never calls getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // 复用视图的控件集
            ListItemView listItemView = null;
            // A null convertView means a fresh row is inflated and tagged; otherwise the recycled
            // row's holder is reused and only its text is reset.
            if (arg1 == null) {
                listItemView = new ListItemView();
                // 获取item_bank_name布局文件的视图及控件
                arg1 = bListContainer.inflate(R.layout.item_bank_name, null);
                listItemView.item_bank = (TextView) arg1
                        .findViewById(R.id.item_bank);
                // 设置控件集到convertView
                arg1.setTag(listItemView);
            } else {
                listItemView = (ListItemView) arg1.getTag();
            }
            // 设置文字
            listItemView.item_bank.setText(data.get(arg0));
            return arg1;
        }
    }
}

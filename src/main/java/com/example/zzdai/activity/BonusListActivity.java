/*
 * Shows a list of bonus records loaded from the server's promotionlog endpoint, with pull-down and
 * pull-up paging. onStart queues a first load, and the pull callbacks queue requests anchored on
 * the largest or smallest id already loaded. Each request runs on the thread pool as a
 * CurrentThread, which posts a result code to a CurrentHandler. The handler dismisses the shared
 * loading dialog, ends the pull, and either replaces or appends to end_data, which the adapter
 * reads directly on every call. When the first load returns no list, a tip is shown; tapping it
 * closes the screen and opens a share sheet carrying an invite link and its QR code.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.BitmapUtil;
import com.example.zzdai.utils.ClientConvertJson;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖金记录
 *
 * @ClassName: BonusListActivity
 */
public class BonusListActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private TextView tv_title;
    private Activity context;
    /**
     * Loading dialog created once in onStart; every request path shows it and every handler branch
     * dismisses it.
     */
    private Dialog dialog;
    /**
     * Replaced by each CurrentThread run; handleMessage runs on the looper this handler was built
     * with.
     */
    private CurrentHandler mHandler;
    private PullToRefreshView mPullToRefreshView;
    private CurrentAdapter adapter;
    /**
     * Rows shown by the list; null until the first successful load, replaced by that load and
     * appended to by later pulls.
     */
    private ArrayList<JSONObject> end_data;
    private TextView null_tips;
    /**
     * Path of the last saved QR image, written by saveMyBitmap and read by my_share.
     */
    private String end_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and view ids named for recharge history are used for this screen as well.
        setContentView(R.layout.activity_recharge_history);

        SysApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        this.context = this;
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("奖金记录");

        LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });

        ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
        // The argument is ignored; the adapter reads end_data itself, so calling
        // notifyDataSetChanged after end_data changes is enough.
        adapter = new CurrentAdapter(null);
        current_listview.setAdapter(adapter);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.recharge_pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One loading dialog for the screen: a pull after an offline start uses it, and a new start
        // does not leave a shown one behind.
        if (dialog == null) {
            dialog = RtxProgressDialog.createLoadingDialog(this);
        }
        // 检查网络连接
        if (!NetWork.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络链接", 1000).show();
        } else {
            dialog.show();
            // Type 1 is the first load; every onStart sends it again, and the handler then
            // replaces end_data rather than appending.
            ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1, null));
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The dialog is non-null here because onStart has already run; the offline and empty
        // branches dismiss it again at once.
        dialog.show();
        // 检查网络连接
        if (!NetWork.isNetworkAvailable(this)) {
            dialog.dismiss();
            mPullToRefreshView.onHeaderRefreshComplete();
            Toast.makeText(this, "请检查网络链接", 1000).show();
        } else if (end_data == null || end_data.isEmpty()) {
            dialog.dismiss();
            mPullToRefreshView.onHeaderRefreshComplete();
            Toast.makeText(this, "没有新数据", 1000).show();
        } else {
            ClientConvertJson js = new ClientConvertJson();
            // 获取最大ID
            JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);

            ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2, json));
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        dialog.show();
        // 检查网络连接
        if (!NetWork.isNetworkAvailable(this)) {
            dialog.dismiss();
            mPullToRefreshView.onFooterRefreshComplete();
            Toast.makeText(this, "请检查网络链接", 1000).show();
        } else if (end_data == null || end_data.isEmpty()) {
            dialog.dismiss();
            mPullToRefreshView.onFooterRefreshComplete();
            Toast.makeText(this, "没有更多数据", 1000).show();
        } else {
            ClientConvertJson js = new ClientConvertJson();
            // 获取最小的ID
            JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);

            // Type 3 reports back as code 4 on success or 5 on failure; these codes end the footer
            // pull.
            ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(3, json));
        }
    }

    private int getMaxId() {
        // Collects every readable id, then keeps the largest. For ids 12, 15, 9: max starts at 12,
        // becomes 15, and 9 leaves it unchanged.
        ArrayList<Integer> array = new ArrayList<Integer>();
        for (int i = 0; i < end_data.size(); i++) {
            try {
                int num = end_data.get(i).getInt("id");
                // A row that lacks "id" is skipped.
                array.add(num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The callers only come here with rows loaded; if none of them had a readable "id", array
        // is empty and get(0) throws.
        int max = array.get(0);// 假设第一个值是max
        for (int i : array) {
            // Equal values take the else branch, which reassigns the same number, so ties do not
            // change the result.
            if (max > i) {
                // 略
            } else {
                max = i;// 重新赋值是 最大值
            }
        }

        return max;
    }

    private int getMinId() {
        ArrayList<Integer> array = new ArrayList<Integer>();
        for (int i = 0; i < end_data.size(); i++) {
            try {
                int num = end_data.get(i).getInt("id");
                array.add(num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same scan as getMaxId with the comparison reversed; for ids 12, 15, 9 the result is 9.
        int min = array.get(0);// 假设第一个值是min
        for (int i : array) {
            if (min < i) {
                // 略
            } else {
                min = i;// 重新赋值是最小值
            }
        }

        return min;
    }

    public void my_share() {
        ShareSDK.initSDK(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(Default.ip);
        String uid = null;
        try {
            // If Default.json has no uid, uid stays null and string concatenation writes "null"
            // into the invite link.
            uid = String.valueOf(Default.json.getInt("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 生成邀请注册链接的二维码图片
        Bitmap bt = BitmapUtil.create2DCoderBitmap(Default.ip + "/member/common/register?invite=" + uid, 280, 280);
        // Must run before setImagePath, because saveMyBitmap is what sets end_path.
        saveMyBitmap("share", bt);
        oks.setText("Duang~用" + getResources().getString(R.string.app_name)
                + "手机App,睡觉都赚钱！快扫我点我！^_^"
                + Default.ip + "/member/common/register?invite=" + uid);
        oks.setImagePath(end_path);
        oks.setUrl("http://sharesdk.cn");
        oks.setComment("非常不错的p2p平台！");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(Default.ip);
        // Shown with the application context.
        oks.show(getApplicationContext());
    }

    public void saveMyBitmap(String bitName, Bitmap mBitmap) {
        // The name alone fixes the path, so each share overwrites the same file. end_path is set
        // before any write, so it holds this path even when the file cannot be opened.
        end_path = "/sdcard/" + bitName + ".png";
        File f = new File(end_path);
        try {
            // A failure here is ignored; the FileOutputStream below creates the file itself when
            // it can.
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
        // PNG is lossless, so the quality value 100 has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            // Flush and close are in separate try blocks, so a failed flush still leads to a close
            // attempt.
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

    //////////////////////////////////////////Adapter/////////////////////////////////////////////
    private class CurrentAdapter extends BaseAdapter {

        private LayoutInflater sListContainer;

        public CurrentAdapter(ArrayList<JSONObject> data) {
            sListContainer = LayoutInflater.from(BonusListActivity.this.context);
        }

        @Override
        public int getCount() {
            // Zero rows before the first load, because end_data is still null.
            return (end_data == null) ? 0 : end_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;

            // A recycled row keeps its ListItemView in the view tag, so findViewById runs only
            // when a row is inflated.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = sListContainer.inflate(R.layout.item_jjjl, null);
                listItemView.recharge_time = (TextView) convertView
                        .findViewById(R.id.jjjl_time);
                listItemView.recharge_status = (TextView) convertView
                        .findViewById(R.id.jjjl_status);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            // A missing "addtime" or "info" key makes getString throw and ends the try at that
            // call; the exception is only logged.
            if (end_data != null) {
                try {
                    // Empty values are set explicitly to "" so that a recycled row does not keep
                    // the previous row's text.
                    if (RegularUtils.isEmpty(end_data
                            .get(position).getString("addtime"))) {
                        listItemView.recharge_time.setText("");
                    } else {
                        listItemView.recharge_time.setText(end_data
                                .get(position).getString("addtime"));
                    }

                    if (RegularUtils.isEmpty(end_data
                            .get(position).getString("info"))) {

                        listItemView.recharge_status.setText("");
                    } else {
                        listItemView.recharge_status.setText(
                                end_data
                                        .get(position).getString(
                                        "info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    /**
     * Holds one row's TextViews between getView calls through the view tag.
     */
    private class ListItemView { // 自定义控件集合
        TextView recharge_time;
        TextView recharge_status;
        TextView recharge_money;
    }

    //////////////////////////////////////////Handler/////////////////////////////////////////////
    private class CurrentHandler extends Handler {

        public CurrentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes come in pairs: 1 and 0 are success and failure of the first load, 2 and 3 of a
            // header pull, 4 and 5 of a footer pull.
            if (msg.what == 0) {
                dialog.dismiss();
                Toast.makeText(context, "请检查网络连接", 1000).show();
            }
            if (msg.what == 1) {
                dialog.dismiss();
                JSONObject json = (JSONObject) msg.obj;

                // 判断是否为空
                if (JsonHandleException.getArrayfromjson(json, "list") == null) {
                    // Looked up only when it is needed; the tip stays visible once shown.
                    null_tips = (TextView) findViewById(R.id.null_tips);
                    null_tips.setVisibility(View.VISIBLE);
                    null_tips.setText(R.string.my_bonus_null);
                    null_tips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.finish();
                            my_share();
                        }
                    });
                } else {
                    // 不为空
                    try {
                        JSONArray json_array = json.getJSONArray("list");
                        // A fresh list, so a repeated onStart replaces the rows instead of
                        // duplicating them.
                        end_data = new ArrayList<JSONObject>();
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject js = json_array.getJSONObject(i);
                            end_data.add(js);
                        }
                        // Inside the try: if a parse error occurs partway, end_data keeps the rows
                        // read so far, but the list is not told to refresh.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (msg.what == 2) {
                dialog.dismiss();
                // Ends the header pull on success; code 3 ends it on failure.
                mPullToRefreshView.onHeaderRefreshComplete();
                JSONObject json = (JSONObject) msg.obj;

                // 判断是否为空
                if (JsonHandleException.getArrayfromjson(json, "list") == null) {
                    Toast.makeText(context, "没有新数据", 1000).show();
                } else {
                    // 不为空
                    try {
                        JSONArray json_array = json.getJSONArray("list");
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject js = json_array.getJSONObject(i);
                            // end_data is non-null here because header pulls only send a request
                            // once rows are loaded. New rows are appended at the end, whichever
                            // pull fetched them.
                            end_data.add(js);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so rows added before a parse error are still shown.
                    adapter.notifyDataSetChanged();
                }
            }
            if (msg.what == 3) {
                dialog.dismiss();
                mPullToRefreshView.onHeaderRefreshComplete();
                Toast.makeText(context, "请检查网络连接", 1000).show();
            }
            if (msg.what == 4) {
                dialog.dismiss();
                mPullToRefreshView.onFooterRefreshComplete();
                JSONObject json = (JSONObject) msg.obj;

                // 判断是否为空
                if (JsonHandleException.getArrayfromjson(json, "list") == null) {
                    Toast.makeText(context, "没有更多数据", 1000).show();
                } else {
                    // 不为空
                    try {
                        JSONArray json_array = json.getJSONArray("list");
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject js = json_array.getJSONObject(i);
                            // Same append as code 2; only the pull that is ended and the
                            // empty-result message differ.
                            end_data.add(js);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            if (msg.what == 5) {
                dialog.dismiss();
                mPullToRefreshView.onFooterRefreshComplete();
                Toast.makeText(context, "请检查网络连接", 1000).show();
            }
        }
    }

    //////////////////////////////////////////Thread/////////////////////////////////////////////
    private class CurrentThread extends Thread implements Runnable {

        /**
         * Selects which request to send and which pair of result codes to post: 1 gives 1/0, 2
         * gives 2/3, 3 gives 4/5.
         */
        private Integer type;

        /**
         * Request body for types 2 and 3; type 1 builds its own body.
         */
        private JSONObject js;

        public CurrentThread(Integer type, JSONObject json) {
            this.type = type;
            this.js = json;
        }

        @Override
        public void run() {
            super.run();
            Looper curlooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // The handler is bound to this thread's looper if it has one, otherwise to the main
            // looper; handleMessage runs on that looper's thread.
            if (curlooper == null) {
                mHandler = new CurrentHandler(mainLooper);
            } else {
                mHandler = new CurrentHandler(curlooper);
            }
            mHandler.removeMessages(0); // 移除 what 为 0 的消息

            if (type == 1) { // 加载数据
                JSONObject jso = new JSONObject();
                try {
                    // If Default.json has no uid, getInt throws before any field is put, and the
                    // request is sent with an empty body.
                    jso.put("uid", Default.json.getInt("uid"));
                    jso.put("type", "0");
                    jso.put("num", "100");
                    jso.put("id", "10000");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/promotionlog", jso);
                // A null result is taken as failure and reported as code 0; any non-null object
                // goes to the handler as code 1.
                JSONObject json = request.SendPostRequest();
                if (json == null) {
                    Message m = mHandler.obtainMessage(0);
                    mHandler.sendMessage(m);
                } else {
                    Message m = mHandler.obtainMessage(1, json);
                    mHandler.sendMessage(m);
                }
            }

            if (type == 2) {
                // Same endpoint as the first load, but the body comes from onHeaderRefresh.
                BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/promotionlog", js);
                JSONObject json = request.SendPostRequest();
                if (json == null) {
                    Message m = mHandler.obtainMessage(3);
                    mHandler.sendMessage(m);
                } else {
                    Message m = mHandler.obtainMessage(2, json);
                    mHandler.sendMessage(m);
                }
            }

            if (type == 3) {
                // Footer variant: the body built in onFooterRefresh is anchored on the smallest
                // loaded id.
                BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/promotionlog", js);
                JSONObject json = request.SendPostRequest();
                if (json == null) {
                    Message m = mHandler.obtainMessage(5);
                    mHandler.sendMessage(m);
                } else {
                    Message m = mHandler.obtainMessage(4, json);
                    mHandler.sendMessage(m);
                }
            }

        }

    }
}

/*
 * Keeps one process-wide static list of activities that callers add and remove by hand, so that
 * closeAllActivity can finish every activity still in it.
 */
package com.example.zzdai.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    public static List<Activity> OneActivityList = new ArrayList<Activity>();

    /**
     * 添加activity到列表
     * @param activity
     */
    public static void addCurrentActivity(Activity activity){
        OneActivityList.add(activity);
    }
    /**
     * 从列表中移除activity
     * @param activity
     */
    public static void delCurrentActivity(Activity activity){
        OneActivityList.remove(activity);
    }
    /**
     * 结束列表中所有的activity
     */
    public static void closeAllActivity(){
        // finish() is only requested here and entries stay in the list until delCurrentActivity
        // removes them; null entries are skipped.
        for(int i = 0;i < OneActivityList.size(); ++i){
            if(OneActivityList.get(i) != null){
                OneActivityList.get(i).finish();
            }
        }
    }
}

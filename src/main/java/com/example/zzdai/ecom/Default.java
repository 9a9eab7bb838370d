package com.example.zzdai.ecom;

import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONObject;

/**
 * 全局设置与共享数据
 */
public class Default {
	/** 服务器地址（本机的服务端） */
	public static String ip = "http://127.0.0.1:8090";
	/** 当前登录会员，未登录时为 null */
	public static JSONObject json;
	/** 当前标列表，列表点击时读取 */
	public static List<JSONObject> data;
	/** 首页每次显示时是否刷新广播 */
	public static boolean isShow = true;
	/** 详情页倒计时是否在运行 */
	public static boolean isTime = false;
	/** 当前会员头像 */
	public static Bitmap image_icon;

	/** RtxThread 的请求类型：列表（GET） */
	public static final Integer type_company_dart = 1;
	public static final Integer type_zhizhilicai_dart = 2;
	public static final Integer type_common_dart = 6;
	/** RtxThread 的请求类型（POST）：下拉刷新取更新的标（bottom），上拉加载取更早的标（top） */
	public static final Integer pull_to_refresh_bottom = 3;
	public static final Integer pull_to_refresh_top = 4;
}

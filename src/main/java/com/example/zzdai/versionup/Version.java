package com.example.zzdai.versionup;

/** 应用版本信息 */
public class Version {

	/** 本地版本号 */
	public static int localVersion = 0;

	/** 服务器版本号 */
	public static int serverVersion = 0;

	/** 下载路径(目录) */
	public static String downloadDir = "app/download/";

}

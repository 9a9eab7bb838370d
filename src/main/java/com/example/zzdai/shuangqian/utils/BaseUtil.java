package com.example.zzdai.shuangqian.utils;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.RSAUtil;

import java.util.Map;

/**
 * 托管接口参数的签名
 */
public class BaseUtil {

	/** 按参数顺序连接各值，以 RSA 私钥签名 */
	public static String getSignString(Map<String, String> params) {
		StringBuilder values = new StringBuilder();
		for (String value : params.values()) {
			values.append(value == null ? "" : value);
		}
		return RSAUtil.getInstance().signData(values.toString(), Conts.getMddPrivateKey());
	}
}

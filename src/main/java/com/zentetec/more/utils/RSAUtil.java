/*
 * Signs strings with SHA1withRSA and encrypts them with RSA PKCS#1 padding. Each call decodes its
 * Base64 key into a new key object and returns Base64 output without line breaks. Both methods
 * catch every exception, not only key parsing, and return an empty string.
 */
package com.zentetec.more.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 签名与加密，密钥为 Base64 编码（私钥 PKCS#8，公钥 X.509）。密钥无法解析时返回空字符串。
 */
public class RSAUtil {
	private static RSAUtil instance;

	public static synchronized RSAUtil getInstance() {
		if (instance == null) {
			instance = new RSAUtil();
		}
		return instance;
	}

	public String signData(String data, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes("utf-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public String encryptData(String data, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11. For a
			// 2048-bit key that is 245 UTF-8 bytes; longer data throws, and the caller gets the
			// empty string.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}

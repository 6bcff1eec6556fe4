package com.selsanor.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具<br>
 * 方案：AES/ECB/PKCS5Padding；密钥为key的UTF-8字节，不足16字节补0、超过16字节截断；
 * 结果为Base64（NO_WRAP）。服务端解密：Base64解码后用同样的16字节密钥AES/ECB/PKCS5Padding解密。
 */
public class AESUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密
	 * 
	 * @param key 密钥
	 * @param text 明文
	 * @return Base64密文，出错时返回null
	 */
	public static String AES_Encrypt(String key, String text) {
		try {
			byte[] keyBytes = new byte[16];
			byte[] given = key.getBytes(UTF8);
			System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, 16));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Builds a DES key from a string and turns strings into Base64 ciphertext and back through UTF-8.
 * Both directions must use a key from getKey built from the same string. Every checked failure,
 * such as bad Base64 or a padding error from the wrong key, is rethrown as RuntimeException.
 */
package com.draberia.msurvey.util;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 车型库字段的 DES 加解密。ECB 模式，同一明文总得到同一密文，可用作查询参数；密文为 Base64 文本。
 */
public class DESHelper {

	private static final String CIPHER = "DES/ECB/PKCS5Padding";

	/** 取密钥串 UTF-8 字节的前 8 字节（不足补 0） */
	public static Key getKey(String key) {
		try {
			// Only the first 8 bytes count, so two key strings that share their first 8 UTF-8
			// bytes give the same key.
			return SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String desEncrypt(String str, Key key) {
		try {
			// A new Cipher is created on each call, so calls share no cipher state.
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeBytes(c.doFinal(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String desDecrypt(String str, Key key) {
		try {
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.decode(str)), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

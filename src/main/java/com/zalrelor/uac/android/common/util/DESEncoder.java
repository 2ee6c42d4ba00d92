package com.zalrelor.uac.android.common.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts stored values with DES under a key derived from the given text, as Base64.
 */
public class DESEncoder {
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
		return c;
	}

	/** The encrypted value, or null when value is null or encryption fails. */
	public static String encB64(String value, String key) {
		if (value == null) {
			return null;
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** The decrypted value, or null when it cannot be decrypted with this key. */
	public static String decB64(String value, String key) {
		if (value == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}

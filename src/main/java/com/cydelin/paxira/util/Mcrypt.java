/*
 * Handles server payloads. decryptData parses a JSON envelope with Gson, accepts it only when its
 * hash matches a SHA-1 built from the data and a fixed key, and then parses the data field into
 * the requested class. The encrypt, decrypt and hex methods only convert between String and bytes
 * in the default charset, and encryptData returns its argument unchanged.
 */
package com.cydelin.paxira.util;

import android.util.Log;

import com.google.gson.Gson;
import com.cydelin.paxira.bean.SimpleRestResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.message.BasicNameValuePair;

public class Mcrypt {
	private static Mcrypt mInstance = null;

	public static synchronized Mcrypt getInstance() {
		if (mInstance == null) {
			mInstance = new Mcrypt();
		}
		return mInstance;
	}

	private Mcrypt() {

	}

	public byte[] encrypt(String text) {
		return text.getBytes();
	}

	public byte[] decrypt(String code) {
		return code.getBytes();
	}

	public static String bytesToHex(byte[] data) {
		return new String(data);
	}

	public static byte[] hexToBytes(String str) {
		return str.getBytes();
	}

	public static BasicNameValuePair[] encryptData(BasicNameValuePair[] data) {
		
		return data;

	}

	public static <T extends Object> T decryptData(String responseData,
			Class<T> c) {
		
		T object = null;

		Gson gson = new Gson();
		try {

			SimpleRestResponse response = gson.fromJson(responseData,
					SimpleRestResponse.class);

			String key = "HASH_KEY_PLACEHOLDER";
			// Takes the hex SHA-1 of the concatenated hex SHA-1s of the data and of the key, and
			// compares it case-sensitively with response.hash.
			String combinedKey = sha1(sha1(response.data) + sha1(key));

			if (combinedKey.equals(response.hash)) {
				// decrypt only takes the bytes of data, so the Gson parse below sees the data as
				// it was sent, trimmed.
				String temp = new String(Mcrypt.getInstance().decrypt(
						response.data)).trim();
				object = gson.fromJson(temp, c);
			}

		} catch (Exception e) {
			// Any failure, such as a malformed envelope, is logged under "cycle" and leaves the
			// result null; a hash mismatch also returns null.
			if (e != null && e.getLocalizedMessage() != null) {
				Log.d("cycle", e.getLocalizedMessage());
			} else {
				Log.wtf("cycle", "wtf:1");
			}
		}
		return object;
	}

	private static String sha1(String data) {
		String sha1 = "";
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("SHA1");
			byte[] result = mDigest.digest(data.getBytes());

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
				// 0x0a becomes "10a" and then "0a".
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16)
						.substring(1));
			}

			sha1 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sha1;
	}
}

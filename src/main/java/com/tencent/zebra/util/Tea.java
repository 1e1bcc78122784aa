package com.tencent.zebra.util;

public class Tea {
	
	static {
		// Loads the native library on first use of the class. If the library is missing, that
		// first use fails.
		System.loadLibrary("tea");
	}

	/** 加密key */
	public static String key = "YOUR_TEA_KEY";
	
	/**
	 * 描述：采用tea加密
	 * @param input 待加密的数据
	 * @param input_length 数据长度
	 * @param key 密钥
	 * @return 加密后的数据
	 */
	public static native byte[] encryptUsingTea(byte[] input, int input_length, byte[] key);   

	/**
	 * 描述：采用tea解密
	 * @param input 待解密的数据
	 * @param input_length 数据长度
	 * @param key 密钥
	 * @return 解密后的数据
	 */
	public static native byte[] decryptUsingTea(byte[] input, int input_length,
			byte[] key);
	
}

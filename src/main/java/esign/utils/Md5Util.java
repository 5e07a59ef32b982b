/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex.
 */
package esign.utils;

import esign.utils.security.model.DigestTypeModel;
import esign.utils.security.provider.DigestProivder;

import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * MD5摘要
 */
public final class Md5Util {

	private Md5Util() {
	}

	/**
	 * @return UTF-8 字节的MD5摘要，小写十六进制
	 */
	public static String md5(String text) {
		byte[] digest = DigestProivder.from(DigestTypeModel.MD5).provider().digest(text.getBytes(Charset.forName("UTF-8")));
		// Signum 1 keeps the number positive, and %032x pads with leading zeros, so a digest
		// starting below 0x10 still gives 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}
}

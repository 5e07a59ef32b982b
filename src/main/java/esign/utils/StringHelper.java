/*
 * Null-tolerant emptiness checks. isEmpty counts only null and the empty string as empty; isBlank
 * also counts strings made only of whitespace.
 */
package esign.utils;

/**
 * 字符串判断工具
 */
public final class StringHelper {

	private StringHelper() {
	}

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * null 或只含空白字符为空
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}

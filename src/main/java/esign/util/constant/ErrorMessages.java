/*
 * Maps numeric error codes to user-facing messages through a static table that is filled once at
 * class load. getMessage returns null for any code not in the table.
 */
package esign.util.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码对应的提示信息
 */
public final class ErrorMessages {

	private static final Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		messages.put(3025, "异步通知地址校验请求失败");
		messages.put(3029, "未配置异步通知地址校验服务");
	}

	private ErrorMessages() {
	}

	/**
	 * @return 错误码的提示信息，未知错误码为null
	 */
	public static String getMessage(int code) {
		return messages.get(code);
	}
}

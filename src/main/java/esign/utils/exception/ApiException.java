/*
 * Checked exception that only wraps a cause; its message is the cause's toString.
 */
package esign.utils.exception;

/**
 * 接口调用失败
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(Throwable cause) {
		super(cause);
	}
}

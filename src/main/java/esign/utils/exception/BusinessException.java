/*
 * Checked exception that carries an error code, a message template and format arguments, with
 * withCode and withMessage as chaining setters. getMessage formats the template on every call. A
 * template with %s but no arguments comes back unformatted; template "missing:%s" with argument
 * a.pdf gives "missing:a.pdf".
 */
package esign.utils.exception;

/**
 * 业务异常：错误码及消息模板，消息按参数格式化
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 unless withCode is called.
	 */
	private int code;

	private String message;

	private Object[] args;

	public BusinessException() {
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(Object... args) {
		this.args = args;
	}

	public BusinessException(Throwable cause, Object... args) {
		super(cause);
		this.args = args;
	}

	public BusinessException withCode(int code) {
		this.code = code;
		return this;
	}

	public BusinessException withMessage(String message) {
		this.message = message;
		return this;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 有参数时返回按参数格式化的模板，否则返回模板本身
	 */
	@Override
	public String getMessage() {
		// A null template returns null even when arguments are present.
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		return String.format(message, args);
	}
}

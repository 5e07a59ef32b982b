/*
 * Immutable name and value of one form field, which HttpUtil.postFormJson reads to build the
 * request body.
 */
package esign.utils.http;

/**
 * 表单参数
 */
public class HttpParam {

	private final String name;

	private final String value;

	public HttpParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Immutable description of one multipart file part: the field name, whether the value is a file
 * path or raw bytes, and the value as an untyped Object that consumers cast according to the type.
 */
package esign.utils.http;

/**
 * multipart请求中的文件部分
 */
public class FormPart {

	/**
	 * FILE: value为文件路径(String)；FILE_STREAM: value为文件内容(byte[])
	 */
	public enum Type {
		FILE,
		FILE_STREAM
	}

	private final String name;

	private final Type type;

	private final Object value;

	public FormPart(String name, Type type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}

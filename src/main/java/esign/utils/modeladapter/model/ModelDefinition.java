/*
 * One endpoint: a fixed path and method, plus a mutable url that stays null until an initializer
 * resolves it and may be rewritten on each later sync. Requests read the url through this shared
 * instance, so they see the newest one.
 */
package esign.utils.modeladapter.model;

import esign.utils.httpclient.Method;

/**
 * 调用方对接的平台接口：路径及请求方法，地址由OpenApiInitializer设置
 */
public class ModelDefinition {

	private final String path;

	private final Method method;

	private String url;

	public ModelDefinition(String path, Method method) {
		this.path = path;
		this.method = method;
	}

	public String getPath() {
		return path;
	}

	public Method getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

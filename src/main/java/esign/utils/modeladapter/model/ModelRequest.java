/*
 * Collects one call's data against a ModelDefinition: a JSON body, URL parameters in insertion
 * order, and attached file parts. Url and method are read through the definition at call time, so
 * a url resolved after the request was built is still used.
 */
package esign.utils.modeladapter.model;

import com.google.gson.JsonObject;

import esign.utils.StringHelper;
import esign.utils.http.FormPart;
import esign.utils.httpclient.Method;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次接口请求：json请求体、URL参数及附件
 */
public class ModelRequest {

	private final ModelDefinition definition;

	private final JsonObject json = new JsonObject();

	/**
	 * LinkedHashMap keeps insertion order, which UrlBuilder reproduces in the query. Putting an
	 * existing key replaces its value in place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	private final List<FormPart> extendParts = new ArrayList<FormPart>();

	public ModelRequest(ModelDefinition definition) {
		this.definition = definition;
	}

	public String getUrl() {
		return definition.getUrl();
	}

	public Method getMethod() {
		return definition.getMethod();
	}

	/**
	 * @return 请求体，由调用方填写
	 */
	public JsonObject getJson() {
		return json;
	}

	/**
	 * 添加URL参数，值为空时不添加
	 */
	public void addParamOptional(String key, String value) {
		// Null and the empty string are skipped, but a blank value such as a single space is kept.
		if (!StringHelper.isEmpty(value)) {
			params.put(key, value);
		}
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/**
	 * Returns the live map, so callers can add or remove entries directly and bypass the empty
	 * check.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * @return 附件列表，不为null
	 */
	public List<FormPart> getExtends() {
		return extendParts;
	}
}

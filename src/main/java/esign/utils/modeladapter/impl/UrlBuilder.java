/*
 * Appends a request's URL parameters to a base address as an encoded query string, in the order
 * they were added.
 */
package esign.utils.modeladapter.impl;

import esign.utils.exception.BusinessException;
import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.modeladapter.model.ModelRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 将请求参数以URL编码拼接在地址上
 */
public class UrlBuilder {

	private final String url;

	private final ModelRequest model;

	public UrlBuilder(String url, ModelRequest model) {
		this.url = url;
		this.model = model;
	}

	public String build() throws BusinessException {
		StringBuilder result = new StringBuilder(url);
		// A base that already has a query continues it with &: base a?x=1 plus docId 1001 gives
		// a?x=1&docId=1001.
		char separator = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> param : model.getParams().entrySet()) {
				// URLEncoder uses form encoding, so a space becomes + rather than %20.
				result.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw ErrorsDiscriptor.InternalService.e(e);
		}
		return result.toString();
	}
}

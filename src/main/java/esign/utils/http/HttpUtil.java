/*
 * Posts url-encoded forms through HttpClientUtil and wraps the response text in an Answer that
 * parses it as JSON on demand. Parameters are copied into a Gson object and the retry count is
 * chosen from the flag. A BusinessException from the client is rethrown as ApiException.
 */
package esign.utils.http;

import com.google.gson.JsonObject;

import esign.utils.exception.ApiException;
import esign.utils.exception.BusinessException;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.Method;

import net.sf.json.JSONObject;

/**
 * 表单请求工具
 */
public final class HttpUtil {

	/**
	 * 网络错误时的重试次数
	 */
	private static final int RETRY = 3;

	private HttpUtil() {
	}

	/**
	 * POST url-encoded表单
	 * @param url 请求地址
	 * @param params 表单参数
	 * @param retry 为true时网络错误最多重试3次，否则不重试
	 * @return 应答
	 * @throws ApiException 请求失败
	 */
	public static Answer postFormJson(String url, HttpParam[] params, boolean retry) throws ApiException {
		JsonObject form = new JsonObject();
		// With duplicate names, a later parameter replaces an earlier one in the JsonObject, so
		// only the last value is sent.
		for (HttpParam param : params) {
			form.addProperty(param.getName(), param.getValue());
		}
		try {
			// retry true gives 3 tries of retry on network errors; false gives 0.
			return new Answer(HttpClientUtil.requestFormText(Method.Post, url, form, new HttpConfig().setRetry(retry ? RETRY : 0)));
		} catch (BusinessException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * 应答文本
	 */
	public static class Answer {

		private final String text;

		Answer(String text) {
			this.text = text;
		}

		/**
		 * Parses the stored text again on every call.
		 */
		public JSONObject toJson() {
			return JSONObject.fromObject(text);
		}
	}
}

/*
 * Signs request parameters with HMAC-SHA256 under the project secret and renders them as an HTML
 * form. sign copies the caller's parameters, adds the project id from ProjectConfig, signs the
 * whole set and writes each field as a hidden input. signature builds the sorted k=v text and the
 * MAC. ProjectConfig must be set before sign is called.
 */
package esign.utils;

import static org.apache.commons.lang.StringEscapeUtils.escapeHtml;

import esign.utils.modeladapter.impl.ProjectConfig;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名
 */
public final class SignUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private SignUtil() {
	}

	/**
	 * 生成带项目签名的提交表单
	 * @param params 表单参数
	 * @param url 表单提交地址
	 * @param method 表单提交方式
	 * @param button 提交按钮文字
	 * @return html表单，含projectId及signature
	 */
	public static String sign(Map<String, String> params, String url, String method, String button) {
		// A TreeMap copy leaves the caller's map untouched and orders the hidden inputs by name.
		Map<String, String> fields = new TreeMap<String, String>(params);
		fields.put("projectId", ProjectConfig.getProjId());
		// projectId is added before signing, so the signature covers it; signature() skips the
		// signature entry itself.
		fields.put("signature", signature(fields, ProjectConfig.getProjSecret()));
		// Every attribute value is HTML-escaped, so quotes or angle brackets in parameters cannot
		// break the markup.
		StringBuilder html = new StringBuilder("<form action=\"").append(escapeHtml(url))
				.append("\" method=\"").append(escapeHtml(method)).append("\">\n");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			html.append("<input type=\"hidden\" name=\"").append(escapeHtml(field.getKey()))
					.append("\" value=\"").append(escapeHtml(field.getValue())).append("\"/>\n");
		}
		return html.append("<input type=\"submit\" value=\"").append(escapeHtml(button)).append("\"/>\n</form>").toString();
	}

	/**
	 * HMAC-SHA256签名：参数(不含signature)按名称排序拼成 k1=v1&amp;k2=v2
	 * @param params 参数
	 * @param secret 项目密钥
	 * @return 小写十六进制签名
	 */
	public static String signature(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		// Sorting by key gives a fixed text: {b=2, a=1, signature=x} becomes a=1&b=2.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if ("signature".equals(param.getKey())) {
				continue;
			}
			// A null value is appended as the text null.
			text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
			// The MAC is 32 bytes; %064x left-pads its hex form to exactly 64 digits.
			return String.format("%064x", new BigInteger(1, mac.doFinal(text.toString().getBytes(UTF8))));
		} catch (GeneralSecurityException e) {
			// Java platforms are required to support HmacSHA256, so this path signals an unusual
			// runtime and is surfaced as unchecked.
			throw new IllegalStateException(e);
		}
	}
}

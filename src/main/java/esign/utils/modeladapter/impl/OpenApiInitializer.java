/*
 * Asks the apis service for the base address of the open API and writes that base plus each
 * model's path into the model definition. The request is a form holding projectId and an HMAC
 * signature over that one field. The answer is read for errCode, and on 0 for url.
 */
package esign.utils.modeladapter.impl;

import com.google.gson.JsonObject;

import esign.utils.SignUtil;
import esign.utils.exception.BusinessException;
import esign.utils.exception.ErrorsDiscriptor;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.model.ModelDefinition;

import java.util.Collections;

/**
 * 从apis服务获取开放接口地址，设置各模块的请求地址
 */
public class OpenApiInitializer {

	private final ModelDefinition[] models;

	public OpenApiInitializer(ModelDefinition[] models) {
		this.models = models;
	}

	/**
	 * @param projId 项目id
	 * @param projSecret 项目签名密钥
	 * @param apisUrl apis服务地址
	 * @throws BusinessException 请求失败或服务返回非0错误码
	 */
	public void init(String projId, String projSecret, String apisUrl) throws BusinessException {
		JsonObject form = new JsonObject();
		form.addProperty("projectId", projId);
		// The signed text is only projectId=<id>, keyed by the project secret.
		form.addProperty("signature", SignUtil.signature(Collections.singletonMap("projectId", projId), projSecret));
		JsonObject answer = HttpClientUtil.requestForm(Method.Post, apisUrl + "/openapi/url", form);
		int errCode = answer.get("errCode").getAsInt();
		if (errCode != 0) {
			// A non-zero code raises before any model is touched, so urls from an earlier
			// successful run stay as they were.
			throw ErrorsDiscriptor.ExternalServiceTaken.e(errCode, answer.get("msg").getAsString());
		}
		String base = answer.get("url").getAsString();
		for (ModelDefinition model : models) {
			// The path is appended as is, so base B/open and path /doc/sign give B/open/doc/sign;
			// a path without a leading slash runs straight into the base.
			model.setUrl(base + model.getPath());
		}
	}
}

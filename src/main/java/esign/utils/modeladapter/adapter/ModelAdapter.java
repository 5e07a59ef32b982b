/*
 * Gives callers one shared entry point to the remote signing service. initialize stores the
 * project settings in ProjectConfig, validates the callback address, runs OpenApiInitializer and
 * starts a daemon timer for ModelSyncTask. Tokens saved per account are later read by the
 * addAuthParams overloads, which add the token, an md5 of the default equip id plus the token, and
 * an equip id to each outgoing request. The request methods differ in how those parameters travel
 * (JSON body, URL parameters, form fields or multipart), and all of them send through
 * HttpClientUtil with the configured or a default HttpConfig.
 */
package esign.utils.modeladapter.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esign.utils.ConfigReader;
import esign.utils.EventListener;
import esign.utils.Md5Util;
import esign.utils.PropertiesConfig;
import esign.utils.SignUtil;
import esign.utils.StringHelper;
import esign.utils.bean.ResultBean;
import esign.utils.exception.ApiException;
import esign.utils.exception.BusinessException;
import esign.utils.exception.ErrorsDiscriptor;
import esign.util.constant.ErrorMessages;
import esign.utils.http.HttpParam;
import esign.utils.http.HttpUtil;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.impl.ModelAdapterBase;
import esign.utils.modeladapter.impl.ModelSyncTask;
import esign.utils.modeladapter.impl.OpenApiInitializer;
import esign.utils.modeladapter.impl.ProjectConfig;
import esign.utils.modeladapter.impl.UrlBuilder;
import esign.utils.modeladapter.model.ModelDefinition;
import esign.utils.modeladapter.model.ModelRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton: equipId and httpConfig are shared by every caller, and tokenCache is static, so all
 * accounts live in one synchronized map.
 */
public class ModelAdapter extends ModelAdapterBase {

	private static final Logger LOG = LoggerFactory.getLogger(ModelAdapter.class);
	/**
	 * Read once when the class loads. It is the fallback equip id, and it is also the only id fed
	 * into the md5, even when a per-instance equipId is set.
	 */
	private static final String defaultEquipId = ConfigReader.getDefaultEquipId();
	private static Map<String,String> tokenCache; 
	/**
	 * Static, and set by the first initialize call that reaches scheduling; later calls find it
	 * non-null and skip scheduling.
	 */
	private static Timer syncTimer = null;

	private String equipId = null;
	private HttpConfig httpConfig;
	private ModelAdapter(){
	}

	private static class Holder{
		private static final ModelAdapter INSTANCE = new ModelAdapter();
	}

	static{
		tokenCache = Collections.synchronizedMap(new HashMap<String,String>());
	}

	/**
	 * 获取单例实体
	 * @return
	 */
	public static ModelAdapter getInstance(){
		return Holder.INSTANCE;
	}

	/**
	 * 模块适配配置
	 * @param models 对接模块请求模型
	 * @param projId 项目id
	 * @param projSecret 项目签名密钥
	 * @param apisUrl eSignContract-Api 服务地址（电子签章核心）
	 * @param redirectUri 跳转地址
	 * @param notifyUrl 回调地址
	 * @throws BusinessException
	 */
	public void initialize(ModelDefinition[] models,String projId,String projSecret,String apisUrl,String redirectUri,String notifyUrl) throws BusinessException {
		initialize(models, projId, projSecret, apisUrl, redirectUri, notifyUrl, null);
	}


	/**
	 * 模块适配配置
	 * @param models 对接模块请求模型
	 * @param projId 项目id
	 * @param projSecret 项目签名密钥
	 * @param apisUrl eSignContract-Api 服务地址（电子签章核心）
	 * @param redirectUri 跳转地址
	 * @param notifyUrl 回调地址
	 * @param timerEvents 定时任务监听器
	 * @throws BusinessException
	 */
	public void initialize(ModelDefinition[] models,String projId,String projSecret,String apisUrl,String redirectUri,String notifyUrl,EventListener timerEvents) throws BusinessException{
		//设置对接apis服务地址
		ProjectConfig.setApisUrl(apisUrl);
		//设置项目id
		ProjectConfig.setProjId(projId);
		//设置Sign密钥
		ProjectConfig.setProjSecret(projSecret);
		// 设置第三方应用跳转地址
		ProjectConfig.setRedirectUri(redirectUri);
		//设置异步通知地址之前的预先检查
		PropertiesConfig cfg = new PropertiesConfig("systemconfig.properties");
		// ProjectConfig must already hold projId at this point, because checkNotifyUrl reads it.
		// An empty notifyUrl skips the check and leaves the stored notify address unchanged.
		if(!StringHelper.isEmpty(notifyUrl)){
			String asynchNotifyUrl=cfg.getProperty("asynchNotifyUrl");
			ResultBean r = checkNotifyUrl(notifyUrl,asynchNotifyUrl);
			if(r.getErrCode()!= 0){
				// A rejected address stops initialize before OpenApiInitializer runs and before
				// the timer starts, but the ProjectConfig values set above stay in place.
				throw ErrorsDiscriptor.ExternalServiceTaken.e(r.getErrCode(),r.getMsg());
			}
		}
		OpenApiInitializer openApiInitializer = new OpenApiInitializer(models);
		openApiInitializer.init(projId,projSecret,apisUrl);
		synchronized (this) {
			// Repeat calls still rewrite ProjectConfig and rerun OpenApiInitializer, but they
			// return here, so the timer keeps the models and credentials of the first call.
			if(syncTimer!= null ){
				return;
			}
			syncTimer = new Timer(true); //传入值得需要为守护线程（后台线程）
			// The task runs at once (delay 0) and then every 86400000 ms, which is 24 hours.
			// Because the timer is a daemon, it does not keep the JVM alive.
			syncTimer.schedule(new ModelSyncTask(models,projId,projSecret,apisUrl,timerEvents), 0L, 86400000L);
		}
	}

	/**
	 * 保存唯一用户标识的token
	 * @param account
	 * @param token
	 */
	public void saveToken(String account, String token) {
		putToken(account,token);
	}
	/**
	 * 保存唯一用户标识的token及用户equipId
	 * @param account 用户唯一标识,取自contractUser的account
	 * @param token
	 * @param equipId
	 */
	public void saveTokenAndEquipId(String account, String token,String equipId){
		// The equip id is set on the shared instance, so it applies to later requests for every
		// account, not only this one.
		setEquipId(equipId);
		saveToken(account,token);
	}


	public String removeToken(String account){
		// Returns the token that was removed, or null when the account had none.
		return removeFromCache(account);
	}


	public void clearAllTokens(){
		clearCache();
	}


	public boolean hasToken(String account){
		String token = getCachedToken(account);
		// A token stored as null or as an empty string counts as absent.
		if(token!=null && !token.isEmpty()){
			return true;
		}
		return false;
	}


	public String getToken(String accountId){
		return getCachedToken(accountId);
	}


    /**
     * post json 方式请求接口
	 * @param account
     * @param model
     * @return
     * @throws BusinessException
     */
    public JsonObject postJson(String account,ModelRequest model) throws BusinessException {
		Method method = model.getMethod();
		String url = model.getUrl();
		// The auth fields are added to the JsonObject the model returns, and that same object is
		// sent as the JSON body.
		JsonObject json = addAuthParams(account, model.getJson());
		return HttpClientUtil.requestJson(method, url, json,  resolveHttpConfig());
    }

    /**
     * 参数拼接在url上的方式请求接口
	 * @param account
     * @param model
     * @return
     * @throws BusinessException
     */
	public JsonObject getRequest(String account,ModelRequest model) throws BusinessException {
		// Runs before the UrlBuilder is created, so token, md5 and equipId are already among the
		// model's parameters when the URL is assembled.
		addAuthParams(account, model);
		UrlBuilder urlBuilder = new UrlBuilder(model.getUrl(),model);
		Method method = model.getMethod();
		String url = urlBuilder.build();
		return HttpClientUtil.sendRequest(method, url, resolveHttpConfig());
	}
	
	/**
	 * 鉴权参数拼接在url上，json作为请求体的方式请求接口
	 * 
	 * @param account
	 * @param model
	 * @return
	 * @throws BusinessException
	 */
	public JsonObject postFormRequest(String account, ModelRequest model) throws BusinessException {
		addAuthParams(account, model);
		UrlBuilder urlBuilder = new UrlBuilder(model.getUrl(), model);
		Method method = model.getMethod();
		String url = urlBuilder.build();

		// Only the URL carries the auth parameters; the body is the model's JSON as it stands,
		// without token or md5.
		return HttpClientUtil.requestJson(method, url, model.getJson(), resolveHttpConfig());
	}
	
	
	/**
	 * post form 方式请求接口2
	 * @param account
	 * @param model
	 * @return
	 * @throws BusinessException
	 */
	public JsonObject getJsonRequest(String account,ModelRequest model) throws BusinessException {
		Method method = model.getMethod();
		String url = model.getUrl();
		JsonObject json = addAuthParams(account, model.getJson());
		// Takes the same parameters as postJson, but passes them to HttpClientUtil.requestForm
		// instead of requestJson.
		return HttpClientUtil.requestForm(method, url, json, resolveHttpConfig());
	}
	
	/**
	 * post form 方式请求接口(含附件，附件字段为空时，只有json)
	 * @param account
	 * @param model
	 * @return
	 * @throws BusinessException
	 */
	public JsonObject getRequestWithExtends(String account,ModelRequest model) throws BusinessException {
		Method method = model.getMethod();
		String url = model.getUrl();
		JsonObject json = addAuthParams(account, model.getJson());
		// model.getExtends() supplies the attachment parts sent alongside the JSON fields.
		return HttpClientUtil.requestMultipart(method, url, json,model.getExtends(), resolveHttpConfig());
	}
	
	public String buildSubmitUrl(String account,ModelRequest model){
		// The auth fields are merged into the model's JSON, flattened to strings and signed
		// together with the URL by SignUtil; nothing is sent here.
		JsonObject json = addAuthParams(account, model.getJson());
		Map<String,String> param = toParamMap(json);
		String url = model.getUrl();
		return SignUtil.sign(param, url, "post", "submit");
	}


	public HttpConfig getHttpConfig() {
		return httpConfig;
	}

	public void setHttpConfig(HttpConfig config) {
		this.httpConfig = config;
	}

	//设置调用equipId
	public void setEquipId(String clientEquipId) {
		// A null id is logged but still stored; resolveEquipId then falls back to the default, as
		// it does for an empty id.
		if(clientEquipId==null){
			LOG.warn("input client equip id is null.");
		}
		this.equipId = clientEquipId;
	}


	/* 内部实现 */
	/**
	 * 添加用户鉴权信息
	 * @param account
	 * @param json
	 * @return
	 */
	private JsonObject addAuthParams(String account,JsonObject json) {
		// With an account that has no cached token, the token is null: no token is added, as
		// addParamOptional does below, and string concatenation hashes defaultEquipId + "null".
		if(account!=null){
			String token = getCachedToken(account);
			String equipIdMd5 = Md5Util.md5(defaultEquipId + token);
			if (token != null) {
				// addProperty replaces any token or md5 already in the JSON, whereas an equipId
				// the caller supplied is kept by the check below.
				json.addProperty("token", token);
			}
			json.addProperty("md5", equipIdMd5);
		}
		if(!json.has("equipId")){
			json.addProperty("equipId", resolveEquipId());
		}
		return json;
	}

	/**
	 * 添加用户鉴权信息
	 * @param account
	 * @param model
	 */
	private void addAuthParams(String account, ModelRequest model) {
		if (account != null) {
			String token = getCachedToken(account);
			String equipIdMd5 = Md5Util.md5(defaultEquipId + token);
			model.addParamOptional("token", token);
			model.addParamOptional("md5", equipIdMd5);
		}
		// As in the JSON overload, an equipId already on the model is left as it is.
		if (!model.has("equipId")) {
			model.addParamOptional("equipId", resolveEquipId());
		}
	}
	
	/**
	 * JsonObject转map
	 * @param json
	 * @return
	 */
	private  Map<String,String> toParamMap(JsonObject json){
		Set<Map.Entry<String, JsonElement>> set = json.entrySet();
		Map<String,String> params = new HashMap<String,String>();
		for(Map.Entry<String, JsonElement> entry : set){
			// getAsString is meant for primitive members. The map gets one entry per JSON member,
			// with no fixed order because it is a HashMap.
			params.put(entry.getKey(), entry.getValue().getAsString());
		}
		return params;
	}



	private HttpConfig resolveHttpConfig() {
		if (httpConfig == null) {
			// The default config is built anew on every call and never stored, so setHttpConfig is
			// the only way to share one config.
			return new HttpConfig();
		}
		return httpConfig;
	}



	private String resolveEquipId(){
		if (StringHelper.isEmpty(equipId)) {
			return defaultEquipId;
		}
		return equipId;
	}

	public static ResultBean checkNotifyUrl(String notifyUrl,String asynchNotifyUrl)  {
		ResultBean result = new ResultBean();
		// With no check endpoint configured, the result is error 3029 and no request is made.
		if(!StringHelper.isEmpty(asynchNotifyUrl)){
			try {
				HttpParam[] params={new HttpParam("projectId",ProjectConfig.getProjId()),
						new HttpParam("url",notifyUrl)};
				JSONObject jsonObj = HttpUtil.postFormJson(asynchNotifyUrl,params ,false).toJson();
				if(jsonObj.getInt("errCode")==0){
					// Only an accepted address is written to ProjectConfig; on rejection, the
					// service's errCode and msg are copied into the result.
					ProjectConfig.setNotifyUrl(notifyUrl);
				}else{
					result.setErrCode(jsonObj.getInt("errCode"));
					result.setMsg(jsonObj.getString("msg"));
				}
			} catch (ApiException e) {
				LOG.error("notifyUrl check failed.",e);
				// A transport failure becomes error 3025 instead of an exception, so initialize
				// reports it the same way as a rejected address.
				result.setErrCode(3025);
				result.setMsg(ErrorMessages.getMessage(3025));
			}
		}
		else{
			result.setErrCode(3029);
			result.setMsg(ErrorMessages.getMessage(3029));
		}
		return result;
	}


	//token缓存处理
	public void putToken(String accountId,String token){
		// Saving again for the same account replaces its previous token.
		tokenCache.put(accountId, token);
	}
	public String getCachedToken(String accountId){
		return tokenCache.get(accountId);
	}
	private void clearCache(){
		tokenCache.clear();
	}
	private String removeFromCache(String accountId) {
		return tokenCache.remove(accountId);
	}
}

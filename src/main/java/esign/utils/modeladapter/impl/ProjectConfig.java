/*
 * Process-wide static holder of the project settings: apis address, project id and secret, and the
 * redirect and notify addresses. Every field starts as null, so readers such as SignUtil.sign see
 * null until the setters have run. Each setter overwrites the value for the whole process.
 */
package esign.utils.modeladapter.impl;

/**
 * 项目对接配置，由ModelAdapter.initialize设置
 */
public final class ProjectConfig {

	private static String apisUrl;

	private static String projId;

	private static String projSecret;

	private static String redirectUri;

	private static String notifyUrl;

	private ProjectConfig() {
	}

	public static String getApisUrl() {
		return apisUrl;
	}

	public static void setApisUrl(String apisUrl) {
		ProjectConfig.apisUrl = apisUrl;
	}

	public static String getProjId() {
		return projId;
	}

	public static void setProjId(String projId) {
		ProjectConfig.projId = projId;
	}

	public static String getProjSecret() {
		return projSecret;
	}

	public static void setProjSecret(String projSecret) {
		ProjectConfig.projSecret = projSecret;
	}

	public static String getRedirectUri() {
		return redirectUri;
	}

	public static void setRedirectUri(String redirectUri) {
		ProjectConfig.redirectUri = redirectUri;
	}

	public static String getNotifyUrl() {
		return notifyUrl;
	}

	public static void setNotifyUrl(String notifyUrl) {
		ProjectConfig.notifyUrl = notifyUrl;
	}
}

/*
 * Reads the equipment id from systemconfig.properties on the classpath, loading the file anew on
 * every call.
 */
package esign.utils;

/**
 * 读取systemconfig.properties中的系统配置
 */
public final class ConfigReader {

	private ConfigReader() {
	}

	/**
	 * 默认设备标识
	 */
	public static String getDefaultEquipId() {
		return new PropertiesConfig("systemconfig.properties").getProperty("equipId");
	}
}

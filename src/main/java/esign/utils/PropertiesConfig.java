/*
 * Loads one properties file from the classpath when the object is built and answers lookups from
 * it. A missing or unreadable file is logged and leaves the set empty, so every lookup then
 * returns null.
 */
package esign.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从classpath读取的配置文件；文件不存在时没有任何配置项
 */
public class PropertiesConfig {

	private static final Logger LOG = LoggerFactory.getLogger(PropertiesConfig.class);

	private final Properties properties = new Properties();

	public PropertiesConfig(String name) {
		InputStream in = PropertiesConfig.class.getClassLoader().getResourceAsStream(name);
		// A missing resource is not an error; the object stays usable with no keys.
		if (in == null) {
			LOG.warn("properties file not found. name:{}", name);
			return;
		}
		try {
			properties.load(in);
		} catch (IOException e) {
			LOG.error("properties file load failed. name:" + name, e);
		} finally {
			// The close runs whether load succeeded or not. A failure to close is ignored because
			// the properties were already read or the load failure already logged.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

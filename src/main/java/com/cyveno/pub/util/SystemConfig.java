package com.cyveno.pub.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取classpath上的属性文件，每个文件只读一次；没有的键返回null
 */
public class SystemConfig {
	private static Map<String, SystemConfig> configs = new HashMap<String, SystemConfig>();

	private Properties properties = new Properties();

	private SystemConfig(String resource) {
		try {
			InputStream in = SystemConfig.class.getResourceAsStream(resource);
			if (in != null) {
				properties.load(in);
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized SystemConfig getInstance(String resource) {
		SystemConfig config = configs.get(resource);
		if (config == null) {
			config = new SystemConfig(resource);
			configs.put(resource, config);
		}
		return config;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

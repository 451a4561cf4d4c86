package com.zenrano.xcommon.conf_properties;

/** Naming of the per-connector properties of the configuration files. */
public class CConfPropertiesUtils {

	/** "feature.sso.key" and 2 give "feature.sso.key.2"; index 0 is the plain key. */
	public static String getIndexedPropertyName(String key, int index) {
		return index == 0 ? key : key + "." + index;
	}
}

package com.apimastery.config;

import java.util.HashMap;
import java.util.Map;

/**<B>Config</B> - The objects loaded for one config group at one list of levels, by key.
 */
public class ConfigNode {

	/**
	 * Reached only through the synchronized methods, so this node's lock guards the map.
	 */
	private final Map<String,Object> mValues = new HashMap<String,Object>();

	public synchronized void put(String key, Object value) {
		mValues.put(key, value);
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public synchronized Object get(String key) {
		return mValues.get(key);
	}

}

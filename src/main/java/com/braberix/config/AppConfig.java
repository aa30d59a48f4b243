package com.braberix.config;

import com.apimastery.config.ConfigEngine;
import com.apimastery.config.ConfigGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**<B>Config</B> - A config: the ordered list of its level names.
 * <p/>
 * The root config is [""]; a simlet's config is ["", simlet name].
 */
public final class AppConfig {

	private final List<String> mLevels;

	public AppConfig(List<String> levels) {
		// Copied and wrapped, so later changes to the caller's list never change this config's
		// levels.
		mLevels = Collections.unmodifiableList(new ArrayList<String>(levels));
	}

	/** Returns the object stored under the key by the group for this config, or null. */
	public Object getObject(ConfigGroup group, String key) {
		return ConfigEngine.getInstance().getConfigNode(group, mLevels, null).get(key);
	}

	@Override
	public String toString() {
		return "AppConfig" + mLevels;
	}

}

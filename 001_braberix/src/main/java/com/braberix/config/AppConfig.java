package com.braberix.config;

import com.apimastery.config.ConfigEngine;
import com.apimastery.config.ConfigGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**<B>Config</B> - A config: the ordered list of its level names, plus a locale.
 * <p/>
 * The root config is [""]; a simlet's config is ["", simlet name].
 */
public final class AppConfig {

	private final List<String> mLevels;
	private final Locale mLocale;

	public AppConfig(List<String> levels) {
		this(levels, null);
	}

	public AppConfig(List<String> levels, Locale locale) {
		mLevels = Collections.unmodifiableList(new ArrayList<String>(levels));
		mLocale = locale;
	}

	/** Returns the level names, root first. */
	public List<String> getLevels() {
		return mLevels;
	}

	/** Returns the name of the last level. */
	public String getName() {
		return mLevels.get(mLevels.size() - 1);
	}

	/** Returns the object stored under the key by the group for this config, or null. */
	public Object getObject(ConfigGroup group, String key) {
		return ConfigEngine.getInstance().getConfigNode(group, mLevels, mLocale).get(key);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AppConfig)) {
			return false;
		}
		AppConfig other = (AppConfig)o;
		return mLevels.equals(other.mLevels) && Objects.equals(mLocale, other.mLocale);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mLevels, mLocale);
	}

	@Override
	public String toString() {
		return "AppConfig" + mLevels + ((mLocale != null) ? ("[" + mLocale + "]") : "");
	}

}

package com.braberix.config;

import com.apimastery.config.ConfigGroup;
import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**<B>Config</B> - Gives the root config and the config of each simlet folder.
 * <p/>
 * A simlet is a subfolder of the simlets folder holding simlet.yaml or simlet-config.xml.
 */
public class AppConfigFactory {

	private static final Class<?> CLASS = AppConfigFactory.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

	/**
	 * One shared instance, which is safe to hand out because AppConfig is immutable.
	 */
	private static final AppConfig ROOT = new AppConfig(Collections.singletonList(""));

	private String mSimletsFolder = null;

	public void setSimletsFolder(String simletsFolder) {
		mSimletsFolder = simletsFolder;
	}

	/** Returns the root config [""]. */
	public AppConfig getAppConfig() {
		return ROOT;
	}

	/** Returns the config ["", simletName]. */
	public AppConfig getAppConfig(String simletName) {
		List<String> levels = new ArrayList<String>(2);
		levels.add("");
		levels.add(simletName);
		return new AppConfig(levels);
	}

	/** Returns the sorted names of the simlet folders; empty when the simlets folder is missing. */
	public List<String> getSimletNames() {
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable. An unset folder is
		// treated the same way.
		File[] folders = (mSimletsFolder != null) ? new File(mSimletsFolder).listFiles(File::isDirectory) : null;
		if (folders != null) {
			for (File folder : folders) {
				if (new File(folder, "simlet.yaml").isFile() || new File(folder, "simlet-config.xml").isFile()) {
					names.add(folder.getName());
				}
			}
		}
		// Sorted so simlets are visited in the same order on every file system.
		Collections.sort(names);
		return names;
	}

	/**
	 * Returns, for each simlet, the object the group stores under the key, if it is of the given
	 * type. A simlet that fails to load is logged with its error and skipped. Never null.
	 */
	public <T> List<T> getAppConfigsByName(ConfigGroup group, String key, Class<T> type) {
		final String methodTag = CLASS_NAME + ".getAppConfigsByName(ConfigGroup, String, Class)";

		List<T> objects = new ArrayList<T>();
		for (String name : getSimletNames()) {
			try {
				Object o = getAppConfig(name).getObject(group, key);
				// isInstance is false for null, so a simlet without the key, or with another type,
				// adds nothing.
				if (type.isInstance(o)) {
					objects.add(type.cast(o));
				}
			} catch (RuntimeException e) {
				// The failing simlet is skipped so the rest still load. The stack trace is logged
				// only when debug is on.
				String errMsg = methodTag + ": simlet '" + name + "' skipped: " + e;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.error(errMsg, e);
				} else {
					LOGGER.error(errMsg);
				}
			}
		}
		return objects;
	}

}

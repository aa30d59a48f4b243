package com.apimastery.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**<B>Config</B> - Loads and caches one config node per (group, levels, locale).
 * <p/>
 * Nodes are kept for the life of the engine: a loaded Spring context can be refreshed only once,
 * so its singletons must be shared.
 */
public final class ConfigEngine {

	private static final Class<?> CLASS = ConfigEngine.class;
	private static final String CLASS_NAME = CLASS.getName();

	/**
	 * Created eagerly when the class loads, so every caller shares one node cache.
	 */
	private static final ConfigEngine INSTANCE = new ConfigEngine();

	public static ConfigEngine getInstance() {
		return INSTANCE;
	}

	/** Keys are [group, levels, locale]; groups compare by identity. */
	private final Map<List<Object>,ConfigNode> mNodes = new HashMap<List<Object>,ConfigNode>();

	private ConfigEngine() {
	}

	/**
	 * Returns the node of the group for the levels, loading it on first use.
	 *
	 * @throws IllegalStateException if the resource cannot be loaded
	 */
	public synchronized ConfigNode getConfigNode(ConfigGroup group, List<String> levels, Locale locale) {
		final String methodTag = CLASS_NAME + ".getConfigNode(ConfigGroup, List<String>, Locale)";

		// The levels are an AppConfig's unmodifiable list, so the key needs no copy of them.
		List<Object> key = Arrays.asList(group, levels, locale);
		// A List key compares its elements in order, so one group with equal levels and locale
		// always finds the same node.
		ConfigNode node = mNodes.get(key);
		if (node == null) {
			node = new ConfigNode();
			try {
				// The last index is passed so the resource loads every level, 0 up to the last; an
				// empty levels list passes -1.
				group.getResource().loadConfigNode(this, node, levels, levels.size() - 1, locale, group);
			} catch (ConfigLoaderException e) {
				throw new IllegalStateException(methodTag + ": group '" + group.getGroupName() +
						"', levels " + levels + ": " + e.getMessage(), e);
			}
			// Stored only after a load succeeds, so a failed load leaves no entry and the next
			// call tries again.
			mNodes.put(key, node);
		}
		return node;
	}

}

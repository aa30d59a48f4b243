package com.apimastery.config;

import java.util.List;
import java.util.Locale;

/**<B>Config</B> - Config resource read from files named baseName[_locale].ext by a loader.
 */
public class FileConfigResource implements ConfigResource {

	private final String mBaseName;
	private final String mExt;
	private final boolean mLocalized;
	private final FileConfigNodeLoader mLoader;

	public FileConfigResource(String baseName, String ext, boolean localized, FileConfigNodeLoader loader) {
		mBaseName = baseName;
		mExt = ext;
		mLocalized = localized;
		mLoader = loader;
	}

	/** Returns the file name; the locale is used only when this resource is localized. */
	public String getResourceName(Locale locale) {
		// A null locale gives the plain name even for a localized resource; base "app", ext "xml"
		// and Locale.FRANCE give "app_fr_FR.xml".
		if (mLocalized && (locale != null)) {
			return mBaseName + "_" + locale + "." + mExt;
		}
		return mBaseName + "." + mExt;
	}

	public void loadConfigNode(
			ConfigEngine engine,
			ConfigNode node,
			List<String> levels,
			int currLevel,
			Locale locale,
			ConfigGroup group) throws ConfigLoaderException {
		// Loading is left wholly to the loader; this resource passes on its arguments unchanged.
		mLoader.loadConfigNode(engine, node, levels, currLevel, locale, group);
	}

	@Override
	public String toString() {
		// Null gives the plain file name, so the text never depends on a locale.
		return getResourceName(null);
	}

}

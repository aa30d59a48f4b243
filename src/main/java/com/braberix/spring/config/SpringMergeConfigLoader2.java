package com.braberix.spring.config;

import com.apimastery.config.ConfigGroup;
import com.apimastery.config.ConfigLoaderException;
import com.apimastery.config.ConfigResource;
import com.apimastery.config.FileConfigResource;
import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.config.ConfigLevelToFolderStrategy;

import java.io.File;
import java.net.URL;
import java.util.Locale;

/**
 * Spring merge config loader that builds resource names from a path base
 * and a config-level-to-folder strategy.
 *
 * <p/>
 */
public class SpringMergeConfigLoader2 extends SpringMergeConfigLoader2Base {

	//
	// Static variables
	//

	private static final Class<?> CLASS = SpringMergeConfigLoader2.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

	//
	// Instance variables
	//

	private ConfigLevelToFolderStrategy mCfgLevelToFolderStrategy = null;

	/** Classpath prefix in lower case. */
	private static final String CLASSPATH_PREFIX_LOWCASE = "classpath:";
	/**
	 * Used to strip the prefix after a case-insensitive match, so "CLASSPATH:x" and "classpath:x"
	 * both give "x".
	 */
	private static final int CLASSPATH_PREFIX_LEN = CLASSPATH_PREFIX_LOWCASE.length();

	private String mPathBase = "";
	private String mPathDelimiter = File.separator;


	//
	// Constructors
	//

	public SpringMergeConfigLoader2(
			String pathBase,
			ConfigLevelToFolderStrategy cfgLevelToFolderStrategy,
			String springContextPropertyKey) {

		super(springContextPropertyKey);
		final String methodTag = CLASS_NAME +
				".SpringMergeConfigLoader2(" +
				"ConfigLevelToFolderStrategy, String springContextPropertyKey)";

		if(cfgLevelToFolderStrategy == null) {
			throw new IllegalArgumentException(methodTag+": "+
					"null ConfigLevelToFolderStrategy argument");
		}
		mCfgLevelToFolderStrategy = cfgLevelToFolderStrategy;

		// Stays empty when pathBase is null or a classpath resource is not found, so built names
		// then start with the delimiter.
		mPathBase = "";
		if (pathBase != null) {
			if (pathBase.toLowerCase().startsWith(CLASSPATH_PREFIX_LOWCASE)) {
				String resourceName = pathBase.substring(CLASSPATH_PREFIX_LEN);
				// Looks up through the system class loader only; the URL path keeps any URL
				// encoding, such as %20 for spaces.
				URL url = ClassLoader.getSystemResource(resourceName);
				if (url != null) {
					mPathBase = url.getPath();
					// The path of a jar URL no longer starts with "jar:", so the check below misses it.
					if ("jar".equals(url.getProtocol())) {
						mPathDelimiter = "/";
					}
				} else {
					if (LOGGER.isDebugEnabled()) LOGGER.debug(
							methodTag+": "+
									resourceName+" not found");
				}
			} else {
				mPathBase = pathBase;
				// A trailing delimiter is dropped because buildFullResourceName always adds one
				// after the base; "conf/" becomes "conf".
				if (mPathBase.endsWith(mPathDelimiter)) {
					mPathBase = mPathBase.substring(0, (mPathBase.length() - mPathDelimiter.length()));
				}
			}
		}

		// Are we loading from a JAR?
		if (mPathBase.startsWith("jar:")) {
			mPathDelimiter = "/";
		}
	}


	//
	// Public methods
	//

	/**
	 * This method builds full resource name.
	 *
	 * @param hierarchyLevel current hierarchy level index
	 * @param levelName name of the config level
	 * @param locale specific context to configure with
	 * @param currConfigGroup current configuration group
	 * @return resource name
	 *
	 * @throws ConfigLoaderException if there is an issue creating the resource name
	 */
	public String buildFullResourceName(
			int hierarchyLevel,
			String levelName,
			Locale locale,
			ConfigGroup currConfigGroup)
			throws ConfigLoaderException {
		final String methodTag = CLASS_NAME + ".buildFullResourceName(" +
				"int hierarchyLevel, levelName, Locale, ConfigGroup)";

		// The resource name comes from the group's resource for the given locale; only
		// FileConfigResource can supply one.
		ConfigResource configResource = currConfigGroup.getResource();
		if (!(configResource instanceof FileConfigResource)) {
			// Note currently we only support FileConfigResource & its subclasses.
			throw new ConfigLoaderException(methodTag + ": " +
					"resource for group '" + currConfigGroup.getGroupName() + "'" +
					"extected to be instance of '" + FileConfigResource.class.getName() + "'");
		}
		FileConfigResource fileConfigResource = (FileConfigResource)configResource;
		String resourceName = fileConfigResource.getResourceName(locale);

		//
		// Build config resource name.
		// E.g. folder/groupTwo.xml or ../folder/groupTwo.xml
		//
		StringBuffer sb = new StringBuffer(128);

		// Try to get folder from level-to-folder strategy. Otherwise construct folder.
		String folder = mCfgLevelToFolderStrategy.getFolder(hierarchyLevel, levelName);
		// A folder from the strategy replaces the path base entirely and gets a delimiter only if
		// it lacks one.
		if (folder != null) {
			sb.append(folder);
			if (!folder.endsWith(mPathDelimiter)) {
				sb.append(mPathDelimiter);
			}
		} else {
			// With base "conf", level "dev" and resource "a.xml" this gives "conf/dev/a.xml"; an
			// empty level gives "conf/a.xml".
			sb.append(mPathBase);
			sb.append(mPathDelimiter);
			// A null or empty level name adds nothing, so the resource sits right under the base.
			if ((levelName != null) && (levelName.length() > 0)) {
				sb.append(levelName);
				sb.append(mPathDelimiter);
			}
		}
		sb.append(resourceName);

		return sb.toString();
	}

}

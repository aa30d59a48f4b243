package com.braberix.spring.config;

import com.apimastery.config.ConfigEngine;
import com.apimastery.config.ConfigGroup;
import com.apimastery.config.ConfigLoaderException;
import com.apimastery.config.ConfigNode;
import com.apimastery.config.FileConfigNodeLoader;
import com.apimastery.config.ext.spring.SpringPropertyPlaceholderConfigurer;
import com.apimastery.config.resolver.CompositePlaceholderResolver;
import com.apimastery.config.resolver.EmbeddedPropertyResolver;
import com.apimastery.config.resolver.StringValueResolver;
import com.apimastery.config.resolver.StringValueResolverBase;
import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.config.spring.generator.SpringConfigGeneratorUtil;
import com.braberix.dsl.common.FileObjectDslToGear;
import com.braberix.gear.spring.Gear2SpringBean;
import com.braberix.http.dsl.HttpSimletDslToGear;
import com.braberix.spring.beans.jaxb.Beans;
import com.braberix.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.PropertiesBeanDefinitionReader;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

/**<B>Config</B> - Base config loader for Spring mergable config files.
 */
public abstract class SpringMergeConfigLoader2Base extends FileConfigNodeLoader {

	//
	// Static variables
	//

	private static final Class<?> CLASS = SpringMergeConfigLoader2Base.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

	/**
	 * Create constant (static final) bean with this ID in Spring context
	 * to indicate to this config loader that context should be refreshed.
	 */
	private static final String CONCRETE_CONFIG_MARKER_BEAN_ID = "ConcreteConfigMarker";

	//
	// Instance variables
	//

	/**
	 * This is the value used for the Spring application context property name.
	 * E.g. simletConfigKey, dispatchContext, etc.
	 */
	private String mSpringContextPropertyKey = null;


	//
	// Constructors
	//

	protected SpringMergeConfigLoader2Base(String springContextPropertyKey) {
		mSpringContextPropertyKey = springContextPropertyKey;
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
	public abstract String buildFullResourceName(
			int hierarchyLevel,
			String levelName,
			Locale locale,
			ConfigGroup currConfigGroup)
			throws ConfigLoaderException;


	//
	// Protected methods
	//

	protected String getSpringContextPropertyKey() {
		return mSpringContextPropertyKey;
	}


	/**
	 * Does nothing; the application context is built across all levels by
	 * {@link #loadConfigNode(ConfigEngine, ConfigNode, List, int, Locale, ConfigGroup)}.
	 *
	 * @param currConfig to configure
	 * @param hierarchyLevel hierarchy within the name related to the configuration file(s) to be loaded
	 * @param locale specific context to configure with
	 * @param cfgGroup current configuration group
	 *
	 * @throws ConfigLoaderException never thrown here
	 */
	protected void loadConfigNode(
			ConfigNode currConfig,
			String hierarchyLevel,
			Locale locale,
			ConfigGroup cfgGroup) throws ConfigLoaderException {
		// Intentionally empty.
	}


	/**
	 * Builds the application context for the current level by merging the
	 * contexts of all levels from the current one down to the root, without
	 * overwriting beans defined at a more specific level.
	 *
	 * @param engine current configuration engine
	 * @param mergedConfig to configure
	 * @param allLevels of config
	 * @param currLevel of config (corresponds to mergedConfig)
	 * @param locale specific context to configure with
	 * @param cfgGroup current configuration group
	 *
	 * @throws ConfigLoaderException if bean definitions can't be loaded
	 */
	public void loadConfigNode(
			ConfigEngine engine,
			ConfigNode mergedConfig,
			List<String> allLevels,
			int currLevel,
			Locale locale,
			ConfigGroup cfgGroup)
			throws ConfigLoaderException {

		final String methodTag = CLASS_NAME + ".loadConfigNode(ConfigEngine...)";

		GenericApplicationContext resultAppCtx = null;
		String springContextPropertyKey = getSpringContextPropertyKey();

		// Walks from the most specific level down to level 0, so a bean from a nearer level wins
		// over one of the same name at a parent level.
		for (int level = currLevel; level >= 0; level--) {
			String hierarchyLevel =  allLevels.get(level);

			String fullName = buildFullResourceName(level, hierarchyLevel, locale, cfgGroup);

			// Never null: lookupAppCtxResource returns an empty array when no file exists.
			byte[] currAppCtxBArray = lookupAppCtxResource(fullName);
			GenericApplicationContext currAppCtx = null;
			// When the file does not exist we get an empty byte array
			// to mark there is no Spring context for this config group.
			if (currAppCtxBArray.length == 0) {
				// An empty resource yields a context with no beans, so missing levels still take
				// part in the merge without failing the XML reader.
				GenericApplicationContext appCtx =
						new GenericApplicationContext();
				PropertiesBeanDefinitionReader beanDefReader =
						new PropertiesBeanDefinitionReader(appCtx);
				beanDefReader.loadBeanDefinitions(new ByteArrayResource(currAppCtxBArray));
				currAppCtx = appCtx;
			} else {
				GenericApplicationContext appCtx =
						new GenericApplicationContext();
				XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(appCtx);
				// Validation is off, so the XML is not checked against a schema or DTD.
				xmlReader.setValidating(false);
				ByteArrayResource byteArrResource = new ByteArrayResource(currAppCtxBArray);
				try {
					xmlReader.loadBeanDefinitions(byteArrResource);
				} catch (BeanDefinitionStoreException bdse) {
					String errMsg =  methodTag+": "+
							"loading bean definitions for hierarchyLevel='"+hierarchyLevel+"': "+
							bdse;
					// The stack trace is logged only when debug is on; the exception is rethrown
					// either way.
					if (LOGGER.isDebugEnabled()) {
						LOGGER.error(errMsg, bdse);
					} else {
						LOGGER.error(errMsg);
					}
					throw new ConfigLoaderException(errMsg, bdse);
				}
				currAppCtx = appCtx;
			}

			// The first level processed, the current one, becomes the base context that parent
			// levels are merged into.
			if (resultAppCtx == null) {
				resultAppCtx = currAppCtx;
				continue;
			}

			if (LOGGER.isDebugEnabled()) LOGGER.debug(
					methodTag+": "+
							"Merging appCtx="+currAppCtx+ " into " +
							"ResultAppCtx="+resultAppCtx+
							",level="+level+
							",cfgGroup="+cfgGroup.getGroupName()+
							",locale="+locale+
							",propKey="+springContextPropertyKey);

			// Copy bean definitions from current application context into the result context
			// *without* overwriting beans that are already defined in result context.
			for (String beanName : currAppCtx.getBeanDefinitionNames()) {
				// Only names not yet defined are copied, which keeps the more specific definition.
				if (!resultAppCtx.containsBeanDefinition(beanName)) {
					resultAppCtx.registerBeanDefinition(beanName, currAppCtx.getBeanDefinition(beanName));
				}
				for (String beanAlias : currAppCtx.getAliases(beanName)) {
					// Aliases already taken in the result are left pointing to their existing
					// bean.
					if (!resultAppCtx.isAlias(beanAlias)) {
						resultAppCtx.registerAlias(beanName, beanAlias);
					}
				}
			}
		}

		// Resolve embedded properties before the context is stored.
		resolveEmbeddedProperties(resultAppCtx, engine, allLevels, currLevel, locale);

		if (LOGGER.isDebugEnabled()) {
			String beanNames = null;
			if (resultAppCtx != null) {
				beanNames = Arrays.toString(resultAppCtx.getBeanDefinitionNames());
			}
			LOGGER.debug(methodTag+": "+"Result AppCtx: "+
							"cfgGroup="+cfgGroup+
							"; hierarchyLevels="+Arrays.toString(allLevels.toArray(new String[]{}))+
							"; currApplicationContext="+resultAppCtx+
							"; beanNames="+beanNames);
		}

		// resultAppCtx is non-null here whenever currLevel is at least 0; it is refreshed only if
		// it holds the marker bean.
		mergedConfig.put(springContextPropertyKey, resultAppCtx);
	}

	protected StringValueResolver createPlaceholderResolver(StringValueResolver valueResolver) {
		CompositePlaceholderResolver cpr =
				new CompositePlaceholderResolver() {
					protected String resolvePlaceholder(String placeholder) {
						String value = super.resolvePlaceholder(placeholder);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("CompositePlaceholderResolver.resolvePlaceholder(String): "+
									"placeholder='"+placeholder+"' resolved to value='"+value+"'");
						}
						return value;
					}
				};
		cpr.setStringValueResolver(valueResolver);
		// Unresolvable placeholders cause an error instead of being left as text.
		cpr.setIgnoreUnresolvablePlaceholders(false);
		// A "|" inside a placeholder separates ordered choices for the resolver to try.
		cpr.setOrderedChoicesDelimiter("|");
		return cpr;
	}


	/**
	 * This method resolves embedded properties.
	 *
	 * @param appCtx current application context to configure with
	 * @param engine current configuration engine
	 * @param allLevels hierarchy within the name related to the configuration file(s) to be loaded
	 * @param currLevel is the current level in the Config Engine loop
	 * @param locale applicable to the current properties
	 */
	protected void resolveEmbeddedProperties(
			final ConfigurableApplicationContext appCtx,
			ConfigEngine engine,
			List<String> allLevels,
			int currLevel,
			Locale locale) {

		final String methodTag = CLASS_NAME + ".resolveEmbeddedProperties("+
				"ConfigurableApplicationContext,ConfigEngine, hierarchyLevels,idxCurrLevel,Locale)";

		if (appCtx == null) {
			return;
		}

		// Only a context holding the marker bean is resolved and refreshed; others are stored
		// unrefreshed and are skipped later as inactive.
		boolean concreteConfigExists = appCtx.containsBean(CONCRETE_CONFIG_MARKER_BEAN_ID);
		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+
				"concreteConfig "+(concreteConfigExists ? "exists" : "doesn't exist")+
				" for appCtx="+appCtx+
				",idxCurrLevel="+currLevel);

		// Only contexts marked as concrete config get their properties resolved and are refreshed.
		if (!concreteConfigExists) {
			return;
		}

		// The level name substituted for "${simlet.config_level}" is that of the level being
		// built, not the level a bean came from.
		String levelName = allLevels.get(currLevel);
		SpringPropertyPlaceholderConfigurer levelSubstitutionResolver =
				new SpringPropertyPlaceholderConfigurer();
		StringValueResolver levelSubstitutionResolverVal =
				new StringValueResolverBase() {
					public String resolve(String value) {
						// Matches only a value that is exactly this placeholder, ignoring case;
						// any other value passes through unchanged.
						if ("${simlet.config_level}".equalsIgnoreCase(value)) {
							return levelName;
						}
						return value;
					}
				};
		levelSubstitutionResolver.setStringValueResolver(levelSubstitutionResolverVal);
		// Add as first processor.
		appCtx.addBeanFactoryPostProcessor(levelSubstitutionResolver);

		StringValueResolver embeddedValueResolver = new EmbeddedPropertyResolver(engine, allLevels, currLevel, locale);
		StringValueResolver finalResolver = createPlaceholderResolver(embeddedValueResolver);

		// Resolve as last one!
		SpringPropertyPlaceholderConfigurer embedPropsResolver = new SpringPropertyPlaceholderConfigurer();
		embedPropsResolver.setStringValueResolver(finalResolver);
		// Registered after the level resolver, so the level placeholder is replaced before general
		// embedded properties are resolved.
		appCtx.addBeanFactoryPostProcessor(embedPropsResolver);

		// Refresh runs the post processors and creates the singletons; a GenericApplicationContext
		// can be refreshed only once.
		appCtx.refresh();

		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+
				"refreshed AppCtx="+appCtx);
	}


	//
	// Private methods
	//

	private static final Map<String,byte[]> clAppCtxCache =
			new ConcurrentHashMap<String,byte[]>();

	/** Unix separator character. */
	private static final char UNIX_SEPARATOR = '/';
	/** Windows separator character. */
	private static final char WINDOWS_SEPARATOR = '\\';

	private static void storeAppCtxResource(String fullResourceName, byte[] resourceAsByteArray) {
		if (fullResourceName != null) {
			// The cache is static and never evicted, so a file read once is not reread for the
			// life of the class.
			clAppCtxCache.put(fullResourceName, resourceAsByteArray);
		}
	}

	protected byte[] lookupAppCtxResource(String fullResourceName) {
		final String methodTag = CLASS_NAME + ".lookupAppCtxResource(String fullFileName)";
		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+
				"fullFileName='"+fullResourceName+"'");

		byte[] resourceAsByteArray =
				(fullResourceName != null) ? clAppCtxCache.get(fullResourceName) : null;
		if (LOGGER.isDebugEnabled() && (resourceAsByteArray != null)) {
			LOGGER.debug(methodTag+": "+
					"AppCtx from cache for '"+fullResourceName+"'");
		}

		if (resourceAsByteArray == null) {
			if (fullResourceName != null) {
				resourceAsByteArray = readFileAsBArray(fullResourceName);
				if (LOGGER.isDebugEnabled() && (resourceAsByteArray != null)) {
					LOGGER.debug(methodTag+": "+
							"AppCtx from file for '"+fullResourceName+"'");
				}
			}
			if (resourceAsByteArray == null) {
				// cache emptyByteArray indicating that we did not find a relative app context
				resourceAsByteArray = new byte[0];
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(methodTag + ": " +
							"AppCtx new empty for '" + fullResourceName + "'");
				}
			}
			// With a null name nothing is cached and the empty array is returned.
			storeAppCtxResource(fullResourceName, resourceAsByteArray);
		}

		return resourceAsByteArray;
	}

	private static byte[] readFileAsBArray(String fullFileName) {
		final String methodTag = CLASS_NAME + ".readFileAsBArray(String fullFileName)";

		try {
			// Support for YAML.
			byte[] readFileAsBArrayFromYaml = readFileAsBArrayFromYaml(fullFileName);
			// A generated XML for simlet-config.xml takes precedence over any XML file of that
			// name.
			if (readFileAsBArrayFromYaml != null) {
				return readFileAsBArrayFromYaml;
			}

			// Otherwise load the file as is.
			return IOUtils.loadInMemory(fullFileName);
		} catch(FileNotFoundException e) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug(
					methodTag+": can't locate file='"+fullFileName+"'");
			// A missing file is not an error; the caller turns null into the empty marker.
			return null;
		} catch (IOException e) {
			// Wrap IOException in a runtime exception and throw.
			throw new IllegalArgumentException(methodTag+": "+e.getMessage(), e);
		}
	}

	/**
	 * When a simlet-config.xml is requested, loads the simlet.yaml from the same
	 * folder and converts it to Spring beans XML.
	 *
	 * @param resourceName full name of the requested resource
	 * @return the generated XML as UTF-8 bytes, or null if not applicable or not found
	 */
	private static byte[] readFileAsBArrayFromYaml(String resourceName) {
		final String methodTag = CLASS_NAME + ".readFileAsBArrayFromYaml(String fullFileName)";

		int indexOfLastSeparator = indexOfLastSeparator(resourceName);
		String yamlFileName;
		if (indexOfLastSeparator < 0) {
			// Only a resource named exactly simlet-config.xml, case-sensitive, is served from
			// YAML; all others return null.
			if (!"simlet-config.xml".equals(resourceName)) {
				return null;
			}
			yamlFileName = "simlet.yaml";
		} else {
			String cfgFileName = resourceName.substring(indexOfLastSeparator + 1);
			if (!"simlet-config.xml".equals(cfgFileName)) {
				return null;
			}
			String folderName = resourceName.substring(0, indexOfLastSeparator);
			// The folder part keeps its original separators and File.separator is added, so
			// "a/b/simlet-config.xml" gives "a/b" plus the platform separator plus "simlet.yaml".
			yamlFileName = folderName + File.separator + "simlet.yaml";
		}

		InputStream inputStream = null;
		List gears = null;
		try {
			inputStream = IOUtils.openInputStream(IOUtils.initFilePath(yamlFileName));
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(methodTag + ": loaded yaml file='" + yamlFileName + "'");
			}

			// SafeConstructor builds only standard YAML types, not arbitrary Java objects named by
			// tags.
			SafeConstructor constructor = new SafeConstructor();
			Representer representer = new Representer();
			DumperOptions dumperOptions = new DumperOptions();
			Resolver snakeResolver = new Resolver();
			Yaml yaml =
					new Yaml(constructor, representer, dumperOptions, snakeResolver);
			// Every document in the stream is passed on as a separate root.
			Iterable<Object> yamlRoots = yaml.loadAll(inputStream);
			// Relative file paths in the simlet resolve against the simlet folder.
			FileObjectDslToGear.setBaseFolder(
					IOUtils.initFilePath(yamlFileName).getAbsoluteFile().getParentFile());
			try {
				gears = new HttpSimletDslToGear().deserialize(yamlRoots);
			} finally {
				FileObjectDslToGear.setBaseFolder(null);
			}
		}  catch(FileNotFoundException e) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug(
					methodTag+": can't locate file='"+yamlFileName+"'");
			return null;
		} catch (IOException e) {
			// Wrap IOException in a runtime exception and throw.
			throw new IllegalArgumentException(methodTag+": "+e.getMessage(), e);
		} finally {
			IOUtils.closeSafely(inputStream);
		}

		// convert Gears to byte array
		Beans beans = new Gear2SpringBean().convertToBeans(gears);
		StringWriter writer = new StringWriter();
		try {
			SpringConfigGeneratorUtil.serializeBeans(beans, writer);
			return writer.toString().getBytes(Charset.forName("UTF-8"));
		} catch (IOException e) {
			// A failed serialization returns null, so readFileAsBArray then reads the XML file
			// itself.
			return null;
		} finally {
			IOUtils.closeSafely(writer);
		}
	}

	private static int indexOfLastSeparator(String filename) {
		if (filename == null) {
			return -1;
		}
		int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
		int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
		// Checks both separators so mixed-style paths work; -1 means neither occurs.
		return Math.max(lastUnixPos, lastWindowsPos);
	}

}

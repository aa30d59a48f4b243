package com.braberix.spring.config;

import com.apimastery.logging.Logger;
import com.apimastery.logging.LoggerFactory;
import com.braberix.common.type.Ranked;
import com.braberix.common.type.RankedObjectsComparator;
import com.braberix.config.AppConfig;
import com.braberix.config.AppConfigFactory;
import com.braberix.config.AppConfigFactoryUser;
import com.braberix.config.SimPropsConfig;
import com.braberix.input.InputMatcher;
import com.braberix.input.InputMatcherConfig;
import com.braberix.input.MultiInputMatcher;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.GenericApplicationContext;

/**<B>Config</B> - Spring implementation of an InputMatcherConfig.
 * <p/>
 */
public class SpringInputMatcherConfig implements InputMatcherConfig, AppConfigFactoryUser {

	//
	// Static variables
	//

	private static final Class<?> CLASS = SpringInputMatcherConfig.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = LoggerFactory.getLogger(CLASS);

	/** Comparator for ranked objects. */
	private static final Comparator<Ranked> RANK_COMPARATOR = RankedObjectsComparator.getInstance();

	static {
		// The static initializer and init() both leave the shared matcher unset, so the first
		// getInputMatcher call always runs discovery.
		init();
	}

	/** This method executes the main initialization logic. */
	public synchronized static void init() {
		mInputMatcher = null;
	}


	//
	// Instance variables
	//

	private AppConfigFactory mAppConfigFactory = null;
	/**
	 * Static although set through an instance method, so every instance shares one cached matcher.
	 */
	private static InputMatcher<?> mInputMatcher = null;


	//
	// Public methods
	//

	/** Returns the app config factory used to discover the input matchers. */
	public AppConfigFactory getAppConfigFactory() {
		return mAppConfigFactory;
	}

	/** Sets the app config factory used to discover the input matchers. */
	public void setAppConfigFactory(AppConfigFactory appCfgFactory) {
		mAppConfigFactory = appCfgFactory;
	}


	/** Returns the cached matcher; it is rediscovered when none is cached or the configs are not primed. */
	@Override
	public InputMatcher<?> getInputMatcher(AppConfig appCfg) {
		boolean prime =
				(Boolean)SimPropsConfig.getValue(
						appCfg, "braberix.configs.prime", false);
		// Without priming, discovery reruns on every call; with priming, the first discovered
		// matcher is reused for the life of the class or until init() clears it.
		if ((mInputMatcher == null) || !prime) {
			// Discovery uses this instance's factory, but the result is stored in the shared
			// static field.
			mInputMatcher = discoverAllInputMatchers(mAppConfigFactory);
		}

		return mInputMatcher;
	}


	//
	// Private methods
	//

	@SuppressWarnings("unchecked")
	private static synchronized InputMatcher discoverAllInputMatchers(AppConfigFactory appCfgFactory) {
		final String methodTag = CLASS_NAME + ".discoverAllInputMatchers(AppConfigFactory)";
		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+"entry");

		SpringSimletConfig springSimletConfig = SpringSimletConfig.getInstance();
		// This is the default key for accessing the BeanFactory.
		String beanFactoryKey = "simletConfigKey";

		// The loop below does not check for null, so a null list from the factory fails there with
		// a NullPointerException.
		List<BeanFactory> beanFactories = appCfgFactory.getAppConfigsByName(
				springSimletConfig, beanFactoryKey, BeanFactory.class);
		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+"discovered "+
				(beanFactories == null ? "0" : beanFactories.size())+" object bean factories");

		// Loop over bean factories. Collect their input matchers.
		List<InputMatcher> allInputMatchers = new LinkedList<InputMatcher>();
		InputMatcher inputMatcher;
		// A context that is not yet refreshed or has been closed would fail on getBean, so
		// inactive GenericApplicationContext instances are skipped.
		for (BeanFactory beanFactory : beanFactories) {
			// Bean factories for Spring BeanFactory instances must be active in order to get beans from them.
			if ((beanFactory instanceof GenericApplicationContext) &&
					!((GenericApplicationContext)beanFactory).isActive()) {
				// Bean factory is NOT active. Skip it. Don't call getBean(...) on it.
				continue;
			}

			// Only standard Spring InputMatcher beans are supported.
			// These are defined in the Spring XML as <bean id="inputMatcher" class="...">
			if (beanFactory.containsBean("inputMatcher")) {
				// Only the bean named "inputMatcher" is collected, at most one per factory.
				inputMatcher = beanFactory.getBean("inputMatcher", InputMatcher.class);
				allInputMatchers.add(inputMatcher);
				if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+"discovered matcher "+inputMatcher);
			}
		}
		if (LOGGER.isDebugEnabled()) LOGGER.debug(methodTag+": "+"discovered "+
				allInputMatchers.size()+" matchers total");

		// Sort by rank and wrap into a MultiInputMatcher.
		Collections.sort(allInputMatchers, RANK_COMPARATOR);
		// An empty list still yields a MultiInputMatcher, never null.
		return new MultiInputMatcher(allInputMatchers);
	}

}

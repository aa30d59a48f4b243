package com.apimastery.config.ext.spring;

import com.apimastery.config.ConfigGroup;
import com.apimastery.config.ConfigResource;
import com.braberix.config.AppConfig;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

/**<B>Config</B> - Config group whose objects are the beans of a Spring context stored under a key.
 */
public class SpringObjectFactory extends ConfigGroup {

	private static final Class<?> CLASS = SpringObjectFactory.class;
	private static final String CLASS_NAME = CLASS.getName();

	private final String mConfigKey;

	protected SpringObjectFactory(String groupName, ConfigResource resource, String configKey) {
		super(groupName, resource);
		mConfigKey = configKey;
	}

	/**
	 * Returns the bean of the given name.
	 *
	 * @throws IllegalStateException if there is no such bean in an active context
	 */
	public Object getObject(AppConfig config, String objKey, Class<?> type) {
		return getObject(config, objKey, type, true);
	}

	/**
	 * Returns the bean of the given name, or null when it is missing and not required.
	 *
	 * @throws IllegalStateException if a required bean is not in an active context
	 */
	public Object getObject(AppConfig config, String objKey, Class<?> type, boolean required) {
		final String methodTag = CLASS_NAME + ".getObject(AppConfig, String, Class, boolean)";

		// The value stored under the key is used as the context; anything that is not a
		// BeanFactory counts as missing.
		Object ctx = config.getObject(this, mConfigKey);
		// A ConfigurableApplicationContext must be active, that is refreshed and not closed; a
		// plain BeanFactory has no such state and is used as is.
		if ((ctx instanceof BeanFactory) &&
				(!(ctx instanceof ConfigurableApplicationContext) || ((ConfigurableApplicationContext)ctx).isActive())) {
			BeanFactory beanFactory = (BeanFactory)ctx;
			if (beanFactory.containsBean(objKey)) {
				// A bean of the wrong type makes Spring throw here instead of taking the
				// missing-bean path below.
				return beanFactory.getBean(objKey, type);
			}
		}
		// A bean missing from a closed context is treated the same as a bean that was never
		// defined.
		if (required) {
			throw new IllegalStateException(methodTag + ": no object '" + objKey + "'" +
					" in an active config for cfgGrp='" + getGroupName() + "', cfgKey='" + mConfigKey + "'" +
					", config=" + config);
		}
		return null;
	}

}

package com.braberix.config;

/**<B>Config</B> - An object that uses an app config factory.
 */
public interface AppConfigFactoryUser {

	/**
	 * Returns the factory last passed to setAppConfigFactory.
	 */
	AppConfigFactory getAppConfigFactory();

	void setAppConfigFactory(AppConfigFactory appConfigFactory);

}

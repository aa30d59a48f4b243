/*
 * Post-processes a Spring bean factory: the inherited processProperties hook hands
 * doProcessProperties the resolver set here, so bean definition values are rewritten through it;
 * the given properties are not read.
 */
package com.apimastery.config.ext.spring;

import com.apimastery.config.resolver.StringValueResolver;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PlaceholderConfigurerSupport;

/**<B>Config</B> - Bean factory post processor that passes every bean definition value through a
 * string value resolver.
 */
public class SpringPropertyPlaceholderConfigurer extends PlaceholderConfigurerSupport {

	private StringValueResolver mStringValueResolver = null;

	public SpringPropertyPlaceholderConfigurer() {
	}

	public void setStringValueResolver(StringValueResolver stringValueResolver) {
		mStringValueResolver = stringValueResolver;
	}

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props)
			throws BeansException {
		// The method reference binds the resolver at once, so setStringValueResolver must be
		// called first; with a null resolver this line throws NullPointerException.
		doProcessProperties(beanFactory, mStringValueResolver::resolve);
	}

}

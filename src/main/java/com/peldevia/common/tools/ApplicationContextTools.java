package com.peldevia.common.tools;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * 从 Spring 容器中取 Bean。
 * Holds the bean factory as a factory post-processor, so it is there before any ordinary bean,
 * such as CodeTools, starts.
 */
@Component
public class ApplicationContextTools implements BeanFactoryPostProcessor {

	private static ConfigurableListableBeanFactory beanFactory;

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) {
		beanFactory = factory;
	}

	public static <T> T getBean(String name, Class<T> type) {
		return beanFactory.getBean(name, type);
	}
}

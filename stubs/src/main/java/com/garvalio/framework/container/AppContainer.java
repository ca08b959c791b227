/*
 * Stand-in for the maker's framework class com.garvalio.framework.container.AppContainer (not served):
 * a static handle on the Spring bean factory. As a BeanFactoryPostProcessor it holds the factory before
 * any ordinary bean (such as a controller whose field initializer calls getBean) is created.
 */
package com.garvalio.framework.container;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class AppContainer implements BeanFactoryPostProcessor {
    private static ConfigurableListableBeanFactory beanFactory;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) {
        beanFactory = factory;
    }

    /**
     * 按类型获取Spring Bean，没有时返回null
     */
    public static <T> T getBean(Class<T> type) {
        return beanFactory == null ? null : beanFactory.getBeanProvider(type).getIfAvailable();
    }
}

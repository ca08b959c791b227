/*
 * Spring Boot entry point for the SDK. Component scanning starts from this package and
 * AppContainer is pulled in through @Import. It declares four beans: a registration for UrlFilter
 * and three ZooKeeper config listeners. The tests start the whole application from this class, so
 * every bean here is part of what they exercise.
 */
package com.garvalio.fresource.sdk.client.api;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.fresource.sdk.client.api.filter.UrlFilter;
import com.garvalio.fresource.sdk.client.api.listener.ZkConfigChildrenListener;
import com.garvalio.fresource.sdk.client.api.listener.ZkConfigListener;
import com.garvalio.fresource.sdk.client.api.listener.ZkConfigRegisterListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * SDK的启动类：扫描SDK组件，注册URL权限过滤器和ZK统一配置监听
 */
@SpringBootApplication
@Import(AppContainer.class)
public class FresourceSdkApplication {

    public static void main(String[] args) {
        SpringApplication.run(FresourceSdkApplication.class, args);
    }

    @Bean
    public FilterRegistrationBean<UrlFilter> urlFilter() {
        // No URL patterns are set, so Spring Boot maps the filter to every request path;
        // WebJobsTest sees it act on both /example.jsp and /report/view.
        return new FilterRegistrationBean<>(new UrlFilter());
    }

    @Bean
    public ZkConfigRegisterListener zkConfigRegisterListener() {
        return new ZkConfigRegisterListener();
    }

    @Bean
    public ZkConfigChildrenListener zkConfigChildrenListener() {
        return new ZkConfigChildrenListener();
    }

    @Bean
    public ZkConfigListener zkConfigListener() {
        return new ZkConfigListener();
    }
}

/*
 * Stand-in for the maker's framework class com.garvalio.framework.configure.ConfigHelper (not served):
 * answers settings from the files that ZkConfigRegisterListener registers, read from the classpath.
 */
package com.garvalio.framework.configure;

import com.garvalio.framework.util.IoTools;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ConfigHelper {
    private static volatile Properties config;

    /**
     * 获取配置项
     */
    public static String getConfig(String key) {
        if (config == null) {
            refreshConfig();
        }
        return config.getProperty(key);
    }

    /**
     * 重新读取配置文件：config/**&#47;*-config.properties、db.properties、system-config.properties、base-config.properties
     */
    public static synchronized void refreshConfig() {
        Properties props = new Properties();
        try {
            for (String[] scan : new String[][] {{"/config", "/**/*-config.properties"}, {"/", "db.properties"},
                    {"/", "system-config.properties"}, {"/", "base-config.properties"}}) {
                for (Resource resource : IoTools.scan(scan[0], scan[1])) {
                    PropertiesLoaderUtils.fillProperties(props, resource);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("读取配置文件失败", e);
        }
        config = props;
    }
}

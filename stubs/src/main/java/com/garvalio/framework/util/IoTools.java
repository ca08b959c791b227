/*
 * Stand-in for the maker's framework class com.garvalio.framework.util.IoTools (not served).
 */
package com.garvalio.framework.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class IoTools {

    /**
     * classes目录（以"/"结尾）
     */
    public static String getClassesPath() {
        try {
            return new File(IoTools.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath() + "/";
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 在classpath中按模式查找资源，如 scan("/config", "/**&#47;*-config.properties")
     */
    public static Resource[] scan(String base, String pattern) throws IOException {
        return new PathMatchingResourcePatternResolver().getResources("classpath*:" + base + pattern);
    }
}

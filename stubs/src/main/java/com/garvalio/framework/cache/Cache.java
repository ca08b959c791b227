/*
 * Stand-in for the maker's framework class com.garvalio.framework.cache.Cache (not served):
 * keeps the system settings in memory.
 */
package com.garvalio.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    private static final Map<String, String> SYSTEM_CONFIG = new ConcurrentHashMap<>();

    public static void setSystemConfig(String key, String value) {
        SYSTEM_CONFIG.put(key, value);
    }
}

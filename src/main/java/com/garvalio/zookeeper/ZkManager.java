/*
 * Keeps one shared ZkClient per key in a static, thread-safe map and routes node writes and reads
 * to the client registered under that key. A client has to be registered through initZkClient
 * first, which both listener base classes call during bean setup. The create, update and delete
 * helpers return false with a warning when no client exists for the key instead of throwing.
 */
package com.garvalio.zookeeper;

import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkManager {
    public static final Logger log = LoggerFactory.getLogger(ZkManager.class);

    /**
     * Lives for the life of the class and is shared by every caller; keys are config keys, or the
     * server connect string when a config has no key.
     */
    private static Map<String, ZkClient> manager = new ConcurrentHashMap<String, ZkClient>();

    /**
     * 初始化zkClient
     * @param config
     * @return
     */
    public static ZkClient initZkClient(ZkConfig config) {
        String key = config.getKey();
        // A null or empty key falls back to the server string, so keyless configs naming the same
        // server share one client; the config itself is changed, so later getKey calls on it
        // return the server string.
        if (StringUtils.isEmpty(key)) {
            config.setKey(config.getServer());
        }
        ZkClient zkClient = manager.get(config.getKey());

        // A repeated init with a known key returns the first client and ignores the new config's
        // timeouts and retry settings.
        if (zkClient != null) {
            log.warn("已存在" + config.getKey() + "的客户端，请确认是否重复初始化zookeeper客户端");
            return zkClient;
        }
        // The constructor starts the connection before the client is stored and returned.
        zkClient = new ZkClient(config);
        manager.put(config.getKey(), zkClient);
        return zkClient;
    }

    /**
     * 获取ZkClient
     * @param key
     * @return
     */
    public static ZkClient getZkClient(String key) {
        // Returns null for a key that was never registered.
        return manager.get(key);
    }

    /**
     * 创建持久节点
     * @param key
     * @param path
     * @param value
     * @return
     */
    public static boolean createPersistent(String key, String path, String value) {
        // False covers both an unknown key and any failure inside the client's create call.
        ZkClient zkClient = getZkClient(key);
        if (zkClient != null) {
            return zkClient.createPersistent(path, value);
        } else {
            log.warn("未找到zkClient,key:" + key);
            return false;
        }
    }

    /**
     * 更新节点
     * @param key
     * @param path
     * @param value
     * @return
     */
    public static boolean update(String key, String path, String value) {
        ZkClient zkClient = getZkClient(key);
        if (zkClient != null) {
            return zkClient.update(path, value);
        } else {
            log.warn("未找到zkClient,key:" + key);
            return false;
        }
    }

    /**
     * 删除节点
     * @param key
     * @param path
     * @return
     */
    public static boolean delete(String key, String path) {
        ZkClient zkClient = getZkClient(key);
        if (zkClient != null) {
            return zkClient.delete(path);
        } else {
            log.warn("未找到zkClient,key:" + key);
            return false;
        }
    }

    /**
     * 查询节点data
     * @param key
     * @param path
     * @return
     */
    public static ZkData getData(String key, String path) {
        ZkClient zkClient = getZkClient(key);
        // A null result means the client failed to read the node.
        return zkClient.getData(path);
    }

    /**
     * 获取子节点
     * @param key
     * @param path
     * @return
     */
    public List<ZkData> getChildrenData(String key, String path) {
        ZkClient zkClient = getZkClient(key);
        // A failed child listing surfaces as a RuntimeException from the client rather than null.
        return zkClient.getChildrenData(path);
    }
}

/*
 * Settings for one ZooKeeper client: a key naming it, the server address, the watched paths and
 * fixed connection limits.
 */
package com.garvalio.zookeeper.config;

import java.util.ArrayList;
import java.util.List;

/**
 * zookeeper客户端配置
 */
public class ZkConfig {
    /**
     * 客户端KEY
     */
    private String key;
    /**
     * zookeeper服务地址，如 localhost:2181
     */
    private String server;
    /**
     * 监听的节点
     */
    private List<String> paths = new ArrayList<String>();
    /**
     * The defaults are 15 s to connect, 60 s per session, 1 s base retry sleep and 3 retries; with
     * no setters, every instance keeps these values.
     */
    private int connectionTimeoutMs = 15000;
    private int sessionTimeoutMs = 60000;
    private int baseSleepTimeMs = 1000;
    private int maxRetries = 3;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Returns the live list, so changes made through it alter this config.
     */
    public List<String> getPaths() {
        return paths;
    }

    /**
     * Appends without checking, so the same path can appear twice.
     */
    public void addPath(String path) {
        paths.add(path);
    }

    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public int getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public int getBaseSleepTimeMs() {
        return baseSleepTimeMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}

/*
 * Value object for one ZooKeeper node: its path, last path segment, data decoded to a string,
 * Stat, and an optional children cache event type that has no setter.
 */
package com.garvalio.zookeeper.data;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.zookeeper.data.Stat;

/**
 * zookeeper节点数据
 */
public class ZkData {
    private String path;
    private String nodeName;
    private String value;
    private Stat stat;
    private PathChildrenCacheEvent.Type type;

    public ZkData() {
    }

    /**
     * @param nodeName 为null时取path的最后一段
     */
    public ZkData(String path, byte[] data, Stat stat, String nodeName, PathChildrenCacheEvent.Type type) {
        this.path = path;
        // Bytes are decoded with the platform default charset; null data stays null rather than
        // becoming an empty string.
        this.value = data == null ? null : new String(data);
        this.stat = stat;
        // For "/manager/a/b" the last '/' is at index 10, so the name is "b". A path with no '/'
        // gives -1 + 1 = 0 and keeps the whole path, and a null path with a null name throws
        // NullPointerException.
        this.nodeName = nodeName != null ? nodeName : path.substring(path.lastIndexOf('/') + 1);
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Stat getStat() {
        return stat;
    }

    public void setStat(Stat stat) {
        this.stat = stat;
    }

    public PathChildrenCacheEvent.Type getType() {
        return type;
    }
}

/*
 * Wraps one Curator client built from a ZkConfig and turns its checked exceptions into simpler
 * results. Create, update and delete log and return false on failure; getData logs and returns
 * null; checkExist and the child-name lookup log and rethrow as RuntimeException. getChildrenData
 * combines two of these: it lists child names, then reads each child through getData using the
 * parent path plus a slash plus the name.
 */
package com.garvalio.zookeeper.client;

import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkClient {

    public static final Logger log = LoggerFactory.getLogger(ZkClient.class);
    /**
     * The same instance is handed to listener caches through getZkClient, so they share this
     * connection.
     */
    private CuratorFramework zkClient;

    public ZkClient(ZkConfig config) {
        // Retries wait with exponential backoff starting from baseSleepTimeMs, for at most
        // maxRetries attempts.
        zkClient = CuratorFrameworkFactory.builder().connectString(config.getServer())
                .connectionTimeoutMs(config.getConnectionTimeoutMs()).sessionTimeoutMs(config.getSessionTimeoutMs())
                .retryPolicy(new ExponentialBackoffRetry(config.getBaseSleepTimeMs(), config.getMaxRetries())).build();
        // start() begins connecting in the background and returns without waiting for a session.
        zkClient.start();
    }

    /**
     * 获取zkClient
     * @return
     */
    public CuratorFramework getZkClient() {
        return zkClient;
    }

    /**
     * 创建zk,持久节点
     * @param path
     * @param value
     * @return
     */
    public boolean createPersistent(String path, String value) {
        try {
            // Missing parents are created too; if the node already exists the call fails and false
            // is returned. The value is encoded with the platform default charset, matching how
            // getData decodes it.
            zkClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
                    .forPath(path, value.getBytes());
            return true;
        } catch (Exception e) {
            log.error("创建节点" + path + "失败！" + value, e);
            return false;
        }
    }

    /**
     * 更新zk的node
     * @param path
     * @param value
     * @return
     */
    public boolean update(String path, String value) {
        try {
            // setData only changes an existing node; a missing node makes the call fail and return
            // false.
            zkClient.setData().forPath(path, value.getBytes());
            return true;
        } catch (Exception e) {
            log.error("更新节点" + path + "失败！" + value, e);
            return false;
        }
    }

    /**
     * 删除node
     * @param path
     * @return
     */
    public boolean delete(String path) {
        try {
            // Removes the node together with its whole subtree.
            zkClient.delete().deletingChildrenIfNeeded().forPath(path);
            return true;
        } catch (Exception e) {
            log.error("更新节点" + path + "失败！", e);
            return false;
        }
    }

    /**
     * 判断节点是否存在
     * @param path
     * @return
     */
    public Stat checkExist(String path) {
        try {
            // Returns null when the node does not exist; only a failed call throws.
            return zkClient.checkExists().forPath(path);
        } catch (Exception e) {
            log.error("判断节点是否存在" + path + "失败！", e);
            throw new RuntimeException("判断节点是否存在" + path + "失败！", e);
        }
    }

    /////////////////查询操作/////////////////////

    /**
     * 查询节点数据，失败时返回null
     * @param path
     * @return
     */
    public ZkData getData(String path) {

        // The read fills this stat, so it carries the node's version and timestamps on return.
        Stat stat = new Stat();
        ZkData zkData = new ZkData();
        try {
            byte[] data = zkClient.getData().storingStatIn(stat).forPath(path);
            if (data != null) {
                zkData.setValue(new String(data));
            }
            // The name is the last segment, e.g. "/app/config/db" splits to ["", "app", "config",
            // "db"] giving "db"; "/" splits to an empty array, so the name stays unset.
            String[] names = path.split("/");
            if (names.length > 0) {
                zkData.setNodeName(names[names.length - 1]);
            }
        } catch (Exception e) {
            log.error("查詢节点" + path + "失败！", e);
            return null;
        }

        // Reached only on success, so callers get either a complete ZkData or null.
        zkData.setStat(stat);
        zkData.setPath(path);
        return zkData;
    }

    /**
     * A child that fails to read is added as a null entry, so the list length matches the child
     * count.
     */
    public List<ZkData> getChildrenData(String path) {
        List<ZkData> zkDataList = new ArrayList<ZkData>();
        List<String> childList = getChildrenNodeName(path);
        if (childList != null) {
            for (String childPath : childList) {
                zkDataList.add(getData(path + "/" + childPath));
            }
            return zkDataList;
        }
        return zkDataList;
    }

    public List<String> getChildrenNodeName(String path) {
        try {
            // Returns bare child names, not full paths.
            return zkClient.getChildren().forPath(path);
        } catch (Exception e) {
            log.error("查詢子节点" + path + "失败！", e);
            throw new RuntimeException("查詢子节点" + path + "失败！", e);
        }
    }
}

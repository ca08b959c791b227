/*
 * Base class for Spring beans that watch single nodes: once properties are set, it asks the
 * subclass for a ZkConfig, gets or creates the shared client through ZkManager, and starts one
 * NodeCache per configured path. Each change is wrapped in a ZkData and passed to the subclass's
 * nodeChanged, or null when the node no longer exists. A null config skips setup. Startup
 * exceptions are logged rather than thrown, and one failing path stops the paths after it.
 */
package com.garvalio.zookeeper.listener;

import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 数据监听
 */
public abstract class ZkNodelistener implements InitializingBean {

    public static Logger logger = LoggerFactory.getLogger(ZkNodelistener.class);

    @Override
    public void afterPropertiesSet() throws Exception {

        ZkConfig config = this.initConfig();
        if (config == null) {
            return;
        }

        final ZkClient client = ZkManager.initZkClient(config);
        final ZkNodelistener listener = this;

        try {
            if (config.getPaths() != null && config.getPaths().size() > 0) {

                for (final String path : config.getPaths()) {

                    // False means node data is read as stored, not decompressed.
                    final NodeCache cache = new NodeCache(client.getZkClient(),
                            path, false);
                    // start(true) builds the cached data before returning, so getCurrentData
                    // already has a value when the listener is attached.
                    cache.start(true);
                    // 为节点添加watcher
                    cache.getListenable().addListener(new NodeCacheListener() {
                        public void nodeChanged() throws Exception {
                            ChildData data = cache.getCurrentData();
                            ZkData zkdata = null;
                            // A deleted or missing node leaves getCurrentData null, so the
                            // subclass receives null.
                            if (data != null) {
                                zkdata = new ZkData(path, data.getData(), data
                                        .getStat(), null, null);
                            }
                            listener.nodeChanged(zkdata);
                        }
                    });
                }

                logger
                        .info(this.getClass().getName() + "监听启动完成");
            } else {
                logger.info(this.getClass().getName() + "没有监听节点");
            }
        } catch (Exception e) {
            logger.error(this.getClass().getName() + "监听启动失败", e);
        }
    }

    /**
     * 初始化zkconfig
     * @return
     */
    public abstract ZkConfig initConfig();

    public abstract void nodeChanged(ZkData data);

}

/*
 * Base class for Spring beans that watch the direct children of configured paths: once properties
 * are set, it takes a ZkConfig from the subclass, obtains the shared client from ZkManager and
 * starts one PathChildrenCache per path. Each child event that carries data becomes a ZkData,
 * including the event type, and is passed to childEvent. A null config skips setup; startup
 * exceptions are logged rather than thrown, and one failing path stops the rest.
 */
package com.garvalio.zookeeper.listener;

import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 子节点监听
 */
public abstract class ZkPathChildrenlistener implements InitializingBean {
    public static Logger logger = LoggerFactory.getLogger(ZkPathChildrenlistener.class);

    @Override
    public void afterPropertiesSet() {
        ZkConfig config = initConfig();
        if (config == null) {
            return;
        }

        final ZkClient client = ZkManager.initZkClient(config);
        final ZkPathChildrenlistener listener = this;
        try {
            if (config.getPaths() != null && config.getPaths().size() > 0) {
                for (final String path : config.getPaths()) {
                    // True caches each child's data bytes along with its stat, so events carry the
                    // node contents.
                    PathChildrenCache cache = new PathChildrenCache(client.getZkClient(), path, true);
                    // Existing children are loaded in the background, and the cache signals the
                    // end of that load with an INITIALIZED event.
                    cache.start(PathChildrenCache.StartMode.POST_INITIALIZED_EVENT);
                    cache.getListenable().addListener(new PathChildrenCacheListener() {
                        @Override
                        public void childEvent(CuratorFramework curatorFramework, PathChildrenCacheEvent event) throws Exception {
                            final ChildData data = event.getData();

                            // Events without child data, such as INITIALIZED and connection-state
                            // events, are dropped, so subclasses only see changes to individual
                            // children.
                            if (data != null) {
                                // The path is the child's own full path, not the watched parent
                                // path.
                                ZkData zkdata = new ZkData(data.getPath(), data.getData(), data.getStat(), null, event.getType());
                                listener.childEvent(zkdata);
                            }
                        }
                    });

                    logger.info(this.getClass().getName() + "监听启动完成，节点：" + path);
                }
            } else {
                logger.info(this.getClass().getName() + "没有监听节点");
            }
        } catch (Exception e) {
            logger.error(this.getClass().getName() + "监听启动失败", e);
        }
    }

    public abstract ZkConfig initConfig();

    /**
     * 事件回调
     * @param data
     */
    public abstract void childEvent(ZkData data);

}

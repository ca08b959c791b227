/*
 * Checks the ZooKeeper side against the embedded server. It covers settings files registered as
 * nodes at start, live reload of a setting when its file node is written, a listener callback,
 * ZkManager and ZkClient calls, and user sync nodes under /sync/sdkDemo. Each settings file is one
 * node whose value is the file name, with one child per key holding that key's value.
 */
package com.garvalio.fresource.sdk.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.util.IoTools;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.listener.ZkConfigListener;
import com.garvalio.fresource.sdk.client.api.sync.user.SyncUserService;
import com.garvalio.fresource.sdk.client.api.sync.user.data.zkUserData;
import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 统一配置注册和实时更新、节点监听、ZkManager/ZkClient、同步用户
 */
class ZookeeperJobsTest extends SdkTestBase {
    private static final String FILE_NODE = "/config/sdkDemo/config_zk_sdk-config.properties";
    private static final String MESSAGE = "CONTROLLER.SUCCESS.MESSAGE";

    private ZkClient configClient() {
        return ZkManager.getZkClient(AppParameters.ZK_CONFIG_KEY);
    }

    @Test
    void settingsFilesRegisteredAtStart() {
        assertEquals("sdk-config.properties", configClient().getData(FILE_NODE).getValue());
        assertEquals("sdkDemo", configClient().getData(FILE_NODE + "/cac.sdk.appCode").getValue());
        assertTrue(configClient().getChildrenNodeName(FILE_NODE).containsAll(List.of(MESSAGE, "sso.whiteUrls")));
    }

    @Test
    void fileNodeUpdateRewritesTheFileAndTheSettings() throws Exception {
        try {
            setMessage("saved-by-zk");
            // The setUserInfo endpoint replies with this message setting, so its text shows the
            // reload reached the running app. The classpath properties file is rewritten too,
            // keeping keys that were not changed.
            assertEquals("saved-by-zk", rest.postForObject("/fresource/api/setUserInfo?userId=1", null, String.class));
            String file = Files.readString(Path.of(IoTools.getClassesPath(), "config/sdk-config.properties"));
            assertTrue(file.contains(MESSAGE + "=saved-by-zk") && file.contains("cac.sdk.appCode=sdkDemo"));
        } finally {
            // Restored in finally so later tests see success again.
            setMessage("success");
        }
    }

    private void setMessage(String value) throws InterruptedException {
        // The child changes first; the file node write that follows, with the same file name, is
        // what this test relies on to trigger the reload. The setting is then polled up to 100
        // times at 100 ms, 10 seconds in all, before the final assert.
        configClient().update(FILE_NODE + "/" + MESSAGE, value);
        configClient().update(FILE_NODE, "sdk-config.properties");
        for (int i = 0; i < 100 && !value.equals(ConfigHelper.getConfig(MESSAGE)); i++) {
            Thread.sleep(100);
        }
        assertEquals(value, ConfigHelper.getConfig(MESSAGE));
    }

    @Test
    void configNodeWatchCallsBack() throws Exception {
        BlockingQueue<ZkData> changes = new LinkedBlockingQueue<>();
        // An anonymous subclass queues each change. It is not a Spring bean, so afterPropertiesSet
        // is called by hand to start watching. The queue hands the event from the watcher thread
        // to the test, and poll gives up after 10 seconds.
        new ZkConfigListener() {
            @Override
            public void nodeChanged(ZkData data) {
                changes.add(data);
            }
        }.afterPropertiesSet();
        configClient().update("/config/sdkDemo", "changed");
        ZkData change = changes.poll(10, TimeUnit.SECONDS);
        assertEquals("changed", change.getValue());
        assertEquals("/config/sdkDemo", change.getPath());
    }

    @Test
    void zkManagerCalls() {
        ZkConfig config = new ZkConfig();
        config.setServer("localhost:2181");
        ZkClient client = ZkManager.initZkClient(config);
        // A second init with the same config returns the same client, and the key is read only
        // after init.
        assertSame(client, ZkManager.initZkClient(config));
        String key = config.getKey();
        // Neither /manager nor /manager/a is made first, so createPersistent builds the parents.
        assertTrue(ZkManager.createPersistent(key, "/manager/a/b", "1"));
        assertTrue(client.createPersistent("/manager/a/c", "3"));
        assertTrue(ZkManager.update(key, "/manager/a/b", "2"));
        assertEquals("b", ZkManager.getData(key, "/manager/a/b").getNodeName());
        // Child order is not fixed, so values are sorted before comparing.
        assertEquals(List.of("2", "3"), new ZkManager().getChildrenData(key, "/manager/a").stream()
                .map(ZkData::getValue).sorted().collect(Collectors.toList()));
        // Deleting /manager removes its whole subtree. Reads of missing nodes then give null, and
        // update through an unknown client key returns false.
        assertTrue(ZkManager.delete(key, "/manager"));
        assertNull(client.checkExist("/manager"));
        assertNull(ZkManager.getData(key, "/manager/a/b"));
        assertFalse(ZkManager.update("no-such-client", "/manager", "1"));
    }

    @Test
    void syncUserSaveUpdateAndDelete(@Autowired SyncUserService sync) {
        User2 user = new User2();
        user.setId("sync-1");
        user.setUserName("张三");
        // Saving the same id twice updates one JSON node holding source and user. Deleting keeps
        // the node, sets its source to the app's sync value and clears the user.
        assertTrue(sync.saveOrUpdateUser(user));
        user.setUserName("张三丰");
        assertTrue(sync.saveOrUpdateUser(user));
        assertEquals("张三丰", syncData("sync-1").getUser().getUserName());
        assertTrue(sync.delUser("sync-1"));
        assertEquals(AppParameters.ZK_SYNC_APP, syncData("sync-1").getSource());
        assertNull(syncData("sync-1").getUser());
    }

    @Test
    void syncUserLeavesCacSourcedDataAlone(@Autowired SyncUserService sync) {
        // A node whose source is 0 came from CAC, so the sync service refuses both save and delete
        // and leaves the user as CAC wrote it.
        String cacData = "{\"source\":\"0\",\"user\":{\"id\":\"cac-1\",\"userName\":\"来自CAC\"}}";
        ZkManager.getZkClient(AppParameters.ZK_SYNC_KEY).createPersistent("/sync/sdkDemo/cac-1", cacData);
        User2 user = new User2();
        user.setId("cac-1");
        user.setUserName("本地");
        assertFalse(sync.saveOrUpdateUser(user));
        assertFalse(sync.delUser("cac-1"));
        assertEquals("来自CAC", syncData("cac-1").getUser().getUserName());
    }

    private static zkUserData syncData(String userId) {
        return JSON.parseObject(ZkManager.getZkClient(AppParameters.ZK_SYNC_KEY).getData("/sync/sdkDemo/" + userId).getValue(), zkUserData.class);
    }
}

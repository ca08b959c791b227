/*
 * Writes user records as JSON into ZooKeeper nodes whose path is built from the sync namespace,
 * SSOConfig.appCode and the user id. One ZkClient is created per instance during field
 * initialization, and both operations use it. Before writing, each operation checks whether the
 * node exists. An absent node is created as persistent. An existing node is overwritten only when
 * its stored source equals AppParameters.ZK_SYNC_APP; otherwise the operation logs an error and
 * returns false.
 */
package com.garvalio.fresource.sdk.client.api.sync.user.impl;

import com.alibaba.fastjson.JSON;
import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.sync.user.SyncUserService;
import com.garvalio.fresource.sdk.client.api.sync.user.data.zkUserData;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;

import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * to synchronous ac data to zk
 */
@Component
public class SyncUserServiceImpl implements SyncUserService {
	Logger logger = LoggerFactory.getLogger(SyncUserServiceImpl.class);
	/**
	 * Runs during construction, so the ZooKeeper key and server in AppParameters are read once, at
	 * the moment this bean is instantiated.
	 */
	private ZkClient zkClient = initZKClient();

	@Override
	public boolean saveOrUpdateUser(User2 user) {
		//建立ac数据结构体
		zkUserData zkUser = new zkUserData();
		zkUser.setUser(user);
		zkUser.setSource(AppParameters.ZK_SYNC_APP);
		// Example: with appCode "a1" and user id "u7" the path is ZK_SYNC_NAMESPACE + "a1/u7". Any
		// separator between the namespace and appCode must come from the namespace itself.
		String path = AppParameters.ZK_SYNC_NAMESPACE + SSOConfig.appCode + "/"+user.getId();
		
		Stat stat = this.zkClient.checkExist(path);
		boolean result = false;
		String userJson = JSON.toJSONString(zkUser);
		if(stat != null) {// 存在
			ZkData zkData = this.zkClient.getData(path);			
			zkUserData zkUser2 = JSON.parseObject(zkData.getValue(), zkUserData.class);
			// Only nodes written by this app are overwritten; a node from another source is left
			// as it is, and false is returned.
			if(AppParameters.ZK_SYNC_APP.equals(zkUser2.getSource())) {
				result = this.zkClient.update(path, userJson);
			}else {				
				logger.error("已经存在从cac同步过来的用户数据，本地未更新"+ userJson);
			}
		}else {
			result = this.zkClient.createPersistent(path, userJson);
		}
		return result;
	}
	
	@Override
	public boolean delUser(String userId) {
		//建立ac数据结构体
		zkUserData zkUser = new zkUserData();
		zkUser.setSource(AppParameters.ZK_SYNC_APP);
		// This does not remove the node. It writes a record with this app's source and no user,
		// creating the node if absent, under the same source check as saveOrUpdateUser.
		String path = AppParameters.ZK_SYNC_NAMESPACE + SSOConfig.appCode + "/" + userId;
		Stat stat = this.zkClient.checkExist(path);
		boolean result = false;
		String userJson = JSON.toJSONString(zkUser);
		if(stat != null) {// 存在
			ZkData zkData = this.zkClient.getData(path);
			zkUserData zkUser2 = JSON.parseObject(zkData.getValue(), zkUserData.class);
			if(AppParameters.ZK_SYNC_APP.equals(zkUser2.getSource())) {
				result = this.zkClient.update(path, userJson);
			}else {				
				logger.error("已经存在从cac同步过来的用户数据，本地未更新"+ userJson);
			}
		}else {
			result = this.zkClient.createPersistent(path, userJson);
		}
		return result;
	}

	/**
	 * 连接zk客户端
	 */
	public ZkClient initZKClient() {
		ZkConfig config = new ZkConfig();
		config.setKey(AppParameters.ZK_SYNC_KEY);
		config.setServer(AppParameters.CAC_SDK_ZK_SERVER);
		return ZkManager.initZkClient(config);
	}

	
}

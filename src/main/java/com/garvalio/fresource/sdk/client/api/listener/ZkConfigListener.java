/*
 * Builds a node-listener config with the same client key, server and app namespace path as
 * ZkConfigChildrenListener. nodeChanged has an empty body, so node change events lead to no action
 * here.
 */
package com.garvalio.fresource.sdk.client.api.listener;

import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;
import com.garvalio.zookeeper.listener.ZkNodelistener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkConfigListener extends ZkNodelistener {
	public static final Logger log = LoggerFactory.getLogger(ZkConfigListener.class);

	@Override
	public ZkConfig initConfig() {
		ZkConfig config = new ZkConfig();
		config.setKey(AppParameters.ZK_CONFIG_KEY);
		config.setServer(AppParameters.CAC_SDK_ZK_SERVER);
		config.addPath(AppParameters.ZK_CONFIG_NAMESPACE + SSOConfig.appCode);
		return config;
	}

	@Override
	public void nodeChanged(ZkData data) {
	}


}

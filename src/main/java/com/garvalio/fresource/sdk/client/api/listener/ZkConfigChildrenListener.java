/*
 * Keeps properties files on the classpath in step with ZooKeeper config nodes under the app's
 * namespace (ZK_CONFIG_NAMESPACE plus SSOConfig.appCode). When a file node's children change,
 * childEvent calls updateConfigFile, which maps the node path back to a file path. It reads every
 * child through the client registered under ZK_CONFIG_KEY, rewrites the file as key=value lines,
 * then reloads the config.
 */
package com.garvalio.fresource.sdk.client.api.listener;

import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.util.IoTools;
import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;
import com.garvalio.zookeeper.data.ZkData;
import com.garvalio.zookeeper.listener.ZkPathChildrenlistener;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkConfigChildrenListener extends ZkPathChildrenlistener{
	public static final Logger log=LoggerFactory.getLogger(ZkConfigChildrenListener.class);
	
	@Override
	public ZkConfig initConfig() {
		ZkConfig config=new ZkConfig();
		config.setKey(AppParameters.ZK_CONFIG_KEY);
		config.setServer(AppParameters.CAC_SDK_ZK_SERVER);
		config.addPath(AppParameters.ZK_CONFIG_NAMESPACE+SSOConfig.appCode);
		return config;
	}
	@Override
	public void childEvent(ZkData data) {
		// Only CHILD_UPDATED causes any work; every other event type is ignored.
		switch (data.getType()) {
		case CHILD_ADDED:
			
			break;
		case CHILD_UPDATED:
			updateConfigFile(data);
			break;
		case CHILD_REMOVED:
			break;
		case CONNECTION_LOST:
			break;
		case CONNECTION_RECONNECTED:
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 更新配置文件
	 * 
	 * @param data
	 */
	public List<ZkData> updateConfigFile(ZkData data) {
		// The part of the node path after the namespace prefix has each ZK_FILE_SPLIT match (a
		// regex) turned into "/", then is appended to the classes path. A path without that prefix
		// leaves a one-element split, and indexing [1] throws before the try.
		String path = IoTools.getClassesPath() + data.getPath().split(AppParameters.ZK_CONFIG_NAMESPACE+SSOConfig.appCode+"/")[1].replaceAll(AppParameters.ZK_FILE_SPLIT, "/");
		log.info("更新配置文件"+path);
		List<ZkData> zkDataList =getChildrenData(data.getPath());
		StringBuffer buffer = new StringBuffer("");
		for (ZkData zkData : zkDataList) {
			// Each child becomes one key=value line ending in CRLF; with no children the file is
			// written empty.
			buffer.append(zkData.getNodeName()+"="+zkData.getValue()).append("\r\n");
		}
		File file = new File(path);
		FileWriter fw;
		try {
			fw = new FileWriter(file);
			fw.write(buffer.toString());
			fw.flush();
			fw.close();
			// The refresh comes after the file is closed, so the reload reads the new contents;
			// any failure is only logged and the fetched list is still returned.
			ConfigHelper.refreshConfig();
		} catch (Exception e) {
			log.error("更新统一配置写入文件失败" + path, e);
		}
		return zkDataList;
	}
	public List<ZkData> getChildrenData(String parentPath){
		// Depends on a client already registered under ZK_CONFIG_KEY, as
		// ZkConfigRegisterListener.afterPropertiesSet does.
		ZkClient zkClient=ZkManager.getZkClient(AppParameters.ZK_CONFIG_KEY);
		return zkClient.getChildrenData(parentPath);
	}
}

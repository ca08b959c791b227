/*
 * At Spring bean initialisation, connects a ZooKeeper client under ZK_CONFIG_KEY and scans the
 * classpath for config properties files. Each file is published as a persistent node under the app
 * namespace, and each of its keys becomes a child node holding that key's value. Every key is also
 * written into the local system config cache. The resulting node paths are the ones
 * ZkConfigChildrenListener maps back to files.
 */
package com.garvalio.fresource.sdk.client.api.listener;

import com.garvalio.framework.cache.Cache;
import com.garvalio.framework.util.IoTools;
import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.zookeeper.ZkManager;
import com.garvalio.zookeeper.client.ZkClient;
import com.garvalio.zookeeper.config.ZkConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ZkConfigRegisterListener implements InitializingBean{

	public static final Logger log=LoggerFactory.getLogger(ZkConfigRegisterListener.class);
	public void afterPropertiesSet() {
		ZkConfig config=new ZkConfig();
		config.setKey(AppParameters.ZK_CONFIG_KEY);
		config.setServer(AppParameters.CAC_SDK_ZK_SERVER);
		
		ZkClient zkClient=ZkManager.initZkClient(config);
		
		Set<Resource> resSet=getResources();
		Iterator<Resource> resIterator=resSet.iterator();
		while(resIterator.hasNext()){
			Resource resource=resIterator.next();
			try {
				// Spring's getFile throws FileNotFoundException for a resource that is not a plain
				// file, such as one inside a jar; that case is caught and logged below.
				File file=resource.getFile();
				log.info("配置文件路径"+file.getCanonicalPath());
				Properties systemProps =PropertiesLoaderUtils.loadProperties(resource);
				// Example: "...\WEB-INF\classes\config\a-config.properties" becomes
				// "config/a-config.properties" once backslashes are normalised and the text after
				// the first "/classes/" is kept. The "/" is then replaced by ZK_FILE_SPLIT, so the
				// whole relative path forms a single node name.
				String path=file.getCanonicalPath().replaceAll("\\\\", "/").split("/classes/")[1].replaceAll("/", AppParameters.ZK_FILE_SPLIT);
				String zkFilePath=AppParameters.ZK_CONFIG_NAMESPACE+SSOConfig.appCode+"/"+path;
				Stat stat=zkClient.checkExist(zkFilePath);
				// An existing file node is deleted and recreated on every start, with the file
				// name as its value.
				if(stat!=null){
					zkClient.delete(zkFilePath);
				}
				zkClient.createPersistent(zkFilePath,file.getName());
				Set<Object> keySet=systemProps.keySet();
				for(Iterator<Object> i=keySet.iterator();i.hasNext();){
					String key=i.next().toString();
					Cache.setSystemConfig(key,systemProps.getProperty(key));
					String keyPath =zkFilePath+"/"+key;
					Stat stat2=zkClient.checkExist(keyPath);
					// Key nodes are created when absent and otherwise overwritten, so values from
					// the local file win.
					if(stat2==null){
						zkClient.createPersistent(keyPath, systemProps.getProperty(key));
					}else{
						zkClient.update(keyPath, systemProps.getProperty(key));
					}
				}
			} catch (FileNotFoundException e) {
				log.error("文件没有找到:" + e.getMessage());
			}catch (Exception e){
				log.error("注册统一配置失败",e);
			}
		}
		
	}
	
	/**
	 * 根据*-config.properties匹配配置文件，另加db.properties、system-config.properties、base-config.properties
	 */
	public  Set<Resource> getResources() {
		// The HashSet drops duplicate resources. Only the first match is kept for each of the
		// three fixed file names, and any scan error returns whatever was collected before it.
		Set<Resource> resSet = new HashSet<Resource>();
		try {
			Resource[] resources = IoTools.scan("/config", "/**/*-config.properties");
			for (int i = 0; i < resources.length; i++) {
				resSet.add(resources[i]);
			}
			Resource[] dbs = IoTools.scan("/", "db.properties");
			if (dbs.length > 0) {
				resSet.add(dbs[0]);
			}
			Resource[] systems = IoTools.scan("/", "system-config.properties");
			if (systems.length > 0) {
				resSet.add(systems[0]);
			}
			Resource[] bases = IoTools.scan("/", "base-config.properties");
			if (bases != null && bases.length > 0) {
				resSet.add(bases[0]);
			}
		} catch (Throwable e) {
			log.error("SystemConfigure.getResources has error", e);
		}
		return resSet;
	}

}

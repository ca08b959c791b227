/*
 * Serializable holder that pairs a User2 with a source tag. SyncUserServiceImpl writes it to
 * ZooKeeper nodes as JSON and reads the source back to decide whether it may overwrite a node.
 */
package com.garvalio.fresource.sdk.client.api.sync.user.data;

import com.garvalio.fresource.sdk.client.api.domain.User2;

import java.io.Serializable;

/**
 * zk节点中存入的数据对象
 * @ClassName: zkUserData 
 */
public class zkUserData implements Serializable {
	private static final long serialVersionUID = -3029572598186787076L;
	private String source;//数据同步来源
	private User2 user;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public User2 getUser() {
		return user;
	}

	public void setUser(User2 user) {
		this.user = user;
	}

}

package com.garvalio.fresource.sdk.client.api.sync.user;

import com.garvalio.fresource.sdk.client.api.domain.User2;

/**
 * 待同步操作
 * @ClassName: SyncUserService 
 */
public interface SyncUserService {
	/**
	 * 单条添加更新
	 * @param user
	 * @return
	 */
	public boolean saveOrUpdateUser(User2 user);
	
	/**
	 * 单条删除
	 * @param userId
	 * @return
	 */
	public boolean delUser(String userId);
}

package com.garvalio.fresource.sdk.client.api.sync;

import com.garvalio.fresource.sdk.client.api.domain.User2;

import java.util.List;
import java.util.Map;

/**
 * 待同步服务
 * @ClassName: SyncService 
 */
public interface SyncService {
	/**
	 * 单条添加更新
	 * @param user
	 * @return
	 */
	public Map<String, String> saveOrUpdateUser(User2 user);
	
	/**
	 * 多条添加更新
	 * @param userList
	 * @return
	 */
	public Map<String, String> saveOrUpdateUserList(List<User2> userList);
	
	/**
	 * 单个删除
	 * @param userId
	 * @return
	 */
	public Map<String, String> deleteUser(String userId);

	/**
	 * 多个删除
	 * @param userIds
	 * @return
	 */
	public Map<String, String> deleteUsers(String[] userIds);

}

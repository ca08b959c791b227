package com.garvalio.fresource.sdk.client.api.service;

import com.garvalio.fresource.sdk.client.api.domain.FResource;
import com.garvalio.fresource.sdk.client.api.domain.Resourcetree;
import com.garvalio.fresource.sdk.client.api.domain.User;
import com.garvalio.fresource.sdk.client.api.domain.User2;

import java.util.List;
import java.util.Map;

/**
 * FRESOURCE接口服务类
 */

public interface IFresourceService {

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public User getUserInfo();

	/**
	 * 根据角色编号查询用户列表
	 * 
	 * @param roleCode
	 * @return
	 */
	public List<String> getUsersByRoleCode(String roleCode);

	/**
	 * 获取资源列表
	 * 
	 * @return
	 */
	public List<FResource> getAllResources();

	/**
	 * 获取某个类型的资源列表
	 * 
	 * @param resourceType
	 *            资源类型
	 * @return
	 */
	public List<FResource> getResourcesByType(String resourceType);

	/**
	 * 获取资源列表（父子结构）
	 * 
	 * @param parentCode
	 * @return
	 */
	public List<FResource> getResourcesByParentCode(String parentCode);

	/**
	 * 获取资源列表
	 * 
	 * @param resourceType
	 *            资源类型
	 * @param parentCode
	 * @return
	 */
	public List<FResource> getResources(String resourceType, String parentCode);

	/**
	 * 保存用户信息（新增或者修改）
	 * 
	 * @param userId
	 * @param loginName
	 * @param userName
	 * @param password
	 * @return
	 */
	public String saveUser(String userId, String loginName, String userName, String password);

	/**
	 * 保存用户信息
	 * 
	 * @param userId
	 * @param loginName
	 * @param userName
	 * @param password
	 * @return
	 */
	public String saveUserOnly(String userId, String loginName, String userName, String password);

	/**
	 * 修改用户密码
	 * 
	 * @param userId
	 * @param newPass
	 * @param oldPass
	 */
	public void updatePassword(String userId, String newPass, String oldPass);

	/**
	 * 查询所有用户
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllUser();

	/**
	 * 删除用户
	 * 
	 * @param userId
	 */
	public void deleteUser(String userId);

	/**
	 * 取权限信息
	 * 
	 * @return
	 */
	public Map<String, List<String>> getAuthorizationInfo();

	/**
	 * 取所有角色
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllRole();

	/**
	 * 获取用户详细信息
	 * 
	 * @param userId
	 * @return
	 */
	public User getUserInfo(String userId);

	/**
	 * 获取应用信息
	 * 
	 * @return
	 */
	public Object getAppInfo();

	/**
	 * 修改用户详细信息
	 * 
	 * @param needUpdatePwd
	 * @param disabled
	 * @param resetPwd
	 * @param userId
	 */
	public void setUserInfo(String needUpdatePwd, String disabled, String resetPwd, String userId);

	/**
	 * 初始化用户密码
	 * 
	 * @param resetPwd
	 * @param userId
	 */
	public void restPassword(String resetPwd, String userId);

	/**
	 * 为用户添加删除角色
	 * 
	 * @param userId
	 * @param roleIds
	 * @param isUpdate
	 */
	public void grantRole4User(String userId, String roleIds, boolean isUpdate);

	/**
	 * 通过用户名获取用户信息
	 * 
	 * @param loginName
	 * @return
	 */
	public User getUserInfoByLoginName(String loginName);

	/**
	 * 注册推送设备信息
	 * 
	 * @param deviceInfo
	 *            必须包含 devid,devtype
	 */
	public void registerDivece(Map<String, String> deviceInfo);

	/**
	 * 删除推送设备信息
	 * 
	 * @param deviceInfo
	 *            必须包含devid
	 */
	public void unregisterDivece(Map<String, String> deviceInfo);

	/**
	 * 查询角色的权限资源信息
	 * 
	 * @param resourceType
	 *            资源类型
	 * @param parentCode
	 * @param roleCode
	 * @return
	 */
	public List<FResource> getResourceByRole(String resourceType, String parentCode, String roleCode);

	/**
	 * 保存用户信息（新增或者修改）
	 * 
	 * @param user
	 * @return
	 */
	public User2 saveUser(User2 user);

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 * @return
	 */
	public User2 saveUserOnly(User2 user);

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public User2 getUser(String userId);

	/**
	 * 验证用户密码
	 * 
	 * @param userId
	 * @param password
	 * @return
	 */
	public boolean validatePassword(String userId, String password);

	/**
	 * 取权限信息
	 * 
	 * @param userId
	 * @return
	 */
	public Map<String, List<String>> getAuthorizationInfo(String userId);

	/**
	 * 获取用户角色列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<Map<String, Object>> getUserRole(String userId);

	/**
	 * 通过角色编号为用户添加/删除角色
	 * 
	 * @param userId
	 * @param roleCodes
	 * @param isUpdate
	 */
	public void grantRole4UserByCode(String userId, String roleCodes, boolean isUpdate);

	/**
	 * 查询用户手机号，并且发送验证码短信
	 * 
	 * @param mobile
	 *            电话号码
	 * @param smsTemplateId
	 * @return
	 */
	public boolean sendSMSCode(String mobile, String smsTemplateId);

	/**
	 * 验证手机短信验证码是否有效
	 * 
	 * @param mobile
	 * @param code
	 * @return
	 */
	public boolean validSMSCode(String mobile, String code);

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 * @param smsTemplateId
	 * @param content
	 *            短信内容，必须按照设定的个数传入
	 * @return
	 */
	public boolean sendSMS(String mobile, String smsTemplateId, String[] content);

	/**
	 * 查询用户邮箱并发送验证码
	 * 
	 * @param email
	 *            邮箱号码
	 * @param emailTemplateCode
	 * @return
	 */
	public boolean sendEmailCode(String email, String emailTemplateCode);

	/**
	 * 验证邮件验证码是否有效
	 * 
	 * @param email
	 * @param code
	 * @return
	 */
	public boolean validEmailCode(String email, String code);

	/**
	 * 发送邮件
	 * 
	 * @param email
	 * @param emailTemplateCode
	 * @param content
	 *            邮件内容，必须按照设定的个数传入
	 * @return
	 */
	public boolean sendEmail(String email, String emailTemplateCode, String[] content);

	/**
	 * 批量删除用户角色，根据code查询
	 * 
	 * @param userId
	 * @param roleCodes
	 */
	public boolean deleteUserRoleCode(String userId, List<String> roleCodes);

	/**
	 * 批量删除用户角色，根据id查询
	 * 
	 * @param userId
	 * @param roleIds
	 */
	public boolean deleteUserRoleId(String userId, List<String> roleIds);

	/**
	 * 获取产品信息
	 * 
	 * @param productCode
	 * @return
	 */
	public Map getProduct(String productCode);

	/**
	 * 根据角色编号查询用户拥有的角色是否存在
	 * 
	 * @param userId
	 * @param roleCodes
	 * @return
	 */
	public List<Boolean> isExistUserRoleCode(String userId, List<String> roleCodes);

	/**
	 * 根据角色id查询用户拥有的角色是否存在
	 * 
	 * @param userId
	 * @param roleIds
	 * @return
	 */
	public List<Boolean> isExistUserRoleId(String userId, List<String> roleIds);

	/**
	 * 获取资源列表
	 * 
	 * @param resourceType
	 *            资源类型
	 * @param parentCode
	 *            上级节点code,可以为空
	 * @param roleIds
	 *            角色id
	 * @return
	 */
	public List<FResource> getResources(String resourceType, String parentCode, List<String> roleIds);

	/**
	 * 取角色对应的的资源树，使用easyui-tree格式
	 * 
	 * @param resourceType
	 *            资源类型，可以为空，为空时查所有
	 * @param parentCode
	 *            上级节点code,可以为空
	 * @param roleIds
	 *            角色id
	 * @return {id:"xx",text:"xx",checked:true/false,children:[]}
	 */
	public List<Map<String, Object>> getRoleResourceETree(String resourceType, String parentCode, List<String> roleIds);

	/**
	 * 查询角色的权限资源信息
	 * 
	 * @param resourceType
	 *            资源类型，可以为空，为空时查所有
	 * @param parentCode
	 * @param roleIds
	 * @return
	 */
	public List<FResource> getRoleResource(String resourceType, String parentCode, List<String> roleIds);

	/**
	 * 保存资源树数据
	 * 
	 * @param resourcetrees
	 * @return
	 */
	public Map<String, String> saveResTree(List<Resourcetree> resourcetrees);

	/**
	 * 更新资源树数据
	 * 
	 * @param resourcetrees
	 * @return
	 */
	public Map<String, String> updateResTree(List<Resourcetree> resourcetrees);

	/**
	 * 删除资源树数据
	 * 
	 * @param resCodes
	 *            资源CODE
	 * @return
	 */
	public Map<String, String> delResTree(List<String> resCodes);
}

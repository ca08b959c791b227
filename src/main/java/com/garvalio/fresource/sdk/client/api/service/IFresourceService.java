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
	 * @param offsetCode
	 * @return
	 */
	public List<FResource> getResourcesByParentCode(String offsetCode);

	/**
	 * 获取资源列表
	 * 
	 * @param resourceType
	 *            资源类型
	 * @param offsetCode
	 * @return
	 */
	public List<FResource> getResources(String resourceType, String offsetCode);

	/**
	 * 保存用户信息（新增或者修改）
	 * 
	 * @param loginName
	 * @param password
	 * @param name
	 * @param email
	 * @return
	 */
	public String saveUser(String loginName, String password, String name, String email);

	/**
	 * 保存用户信息
	 * 
	 * @param loginName
	 * @param password
	 * @param name
	 * @param email
	 * @return
	 */
	public String saveUserOnly(String loginName, String password, String name, String email);

	/**
	 * 修改用户密码
	 * 
	 * @param loginName
	 * @param oldPassword
	 * @param newPassword
	 */
	public void updatePassword(String loginName, String oldPassword, String newPassword);

	/**
	 * 查询所有用户
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllUser();

	/**
	 * 删除用户
	 * 
	 * @param loginName
	 */
	public void deleteUser(String loginName);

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
	 * @param loginName
	 * @return
	 */
	public User getUserInfo(String loginName);

	/**
	 * 获取应用信息
	 * 
	 * @return
	 */
	public Object getAppInfo();

	/**
	 * 修改用户详细信息
	 * 
	 * @param loginName
	 * @param name
	 * @param phoneNum
	 * @param email
	 */
	public void setUserInfo(String loginName, String name, String phoneNum, String email);

	/**
	 * 初始化用户密码
	 * 
	 * @param loginName
	 * @param password
	 */
	public void restPassword(String loginName, String password);

	/**
	 * 为用户添加删除角色
	 * 
	 * @param loginName
	 * @param roleId
	 * @param bSBo
	 */
	public void grantRole4User(String loginName, String roleId, boolean bSBo);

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
	 * @param roleCode
	 * @param areaCode
	 * @param resTypeCode
	 *            资源类型：“c”（类型，菜单）、“r”（资源，功能）
	 * @return
	 */
	public List<FResource> getResourceByRole(String roleCode, String areaCode, String resTypeCode);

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
	 * @param loginName
	 * @return
	 */
	public User2 getUser(String loginName);

	/**
	 * 验证用户密码
	 * 
	 * @param loginName
	 * @param password
	 * @return
	 */
	public boolean validatePassword(String loginName, String password);

	/**
	 * 取权限信息
	 * 
	 * @param appCode
	 * @return
	 */
	public Map<String, List<String>> getAuthorizationInfo(String appCode);

	/**
	 * 获取用户角色列表
	 * 
	 * @param loginName
	 * @return
	 */
	public List<Map<String, Object>> getUserRole(String loginName);

	/**
	 * 通过角色编号为用户添加/删除角色
	 * 
	 * @param loginName
	 * @param roleCode
	 * @param bSBo
	 */
	public void grantRole4UserByCode(String loginName, String roleCode, boolean bSBo);

	/**
	 * 查询用户手机号，并且发送验证码短信
	 * 
	 * @param loginName
	 *            用户登录名
	 * @param templateId
	 * @return
	 */
	public boolean sendSMSCode(String loginName, String templateId);

	/**
	 * 验证手机短信验证码是否有效
	 * 
	 * @param loginName
	 * @param pinCode
	 * @return
	 */
	public boolean validSMSCode(String loginName, String pinCode);

	/**
	 * 发送短信
	 * 
	 * @param templateId
	 * @param body
	 * @param header
	 *            ,用户手机号加固定前缀。如：”boss”、”som”
	 * @return
	 */
	public boolean sendSMS(String templateId, String body, String[] header);

	/**
	 * 查询用户邮箱并发送验证码
	 * 
	 * @param loginName
	 *            用户登录名
	 * @param templateId
	 * @return
	 */
	public boolean sendEmailCode(String loginName, String templateId);

	/**
	 * 验证邮件验证码是否有效
	 * 
	 * @param loginName
	 * @param pinCode
	 * @return
	 */
	public boolean validEmailCode(String loginName, String pinCode);

	/**
	 * 发送邮件
	 * 
	 * @param templateId
	 * @param body
	 * @param header
	 *            ,用户邮箱加固定前缀。如：”boss”、”som”
	 * @return
	 */
	public boolean sendEmail(String templateId, String body, String[] header);

	/**
	 * 批量删除用户角色，根据code查询
	 * 
	 * @param loginName
	 * @param roleCodes
	 */
	public boolean deleteUserRoleCode(String loginName, List<String> roleCodes);

	/**
	 * 批量删除用户角色，根据id查询
	 * 
	 * @param loginName
	 * @param roleIds
	 */
	public boolean deleteUserRoleId(String loginName, List<String> roleIds);

	/**
	 * 获取产品信息
	 * 
	 * @param productId
	 * @return
	 */
	public Map getProduct(String productId);

	/**
	 * 根据角色编号查询用户拥有的角色是否存在
	 * 
	 * @param loginName
	 * @param roleCodes
	 * @return
	 */
	public List<Boolean> isExistUserRoleCode(String loginName, List<String> roleCodes);

	/**
	 * 根据角色id查询用户拥有的角色是否存在
	 * 
	 * @param loginName
	 * @param roleIds
	 * @return
	 */
	public List<Boolean> isExistUserRoleId(String loginName, List<String> roleIds);

	/**
	 * 获取资源列表
	 * 
	 * @param areaId
	 *            微应用id
	 * @param resourceType
	 *            资源类型
	 * @param offsetIds
	 *            上级节点id,可以为空
	 * @return
	 */
	public List<FResource> getResources(String areaId, String resourceType, List<String> offsetIds);

	/**
	 * 取角色对应的的资源树，使用easyui-tree格式
	 * 
	 * @param areaId
	 *            微应用id
	 * @param roleId
	 *            角色id
	 * @param resourceTypeIds
	 *            资源类型，可以为空，为空时查所有
	 * @return {id:"xx",text:"xx",checked:true/false,children:[]}
	 */
	public List<Map<String, Object>> getRoleResourceETree(String areaId, String roleId, List<String> resourceTypeIds);

	/**
	 * 查询角色的权限资源信息
	 * 
	 * @param areaId
	 * @param roleId
	 * @param resourceTypeIds
	 *            资源类型，可以为空，为空时查所有
	 * @return
	 */
	public List<FResource> getRoleResource(String areaId, String roleId, List<String> resourceTypeIds);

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
	 * @param resourceids
	 * @return
	 */
	public Map<String, String> delResTree(List<String> resourceids);
}

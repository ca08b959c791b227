package com.garvalio.fresource.sdk.client.api;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.fresource.sdk.client.api.domain.FResource;
import com.garvalio.fresource.sdk.client.api.domain.Resourcetree;
import com.garvalio.fresource.sdk.client.api.domain.User;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.sso.client.filter.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade over IFresourceService. Almost every method passes its arguments through unchanged, and
 * only the session-cache methods add logic. Obtain it through getInstance, because the constructor
 * is private.
 */
public final class Client {
    Logger logger = LoggerFactory.getLogger(Client.class);
    private static Client CLIENT = null;
    /**
     * The service is looked up once, when the instance is built, and is kept for the instance's
     * lifetime.
     */
    private IFresourceService clientService = AppContainer.getBean(IFresourceService.class);

    private Client() {
    }

    /**
     * The single instance is created lazily on the first call and returned on every later one.
     */
    public static Client getInstance() {
        if (CLIENT == null) {
            CLIENT = new Client();
        }
        return CLIENT;
    }

    /**
     * @param roleIds
     * @return 设置当前用户 Session 中的 角色、资源、Map<角色编码对应资源权限和资源URL>
     * @title setSessionUserAuthority
     * @description
     */
    public Map<String, Object> setSessionUserAuthority(List<String> roleIds) {
        Map<String, Object> authority = new HashMap<>();
        // With null roleIds, the role ids already stored in the session are reused. The attribute
        // must be a List, and the cast does not check its element types. If the attribute is
        // missing, roleIds stays null and is passed on as null.
        if (roleIds == null) {
            roleIds = (List<String>) SessionUtil.getSession().getAttribute(AppParameters.SEESION_USER_ROLES);
        }
        // Both service calls run before any session write, so if either throws, the session keeps
        // its previous values.
        List<FResource> list = clientService.getResources(null, null, roleIds);
        // The authorization map is fetched without the role list, so only the resource list
        // depends on roleIds.
        Map<String, List<String>> roleResUrlCodeMap = clientService.getAuthorizationInfo();
        // Writing roleIds back keeps them in the session for later calls that pass null, such as
        // updateResAuthCache.
        SessionUtil.getSession().setAttribute(AppParameters.SEESION_USER_ROLES, roleIds);
        SessionUtil.getSession().setAttribute(AppParameters.SEESION_USER_RES_AUTHORITY, list);
        SessionUtil.getSession().setAttribute(AppParameters.SEESION_USER_ROLE_RES_URL_CODE, roleResUrlCodeMap);
        // The returned map holds the same two objects stored in the session. It does not contain
        // the role list.
        authority.put(AppParameters.SEESION_USER_RES_AUTHORITY, list);
        authority.put(AppParameters.SEESION_USER_ROLE_RES_URL_CODE, roleResUrlCodeMap);
        return authority;
    }

    /**
     * @return java.lang.String
     * @title getUserId
     * @description
     */
    public String getUserId() {
        return SessionUtil.getLoginUserId();
    }

    /**
     * @param
     * @return
     * @title getUserPermissionUrls 获取用户有权限的URL列表
     * @description
     */
    public List<String> getUserPermissionUrls() {
        Map<String, List<String>> map = clientService.getAuthorizationInfo();
        // Returns null both when the service returns no map and when the map has no
        // permission_urls entry.
        if (map != null) {
            return map.get(AppParameters.PERMISSION_URLS);
        }
        return null;
    }

    /**
     * @return com.garvalio.fresource.sdk.client.api.domain.User
     * @title getUserInfo
     * @description
     */
    public User getUserInfo() {
        return clientService.getUserInfo(SessionUtil.getLoginUserId());
    }

    /**
     * @return java.util.List<com.garvalio.fresource.sdk.client.api.domain.FResource>
     * @title getAllResources
     * @description
     */
    public List<FResource> getAllResources() {
        return clientService.getAllResources();
    }

    /**
     * @param resourceType
     * @return
     * @title getResourcesByType
     * @description
     */
    public List<FResource> getResourcesByType(String resourceType) {
        return clientService.getResourcesByType(resourceType);
    }

    /**
     * 根据父节点CODE 获取资源    父子级别 （例如 资源树 App-->模块-->子模块） parentCode 传入 资源树根节点CODE
     *
     * @param parentCode
     * @return
     * @title getResourcesByParentCode
     * @description
     */
    public List<FResource> getResourcesByParentCode(String parentCode) {
        return clientService.getResourcesByParentCode(parentCode);
    }

    /**
     * 获取所有的资源   Hierarchy 父子级别 （例如 资源树 App-->模块-->子模块）
     * @return
     */
    public List<FResource> getResources(String resourceType, String parentCode) {
        return clientService.getResources(resourceType, parentCode);
    }

    /**
     * 新增或者 更新 UserId 不传  则是 新增用户
     *
     * @param userId
     * @param loginName
     * @param realName
     * @param password
     * @return
     */
    public String saveUser(String userId, String loginName, String realName, String password) {
        return clientService.saveUser(userId, loginName, realName, password);
    }

    /**
     * 新增或者 更新 UserId 不传  则是 新增用户
     *
     * @param userId
     * @param loginName
     * @param realName
     * @param password
     * @return
     */
    public String saveUserOnly(String userId, String loginName, String realName, String password) {
        return clientService.saveUserOnly(userId, loginName, realName, password);
    }

    /**
     * @return void
     * @title updatePassword
     * @description 更新密码
     */
    public void updatePassword(String userId, String newPass, String oldPass) {
        clientService.updatePassword(userId, newPass, oldPass);
    }
    /**
     * @return void
     * @title deleteUser
     * @description 删除用户
     */
    public void deleteUser(String userId){
        clientService.deleteUser(userId);
    }

    /**
     * @param roleCode
     * @return
     * @title getUsersByRoleCode
     * @description 根据角色编码获取用户列表
     */
    public List<String> getUsersByRoleCode(String roleCode) {
        return clientService.getUsersByRoleCode(roleCode);
    }

    /**
     * @param
     * @return
     * @title getAllUser
     * @description 获取全部的用户数据
     */
    public List<Map<String, Object>> getAllUser() {
        return clientService.getAllUser();
    }

    /**
     * @param
     * @return
     * @title getAllRole
     * @description 获取全部的角色数据
     */
    public List<Map<String, Object>> getAllRole() {
        return clientService.getAllRole();
    }

    /**
     * @param userId
     * @return com.garvalio.fresource.sdk.client.api.domain.User
     * @title getUserInfo
     * @description
     */
    public User getUserInfo(String userId) {
        return clientService.getUserInfo(userId);
    }

    /**
     * 根据用户登录名获取用户信息
     *
     * @param loginName 登录名
     * @return 用户对象
     */
    public User getUserInfoByLoginName(String loginName) {
        return clientService.getUserInfoByLoginName(loginName);
    }

    /**
     * @return
     * @title getAppInfo 获取应用配置信息
     * @description
     */
    public String getAppInfo() {
        // Throws ClassCastException if the service returns anything other than a String.
        return (String) clientService.getAppInfo();
    }


    /**
     * 设置用户状态
     *
     * @param nupwd
     * @param disabled
     * @param resetPwd
     * @param userId
     * @return
     */
    public boolean setUserInfo(String nupwd, String disabled, String resetPwd, String userId) {
        // Any exception is caught and reported only as false, so callers cannot tell which failure
        // occurred.
        try {
            clientService.setUserInfo(nupwd, disabled, resetPwd, userId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param
     * @return
     * @title restPassword
     * @description 重置密码  restPwd 重置token
     */
    public boolean restPassword(String restPwd, String userId) {
        // Same true/false contract as setUserInfo, but the exception is logged with a message.
        try {
            clientService.restPassword(restPwd, userId);
            return true;
        } catch (Exception e) {
            logger.error("重置密码出错！", e);
            return false;
        }
    }

    /**
     * 验证密码 是否正确
     *
     * @param password
     * @return
     * @throws Exception
     */
    public boolean validatePassword(String userId, String password) throws Exception {
        // Unlike setUserInfo and restPassword, failures here propagate to the caller.
        return clientService.validatePassword(userId, password);
    }

    /**
     * 授权给用户
     *
     * @param userId
     * @param roleIds  多个角色以 " , " 分割
     * @param isUpdate 是否  要 更新授权信息
     */
    public void grantRole4User(String userId, String roleIds, boolean isUpdate) {
        clientService.grantRole4User(userId, roleIds, isUpdate);
    }

    /**
     * @param roleCodes
     * @return void
     * @title grantRole4UserByCode
     * @description 授权给用户
     */
    public void grantRole4UserByCode(String userId, String roleCodes, boolean isUpdate) {
        clientService.grantRole4UserByCode(userId, roleCodes, isUpdate);
    }

    /**
     * @param param 设备注册
     * @return
     * @title registerDivece
     * @description
     */
    public void registerDivece(Map<String, String> param) {
        clientService.registerDivece(param);
    }

    /**
     * @param param 设备注销，和注册方法参数保持一致
     * @return
     * @title unregisterDivece
     * @description
     */
    public void unregisterDivece(Map<String, String> param) {
        clientService.unregisterDivece(param);
    }

    /**
     * @return java.util.List<com.garvalio.fresource.sdk.client.api.domain.FResource>
     * @title getResourceByRole 获取对应角色的资源列表
     * @description
     */
    public List<FResource> getResourceByRole(String resourceType, String parentCode, String roleCode) {
        return clientService.getResourceByRole(resourceType, parentCode, roleCode);
    }

    /**
     * @return java.util.Map<java.lang.String, java.util.List < java.lang.String>>
     * @title 获取用户有权限的 URL 、 按钮CODE 、 资源CODE
     * @description
     */
    public Map<String, List<String>> getAuthorizationInfo() {
        return clientService.getAuthorizationInfo();
    }

    /**
     * @return java.util.Map<java.lang.String, java.util.List < java.lang.String>>
     * @title 获取用户有权限的 URL 、 按钮CODE 、 资源CODE
     * @description
     */
    public Map<String, List<String>> getAuthorizationInfo(String userId) {
        return clientService.getAuthorizationInfo(userId);
    }


    /**
     * 保存用户
     *
     * @param user
     * @return
     * @title saveUser
     */
    public void saveUser(User2 user) {
        clientService.saveUser(user);
    }

    /**
     * 保存用户
     *
     * @param user
     * @return
     * @title saveUserOnly
     */
    public void saveUserOnly(User2 user) {
        clientService.saveUserOnly(user);
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @return
     * @title getUser
     */
    public User2 getUser(String userId) {
        return clientService.getUser(userId);
    }

    /**
     * 获取用户角色
     *
     * @param userId
     * @return
     * @title getUserRole
     */
    public List<Map<String, Object>> getUserRole(String userId) {
        return clientService.getUserRole(userId);
    }

    /***
     *
     * @param mobile
     * @param smsTemplateId
     * @return
     */
    public boolean sendSMSCode(String mobile, String smsTemplateId) {
        return clientService.sendSMSCode(mobile, smsTemplateId);
    }

    /***
     *  短信验证
     * @param mobile
     * @param code
     * @return
     */
    public boolean validSMSCode(String mobile, String code) {
        return clientService.validSMSCode(mobile, code);
    }

    /***
     * 发送短信
     * @param mobile 电话号码
     * @param smsTemplateId 短信模板ID
     * @param content 短信内容  ,个数。 必须按照设定的 个数传入内容
     * @return
     */
    public boolean sendSMS(String mobile, String smsTemplateId, String[] content) {
        return clientService.sendSMS(mobile, smsTemplateId, content);
    }

    /***
     * 邮箱验证码发送
     * @param email 邮箱号码
     * @param emailTemplateCode 邮箱模板ID
     * @return
     */
    public boolean sendEmailCode(String email, String emailTemplateCode) {
        return clientService.sendEmailCode(email, emailTemplateCode);
    }

    /***
     *  邮箱 验证
     * @param email
     * @param code
     * @return
     */
    public boolean validEmailCode(String email, String code) {
        return clientService.validEmailCode(email, code);
    }

    /***
     *  发送邮件
     * @param email 邮箱号码
     * @param emailTemplateCode 邮箱模板ID
     * @param content 邮箱内容   个数。 必须按照设定的 个数传入内容
     * @return
     */
    public boolean sendEmail(String email, String emailTemplateCode, String[] content) {

        return clientService.sendEmail(email, emailTemplateCode, content);
    }

    /**
     * 解绑角色信息，按CODE
     * @param userId
     * @param roleCodes
     * @return
     */
    public boolean deleteUserRoleCode(String userId, List<String> roleCodes) {
        return clientService.deleteUserRoleCode(userId,roleCodes);
    }

    /**
     * 解绑角色信息，按ID
     * @param userId
     * @param roleIds
     * @return
     */
    public boolean deleteUserRoleId(String userId, List<String> roleIds) {
        return clientService.deleteUserRoleId(userId,roleIds);
    }

    /**
     * 判断用户和角色关系是否存在，按CODE
     * @param userId
     * @param roleCodes
     * @return
     */
    public List<Boolean> isExistUserRoleCode(String userId, List<String> roleCodes) {
        return clientService.isExistUserRoleCode(userId,roleCodes);
    }

    /**
     * 判断用户和角色关系是否存在，按ID
     * @param userId
     * @param roleIds
     * @return
     */
    public List<Boolean> isExistUserRoleId(String userId, List<String> roleIds) {
        return clientService.isExistUserRoleId(userId,roleIds);
    }


    /***
     * 获取产品信息
     * @param productCode 产品代码
     * @return
     */
    public Map getProduct(String productCode) {
        return clientService.getProduct(productCode);
    }

    /**
     * 清除 角色资源鉴权缓存 和 角色资源URL缓存
     */
    public void clearResAuthCache(){
        // Removes only the resource list and the URL/code map. SEESION_USER_ROLES stays in the
        // session.
        HttpSession session = SessionUtil.getSession();
        session.removeAttribute(AppParameters.SEESION_USER_RES_AUTHORITY);
        session.removeAttribute(AppParameters.SEESION_USER_ROLE_RES_URL_CODE);
    }

    /**
     * 更新缓存
     */
    public void updateResAuthCache(){
        // The two entries are removed before the rebuild. If the rebuild throws, the session is
        // left without them rather than with the old values.
        this.clearResAuthCache();
        // Passing null makes the rebuild reuse the role ids that clearResAuthCache left in the
        // session.
        this.setSessionUserAuthority(null);
    }

    /**
     * 根据角色更新 Session 信息
     * @param roleIds
     */
    public void updateResAuthCacheByRole(List<String> roleIds){
        // Same as updateResAuthCache, but the given role ids replace the stored ones. Passing null
        // behaves exactly like updateResAuthCache.
        this.clearResAuthCache();
        this.setSessionUserAuthority(roleIds);
    }

    /**
     * 保存资源树
     * @param resList
     */

    public Map<String,String> saveResTree(List<Resourcetree> resList){
        return clientService.saveResTree(resList);
    }

    /**
     * 更新资源树
     * @param resList
     */
    public Map<String,String> updateResTree(List<Resourcetree> resList){
        return clientService.updateResTree(resList);
    }

    /**
     * 根据资源CODE，删除资源树节点，包含子节点
     * @param resList
     */
    public Map<String, String> delResTree(List<String> resList) {
        return clientService.delResTree(resList);
    }
}

/*
 * Exposes the resource SDK as REST endpoints under /fresource/api, mostly passing request
 * parameters straight to IFresourceService. User sync and delete requests go to an optional
 * SyncService bean, looked up on each request. When no such bean exists, they answer with a fixed
 * not-synced map. Other endpoints clear the authorization cache, check a permission code or return
 * the current user's authority map.
 */
package com.garvalio.fresource.sdk.client.api.controller;

import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.fresource.sdk.client.api.Client;
import com.garvalio.fresource.sdk.client.api.PermissionUtil;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.fresource.sdk.client.api.sync.SyncResultCode;
import com.garvalio.fresource.sdk.client.api.sync.SyncService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/fresource/api")
public class FresourceClientController {
    public static final Logger log = LoggerFactory.getLogger(FresourceClientController.class);

    /**
     * Resolved once when the controller is constructed, so the IFresourceService bean must already
     * be registered in AppContainer at that point.
     */
    IFresourceService fresourceService = AppContainer.getBean(IFresourceService.class);

    /**
     * Reads the configured success message and returns it as UTF-8 bytes. Any exception while
     * reading or encoding it is logged, and the response body becomes null.
     */
    private Object success() {
        try {
            return ConfigHelper.getConfig("CONTROLLER.SUCCESS.MESSAGE").getBytes("utf-8");
        } catch (Exception e) {
            log.error("获取返回信息失败", e);
            return null;
        }
    }

    /**
     * 根据roleIds获取资源
     *
     * @param resourceType
     * @param parentCode
     * @param roleIds
     * @return
     */
    @RequestMapping(value = "/resource", method = RequestMethod.GET)
    public Object getResource(String resourceType, String parentCode, String roleIds[]) {
        // An absent or empty roleIds array is passed on as a null list rather than an empty one.
        List<String> list = null;
        if (roleIds != null && roleIds.length > 0) {
            list = Arrays.asList(roleIds);
        }
        return fresourceService.getResources(resourceType, parentCode, list);
    }

    @RequestMapping(value = "/resourceByRole", method = RequestMethod.POST)
    public Object getResourceByRole(@RequestBody Map<String, Object> params) {
        // The JSON body must hold resourceType and parentCode as strings and roleIds as an array.
        // Absent keys pass null, and values of another type fail the casts with
        // ClassCastException.
        return fresourceService.getResources((String) params.get("resourceType"), (String) params.get("parentCode"), (List<String>) params.get("roleIds"));
    }

    @RequestMapping(value = "/role/resource", method = RequestMethod.POST)
    public Object getRoleResource(@RequestBody Map<String, Object> params) {
        // Takes the same body keys and casts as resourceByRole, but delegates to getRoleResource.
        return fresourceService.getRoleResource((String) params.get("resourceType"), (String) params.get("parentCode"), (List<String>) params.get("roleIds"));
    }

    @RequestMapping(value = "/resourceByRoleETree", method = RequestMethod.POST)
    public List<Map<String, Object>> getRoleResourceETree(@RequestBody Map<String, Object> params) {
        // Takes the same body contract again and returns the tree form from getRoleResourceETree.
        return fresourceService.getRoleResourceETree((String) params.get("resourceType"), (String) params.get("parentCode"), (List<String>) params.get("roleIds"));
    }

    @RequestMapping(value = "/clearCache", method = RequestMethod.GET)
    public void clearCache() {
        // Clears the cached resource authorization held by the Client singleton. The method
        // returns void, so the response body is empty.
        Client.getInstance().clearResAuthCache();
    }


    @RequestMapping(value = "/getUsersByRoleCode", method = RequestMethod.GET)
    public Object getUsersByRoleCode(@RequestParam String roleCode) {
        return fresourceService.getUsersByRoleCode(roleCode);
    }

    @RequestMapping(value = "/getAllUser", method = RequestMethod.GET)
    public Object getAllUsers() {
        return fresourceService.getAllUser();
    }

    @RequestMapping(value = "/getAllRole", method = RequestMethod.GET)
    public Object getAllRole() {
        return fresourceService.getAllRole();
    }


    /**
     * 根据id获取用户信息
     *
     * @param id
     * @return
     */
    @RequestMapping(value = "/userInfo/{id}", method = RequestMethod.GET)
    public Object getUserInfo(@PathVariable String id) {
        return fresourceService.getUserInfo(id);
    }


    /**
     * 获取应用信息
     *
     * @return
     */
    @RequestMapping(value = "/appInfo", method = RequestMethod.GET)
    public Object appInfo() {
        return fresourceService.getAppInfo();
    }

    /**
     * 更新用户信息
     */
    @RequestMapping(value = "/setUserInfo", method = RequestMethod.POST)
    public Object setUserInfo(String nupwd, String disabled, String restPwd, String userId) {
        // Passes all four form fields through unchanged, then answers with the configured message
        // from success().
        fresourceService.setUserInfo(nupwd, disabled, restPwd, userId);
        return success();
    }


    /**
     * 同步用户信息
     */
    @RequestMapping(value = "/sync/user", method = RequestMethod.POST)
    public Object syncUser(@RequestBody User2 user) {


        // The bean is looked up on each request, so applications that register no SyncService get
        // the noSync reply instead of an error.
        SyncService syncUser = AppContainer.getBean(SyncService.class);
        if (syncUser == null) return noSync();
        return syncUser.saveOrUpdateUser(user);
    }

    /**
     * 批量同步用户信息
     */
    @RequestMapping(value = "/sync/userlist", method = RequestMethod.POST)
    public Object syncUserList(@RequestBody List<User2> userList) {

        SyncService syncUser = AppContainer.getBean(SyncService.class);
        if (syncUser == null) return noSync();
        return syncUser.saveOrUpdateUserList(userList);
    }


    /**
     * 删除用户信息
     */
    @RequestMapping(value = "/sync/user/del", method = RequestMethod.POST)
    public Object deleteUser(@RequestParam String id) {
        // id is a required query parameter, so Spring rejects the request before this method runs
        // if it is missing.
        SyncService syncUser = AppContainer.getBean(SyncService.class);
        if (syncUser == null) return noSync();
        return syncUser.deleteUser(id);
    }

    /**
     * 批量删除用户信息
     */
    @RequestMapping(value = "/sync/users/del", method = RequestMethod.POST)
    public Object deleteUsers(@RequestBody String[] ids) {
        SyncService syncUser = AppContainer.getBean(SyncService.class);
        if (syncUser == null) return noSync();
        return syncUser.deleteUsers(ids);
    }

    /**
     * 注册设备
     *
     * @param param
     */
    @RequestMapping(value = "/register", method = RequestMethod.POST)
    public void registerDivece(@RequestBody Map<String, String> param) {
        // Returns void, so the client gets an empty body on success; failures surface as
        // exceptions.
        fresourceService.registerDivece(param);
    }


    /**
     * 注销设备
     *
     * @param param
     */
    @RequestMapping(value = "/unregister", method = RequestMethod.POST)
    public void unregisterDivece(@RequestBody Map<String, String> param) {
        fresourceService.unregisterDivece(param);
    }


    /**
     * Fixed reply for applications without data sync: the SYNC_NO result code plus a message
     * saying this application does not sync data.
     */
    private Map<String, String> noSync() {
        Map<String, String> retMap = new HashMap<>();
        retMap.put(SyncResultCode.RESULT, SyncResultCode.SYNC_NO);
        retMap.put(SyncResultCode.MSG, "该应用不同步数据！");
        return retMap;
    }

    /**
     * 鉴权判断用户是否有此资源的访问权限
     *
     * @param code 资源编码
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/resource/{code}", method = RequestMethod.GET)
    public boolean hasPermission(@PathVariable String code) throws Exception {
        // Returns a bare true or false; the check against the current user is done entirely in
        // PermissionUtil.
        return PermissionUtil.hasPermission(code);
    }


    /**
     * 获取当前用户的权限信息
     *
     * @return
     */
    @RequestMapping(value = "/authority", method = RequestMethod.GET)
    public Map<String, List<String>> getRoleResUrlCodeAuthority() {
        // Returns the service's authority map as JSON; the service decides which keys it holds.
        return fresourceService.getAuthorizationInfo();
    }

}

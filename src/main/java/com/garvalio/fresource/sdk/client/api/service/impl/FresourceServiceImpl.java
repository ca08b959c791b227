/*
 * Calls a remote user, role and resource management service over HTTP for the running application
 * and returns the decoded responses. Each request URL is built by wrap(String), which fetches a
 * single sign-on ticket and appends it together with the application code; request bodies that are
 * maps also get the application code from wrap(Map). Passwords, template identifiers and message
 * contents are AES-encrypted with the shared SSO secret, and several calls first obtain a random
 * value that is appended before encryption and also sent in clear. Some read methods cache their
 * result in the current HTTP session, so repeated calls in one session skip the network. Password
 * reset goes straight to the SSO server without a ticket.
 */
package com.garvalio.fresource.sdk.client.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garvalio.framework.exception.BusinessException;
import com.garvalio.framework.util.DateTools;
import com.garvalio.framework.util.JsonUtils;
import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.fresource.sdk.client.api.domain.FResource;
import com.garvalio.fresource.sdk.client.api.domain.Resourcetree;
import com.garvalio.fresource.sdk.client.api.domain.User;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.sso.client.SSOClient;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.sso.client.filter.SessionUtil;
import com.garvalio.sso.util.EncryptUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Registered as a Spring bean; its fields hold only the logger, the HTTP client and the SSO
 * client, so any per-user state is kept in the HTTP session rather than in this instance.
 */
@Component
public class FresourceServiceImpl implements IFresourceService {
    /**
     * 会话中缓存的资源树对应的参数
     */
    private static final String SEESION_USER_RES_AUTHORITY_ETREE_ARGS = AppParameters.SEESION_USER_RES_AUTHORITY_ETREE + "_ARGS";
    Logger logger = LoggerFactory.getLogger(FresourceServiceImpl.class);
    /**
     * One client serves every call in this class; the instance initializer below installs the URI
     * template handler before any request can be made.
     */
    private RestTemplate restTemplate = new RestTemplate();
    {
        // 请求参数用 {变量} 传入，按值编码（&、=、+、/ 等不会改变请求）
        restTemplate.setUriTemplateHandler(new DefaultUriBuilderFactory());
    }
    /**
     * Source of the tickets used by wrap(String) and of the random value used by restPassword.
     */
    private SSOClient ssoClient = new SSOClient();

    /**
     * 首先获取ticket（单点登录方式），然后拼装成完成请求uri
     */
    private String wrap(String uri) {
        // A new ticket is requested on every wrap call, so each remote operation first makes one
        // call to the SSO client; the config flag chooses a dynamic or a static ticket for the
        // configured application code.
        String ticket = null;
        if (AppParameters.CAC_SDK_IS_DYNAMIC_TICKET) {
            ticket = ssoClient.getDynamicTicket(AppParameters.CAC_SDK_APP_CODE);
        } else {
            ticket = ssoClient.getStaticTicket(AppParameters.CAC_SDK_APP_CODE);
        }
        // Uses & when the path already has a query and ? otherwise. For example
        // /api/userRole?userId={userId} becomes the base URL +
        // /api/userRole?userId={userId}&ticket=T&<app code param>=<appCode>; the {…} placeholders
        // stay in place for RestTemplate to expand afterwards.
        String url = AppParameters.CAC_SDK_BASE_URL + uri + (uri.contains("?") ? "&" : "?") + "ticket=" + ticket
                + "&" + AppParameters.CAC_SDK_PARAM_APP_CODE + "=" + SSOConfig.appCode;
        // Logs only the base URL plus the path, leaving out the ticket and app code query part.
        logger.info("========" + AppParameters.CAC_SDK_IS_DYNAMIC_TICKET + "url为：" + AppParameters.CAC_SDK_BASE_URL + uri);
        return url;
    }

    /**
     * 把应用编码放到请求参数中
     */
    private void wrap(Map param) {
        // Changes the caller's map in place; used on POST and PUT bodies so the app code travels
        // in the body as well as in the URL query.
        param.put(AppParameters.CAC_SDK_PARAM_APP_CODE, SSOConfig.appCode);
    }

    @Override
    public User getUserInfo() {
        // The user is identified only through the ticket on the URL; no user id is sent.
        Map map = restTemplate.getForObject(wrap("/api/loginUserInfo"), Map.class);
        return convertUser(map);
    }

    /**
     * Copies server keys onto User by hand, renaming userName to realName, mobile to mobilePhone
     * and idcard to idCardNo; a null map, such as an empty response body, fails on the first get.
     */
    private User convertUser(Map map) {
        User user = new User();
        user.setId((String) map.get("id"));
        user.setLoginName((String) map.get("loginName"));
        user.setRealName((String) map.get("userName"));
        user.setEmail((String) map.get("email"));
        user.setMobilePhone((String) map.get("mobile"));
        user.setIdCardNo((String) map.get("idcard"));
        // All three dates share one try block, so if birthday fails to parse the error is logged
        // and updateTime and createTime stay unset, while the fields after the block are still
        // filled. Empty or missing date strings are skipped without parsing.
        try {
            if (StringUtils.isNotEmpty((String) map.get("birthday"))) {
                user.setBirthday(DateTools.strToDateByYmd((String) map.get("birthday")));
            }
            if (StringUtils.isNotEmpty((String) map.get("updateTime"))) {
                // updateTime and createTime go through the same year-month-day parser as birthday
                // and are then wrapped as Timestamp from its epoch millis.
                user.setUpdateTime(new Timestamp(DateTools.strToDateByYmd((String) map.get("updateTime")).getTime()));
            }
            if (StringUtils.isNotEmpty((String) map.get("createTime"))) {
                user.setCreateTime(new Timestamp(DateTools.strToDateByYmd((String) map.get("createTime")).getTime()));
            }
        } catch (Exception e) {
            logger.error("日期转换失败！", e);
        }
        user.setCreateUser((String) map.get("createUser"));
        user.setUpdateUser((String) map.get("updateUser"));
        user.setPassword(user.getPassword());
        user.setAddress((String) map.get("address"));
        return user;
    }

    @Override
    public Map<String, List<String>> getAuthorizationInfo() {
        // Checks the session cache first, so the map is fetched at most once per session; if the
        // server returns null nothing useful is cached and each call retries. With no current
        // session every call goes to the server.
        HttpSession session = SessionUtil.getSession();
        Map map = null;
        if (session != null) {
            map = (Map) session.getAttribute(AppParameters.SEESION_USER_ROLE_RES_URL_CODE);
        }
        if (map == null) {
            map = restTemplate.getForObject(wrap("/api/userRolesAndPermissions"), Map.class);
            if (session != null) {
                session.setAttribute(AppParameters.SEESION_USER_ROLE_RES_URL_CODE, map);
            }
        }
        return map;
    }

    @Override
    public List<FResource> getAllResources() {
        HttpSession session = SessionUtil.getSession();
        List<FResource> list = null;
        if (session != null) {
            list = (List<FResource>) session.getAttribute(AppParameters.SEESION_USER_RES_AUTHORITY);
        }
        if (list == null) {
            // Empty type and parent code ask for the user's full resource list. The same session
            // attribute is also read and written by getResources with role ids, so a list stored
            // by either method is returned by the other.
            list = getResources("", "");
            if (session != null) {
                session.setAttribute(AppParameters.SEESION_USER_RES_AUTHORITY, list);
            }
        }
        return list;
    }

    @Override
    public List<FResource> getResourcesByType(String resourceType) {
        return getResources(resourceType, "");
    }

    @Override
    public List<FResource> getResourcesByParentCode(String parentCode) {
        return getResources("", parentCode);
    }

    @Override
    public List<FResource> getResources(String resourceType, String parentCode) {
        // Accepts the aliases dir and btn and maps them to the server codes 0 and 1; any other
        // value, including 0 and 1 themselves, passes through unchanged.
        if ("dir".equals(resourceType)) {
            resourceType = "0";
        } else if ("btn".equals(resourceType)) {
            resourceType = "1";
        }
        // Values are passed as URI variables rather than concatenated, and roleId is sent empty.
        // List.class carries no element type, so the List<FResource> return is an unchecked view
        // of whatever the converter built.
        List<FResource> list = restTemplate.getForObject(
                wrap("/api/userResource?resourceType={resourceType}&parentCode={parentCode}&roleId="),
                List.class, resourceType, parentCode);
        return list;
    }

    @Override
    public List<String> getUsersByRoleCode(String roleCode) {
        return restTemplate.getForObject(wrap("/api/user/getUsersByRoleCode?roleCode={roleCode}"), List.class, roleCode);
    }

    @Override
    public String saveUser(String userId, String loginName, String userName, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("id", userId);
        user.put("loginName", loginName);
        user.put("userName", userName);
        user.put("password", password);
        wrap(user);
        // The body already carries the app code from wrap(user), and the URL carries ticket and
        // app code; the password is sent as given, whereas updatePassword encrypts.
        return restTemplate.postForObject(wrap("/api/user/save"), user, String.class);
    }

    @Override
    public String saveUserOnly(String userId, String loginName, String userName, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("id", userId);
        user.put("loginName", loginName);
        user.put("userName", userName);
        user.put("password", password);
        wrap(user);
        // Same body as saveUser; only the endpoint differs.
        return restTemplate.postForObject(wrap("/api/user/save/only"), user, String.class);
    }

    @Override
    public void updatePassword(String userId, String newPass, String oldPass) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // 密码 需要加密
        params.put("newPass", EncryptUtil.aesEncrypt(newPass, SSOConfig.secret));
        params.put("oldPass", EncryptUtil.aesEncrypt(oldPass, SSOConfig.secret));
        wrap(params);
        // RestTemplate.put returns nothing, so a failure shows up only as an exception from the
        // client.
        restTemplate.put(wrap("/api/user/updatePassword"), params);
    }

    @Override
    public void deleteUser(String userId) {
        restTemplate.delete(wrap("/api/user/{userId}"), userId);
    }

    @Override
    public List<Map<String, Object>> getAllUser() {
        return restTemplate.getForObject(wrap("/api/allUser"), List.class);
    }

    @Override
    public List<Map<String, Object>> getAllRole() {
        return restTemplate.getForObject(wrap("/api/allRole"), List.class);
    }

    @Override
    public User getUserInfo(String userId) {
        // Same field mapping as getUserInfo(), but for an explicit user id expanded into the path.
        Map map = restTemplate.getForObject(wrap("/api/userInfo/{userId}"), Map.class, userId);
        return convertUser(map);
    }

    @Override
    public Object getAppInfo() {
        return restTemplate.getForObject(wrap("/api/appInfo"), Object.class);
    }

    @Override
    public void setUserInfo(String needUpdatePwd, String disabled, String resetPwd, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The server field names nupwd and restPwd carry needUpdatePwd and resetPwd.
        params.put("nupwd", needUpdatePwd);
        params.put("disabled", disabled);
        params.put("restPwd", resetPwd);
        restTemplate.put(wrap("/api/user/updateInfo"), params);
    }

    @Override
    public void restPassword(String resetPwd, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("source", "1");
        // 随机数
        String random = ssoClient.getRandom(userId);
        params.put("random", random);
        // 密码 需要加密
        params.put("resetPwd", EncryptUtil.aesEncrypt(resetPwd + random, SSOConfig.secret));
        wrap(params);
        // 不经过ticket校验
        String result = restTemplate.postForObject(SSOConfig.baseUrl + "/sso/server/resetPassword", params, String.class);
        // Any reply other than the literal 0001, including a null body, raises BusinessException
        // carrying the reply text.
        if (!"0001".equals(result)) {
            throw new BusinessException("用户或密码错误" + result);
        }
    }

    @Override
    public void grantRole4User(String userId, String roleIds, boolean isUpdate) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleIds", roleIds);
        params.put("isUpdate", isUpdate);
        wrap(params);
        restTemplate.put(wrap("/api/grantRole"), params);
    }

    @Override
    public User getUserInfoByLoginName(String loginName) {
        // Unlike convertUser, the body is read as text and bound by fastjson, so only JSON keys
        // that match User property names are filled.
        String str = restTemplate.getForObject(wrap("/api/userInfo/loginName?loginName={loginName}"), String.class, loginName);
        return JSONObject.parseObject(str, User.class);
    }

    @Override
    public void registerDivece(Map<String, String> param) {
        // The response text is read and discarded.
        restTemplate.postForObject(wrap("/deviceController/register"), param, String.class);
    }

    @Override
    public void unregisterDivece(Map<String, String> param) {
        restTemplate.postForObject(wrap("/deviceController/unregister"), param, String.class);
    }

    /**
     * 直接根据角色和父节点获取资源列表
     */
    @Override
    public List<FResource> getResourceByRole(String resourceType, String parentCode, String roleCode) {
        // A null type or parent code becomes an empty string before expansion, while roleCode is
        // expanded as given; dir and btn are not translated here.
        if (resourceType == null) {
            resourceType = "";
        }
        if (parentCode == null) {
            parentCode = "";
        }
        return restTemplate.getForObject(wrap("/api/roleResource?resourceType={resourceType}&parentCode={parentCode}&roleCode={roleCode}"),
                List.class, resourceType, parentCode, roleCode);
    }

    @Override
    public User2 saveUser(User2 user) {
        return restTemplate.postForObject(wrap("/api/saveUser"), user, User2.class);
    }

    @Override
    public User2 saveUserOnly(User2 user) {
        return restTemplate.postForObject(wrap("/api/saveUserOnly"), user, User2.class);
    }

    @Override
    public User2 getUser(String userId) {
        return restTemplate.getForObject(wrap("/api/userInfo/{userId}"), User2.class, userId);
    }

    @Override
    public boolean validatePassword(String userId, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("password", EncryptUtil.aesEncrypt(password, SSOConfig.secret));
        wrap(params);
        // A null response body would fail when unboxed to the boolean return.
        return restTemplate.postForObject(wrap("/api/validatePassword"), params, Boolean.class);
    }

    @Override
    public Map<String, List<String>> getAuthorizationInfo(String userId) {
        return restTemplate.getForObject(wrap("/api/getUserRolesAndPermissions?userId={userId}"), Map.class, userId);
    }

    @Override
    public List<Map<String, Object>> getUserRole(String userId) {
        return restTemplate.getForObject(wrap("/api/userRole?userId={userId}"), List.class, userId);
    }

    @Override
    public void grantRole4UserByCode(String userId, String roleCodes, boolean isUpdate) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleCodes", roleCodes);
        params.put("isUpdate", isUpdate);
        wrap(params);
        restTemplate.put(wrap("/api/grantRole4UserByCode"), params);
    }

    @Override
    public boolean sendSMSCode(String mobile, String smsTemplateId) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // 随机数
        String random = getRandom(mobile);
        params.put("random", random);
        // smsTemplateId 需要加密
        params.put("smsTemplateId", EncryptUtil.aesEncrypt(smsTemplateId + random, SSOConfig.secret));
        wrap(params);
        return restTemplate.postForObject(wrap("/api/sms/sendCode"), params, Boolean.class);
    }

    // 获取加密所需的随机数
    private String getRandom(String mobile) {
        // Returns the raw response text of /api/random.
        return restTemplate.getForObject(wrap("/api/random"), String.class);
    }

    @Override
    public boolean validSMSCode(String mobile, String code) {
        // mobile and code travel as encoded query variables on a GET.
        return restTemplate.getForObject(wrap("/api/sms/validCode?mobile={mobile}&code={code}"), Boolean.class, mobile, code);
    }

    @Override
    public boolean sendSMS(String mobile, String smsTemplateId, String[] content) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // 随机数
        String random = getRandom(mobile);
        params.put("random", random);
        // smsTemplateId,content 需要加密
        params.put("smsTemplateId", EncryptUtil.aesEncrypt(smsTemplateId + random, SSOConfig.secret));
        // content is serialized to JSON first, so an array {a, b} with random r is encrypted as
        // the text ["a","b"]r.
        params.put("content", EncryptUtil.aesEncrypt(JsonUtils.toJson(content) + random, SSOConfig.secret));
        wrap(params);
        return restTemplate.postForObject(wrap("/api/sms/send"), params, Boolean.class);
    }

    @Override
    public boolean sendEmailCode(String email, String emailTemplateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // 随机数
        String random = getRandom(email);
        params.put("random", random);
        // emailTemplateCode 需要加密
        params.put("emailTemplateCode", EncryptUtil.aesEncrypt(emailTemplateCode + random, SSOConfig.secret));
        wrap(params);
        return restTemplate.postForObject(wrap("/api/email/sendCode"), params, Boolean.class);
    }

    @Override
    public boolean validEmailCode(String email, String code) {
        return restTemplate.getForObject(wrap("/api/email/validCode?email={email}&code={code}"), Boolean.class, email, code);
    }

    @Override
    public boolean sendEmail(String email, String emailTemplateCode, String[] content) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // 随机数
        String random = getRandom(email);
        params.put("random", random);
        // emailTemplateCode,content 需要加密
        params.put("emailTemplateCode", EncryptUtil.aesEncrypt(emailTemplateCode + random, SSOConfig.secret));
        params.put("content", EncryptUtil.aesEncrypt(JsonUtils.toJson(content) + random, SSOConfig.secret));
        wrap(params);
        return restTemplate.postForObject(wrap("/api/email/send"), params, Boolean.class);
    }

    @Override
    public boolean deleteUserRoleCode(String userId, List<String> roleCodes) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The role list is posted as part of the body map, not on the URL.
        params.put("roleCodes", roleCodes);
        wrap(params);
        return restTemplate.postForObject(wrap("/api/deleteUserRoleCode"), params, Boolean.class);
    }

    @Override
    public boolean deleteUserRoleId(String userId, List<String> roleIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleIds", roleIds);
        wrap(params);
        return restTemplate.postForObject(wrap("/api/deleteUserRoleId"), params, Boolean.class);
    }

    @Override
    public Map getProduct(String productCode) {
        return restTemplate.getForObject(wrap("/api/product/code?productCode={productCode}"), Map.class, productCode);
    }

    @Override
    public List<Boolean> isExistUserRoleCode(String userId, List<String> roleCodes) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleCodes", roleCodes);
        wrap(params);
        // List.class gives an unchecked List<Boolean>; the element types are whatever the
        // converter produced.
        return restTemplate.postForObject(wrap("/api/isExistUserRoleCode"), params, List.class);
    }

    @Override
    public List<Boolean> isExistUserRoleId(String userId, List<String> roleIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("roleIds", roleIds);
        wrap(params);
        return restTemplate.postForObject(wrap("/api/isExistUserRoleId"), params, List.class);
    }

    @Override
    public List<FResource> getResources(String resourceType, String parentCode, List<String> roleIds) {
        HttpSession session = SessionUtil.getSession();
        List<FResource> list = null;
        // 会话中缓存的是会话角色的全部资源，只在按这些角色取全部资源时使用
        boolean cached = session != null && StringUtils.isEmpty(resourceType) && StringUtils.isEmpty(parentCode)
                && Objects.equals(roleIds, session.getAttribute(AppParameters.SEESION_USER_ROLES));
        if (cached) {
            list = (List<FResource>) session.getAttribute(AppParameters.SEESION_USER_RES_AUTHORITY);
        }
        if (list == null) {
            // Translation happens after the cache check, so only requests that reach the server
            // see the mapped codes.
            if ("dir".equals(resourceType)) {
                resourceType = "0";
            } else if ("btn".equals(resourceType)) {
                resourceType = "1";
            }
            Map<String, Object> params = new HashMap<>();
            params.put("resourceType", resourceType);
            params.put("parentCode", parentCode);
            params.put("roleIds", roleIds);
            wrap(params);
            list = restTemplate.postForObject(wrap("/api/userResourceByRole"), params, List.class);
            // Stores only when the cache conditions held, so filtered or other-role results never
            // overwrite the session list.
            if (cached) {
                session.setAttribute(AppParameters.SEESION_USER_RES_AUTHORITY, list);
            }
        }
        return list;
    }

    @Override
    public List<Map<String, Object>> getRoleResourceETree(String resourceType, String parentCode, List<String> roleIds) {
        HttpSession session = SessionUtil.getSession();
        List<Map<String, Object>> list = null;
        // 缓存的树只用于取它时的同样参数
        List<Object> args = Arrays.asList(resourceType, parentCode, roleIds);
        // List equality is element-wise; a cached [dir, root, [a]] matches a later call with an
        // equal role list even when that list is a different instance.
        if (session != null && args.equals(session.getAttribute(SEESION_USER_RES_AUTHORITY_ETREE_ARGS))) {
            list = (List<Map<String, Object>>) session.getAttribute(AppParameters.SEESION_USER_RES_AUTHORITY_ETREE);
        }
        if (list == null) {
            if ("dir".equals(resourceType)) {
                resourceType = "0";
            } else if ("btn".equals(resourceType)) {
                resourceType = "1";
            }
            Map<String, Object> params = new HashMap<>();
            params.put("resourceType", resourceType);
            params.put("parentCode", parentCode);
            params.put("roleIds", roleIds);
            wrap(params);
            list = restTemplate.postForObject(wrap("/api/userResourceETree"), params, List.class);
            // The tree and its arguments are overwritten together, so the session holds one tree
            // at a time and a call with other arguments replaces the earlier one.
            if (session != null) {
                session.setAttribute(AppParameters.SEESION_USER_RES_AUTHORITY_ETREE, list);
                session.setAttribute(SEESION_USER_RES_AUTHORITY_ETREE_ARGS, args);
            }
        }
        return list;
    }

    /**
     * No caching here, and the POST goes to /api/roleResource, the same path getResourceByRole
     * reads with GET.
     */
    @Override
    public List<FResource> getRoleResource(String resourceType, String parentCode, List<String> roleIds) {
        if ("dir".equals(resourceType)) {
            resourceType = "0";
        } else if ("btn".equals(resourceType)) {
            resourceType = "1";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("resourceType", resourceType);
        params.put("parentCode", parentCode);
        params.put("roleIds", roleIds);
        wrap(params);
        return restTemplate.postForObject(wrap("/api/roleResource"), params, List.class);
    }

    @Override
    public Map<String, String> saveResTree(List<Resourcetree> resList) {
        // The list itself is the JSON body and is not passed through wrap(Map), so the app code
        // travels only in the URL.
        return restTemplate.postForObject(wrap("/api/saveResTree"), resList, Map.class);
    }

    @Override
    public Map<String, String> updateResTree(List<Resourcetree> resList) {
        return restTemplate.postForObject(wrap("/api/updateResTree"), resList, Map.class);
    }

    @Override
    public Map<String, String> delResTree(List<String> resList) {
        return restTemplate.postForObject(wrap("/api/delResTree"), resList, Map.class);
    }

}

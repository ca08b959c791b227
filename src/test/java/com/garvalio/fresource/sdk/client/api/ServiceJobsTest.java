/*
 * Drives the user, role, resource, authority, message, device, app and product calls through both
 * the static Client and the IFresourceService bean against the CAC test server, and checks results
 * by reading data back. Expected values follow that server's data: roles admin, operator and guest
 * with ids 1, 2 and 3, and a resource tree of sys, user and report directories with the buttons
 * user_add, user_del and report_view. Messages and devices are checked through captured console
 * output.
 */
package com.garvalio.fresource.sdk.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.fresource.sdk.client.api.test.TestService;
import com.garvalio.sso.client.filter.SessionUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.web.client.HttpClientErrorException;

/**
 * 用户、角色、资源、权限、消息、设备、应用和产品：经 Client 和 SDK 的服务调用 CAC 替身
 */
class ServiceJobsTest extends SdkTestBase {
    private Client client;
    private IFresourceService service;

    @BeforeEach
    void joinAsTheAppDoes() {
        client = Client.getInstance();
        service = AppContainer.getBean(IFresourceService.class);
    }

    @Test
    void users() throws Exception {
        // A null id creates a user. saveUser binds the new user to the app, so it shows in
        // getAllUser, while saveUserOnly creates it without that binding, as the two asserts below
        // check.
        String id = client.saveUser(null, "zhangsan", "张三", "pw1");
        String onlyId = client.saveUserOnly(null, "lisi", "李四", "pw2");
        User2 user2 = new User2();
        user2.setLoginName("wangwu");
        user2.setMobile("13900000005");
        String id2 = service.saveUser(user2).getId();
        String only2 = service.saveUserOnly(user2).getId();
        assertTrue(appUserIds().containsAll(List.of(id, id2)));
        assertFalse(appUserIds().contains(onlyId) || appUserIds().contains(only2));

        // Passing an existing id updates that user instead of creating one, so the real name
        // becomes 张三丰 under the same id.
        client.saveUser(id, "zhangsan", "张三丰", "pw1");
        assertEquals("张三丰", client.getUserInfo(id).getRealName());
        assertEquals(id, client.getUserInfoByLoginName("zhangsan").getId());
        // Login names containing & and + must survive the lookup, since both carry meaning in a
        // query string.
        for (String loginName : List.of("tom&jerry", "li+1@example.com")) {
            assertEquals(client.saveUser(null, loginName, "汤姆", "pw"), client.getUserInfoByLoginName(loginName).getId());
        }
        assertEquals("13900000005", client.getUser(id2).getMobile());
        // With no argument, the user comes from the request's ticket, here the id just created.
        inRequest(id, () -> assertEquals("zhangsan", client.getUserInfo().getLoginName()));

        // Argument order is id, new password, old password; restPassword below takes the password
        // first and the id last.
        client.updatePassword(id, "pw9", "pw1");
        assertTrue(client.validatePassword(id, "pw9"));
        assertFalse(client.validatePassword(id, "pw1"));
        assertTrue(client.restPassword("pw10", id));
        assertTrue(client.validatePassword(id, "pw10"));
        // The three flags land as nupwd, disabled and restPwd in that order, as the next two lines
        // read back.
        assertTrue(client.setUserInfo("1", "0", "1", id));
        Map<String, Object> flags = client.getAllUser().stream().filter(u -> id.equals(u.get("id"))).findFirst().get();
        assertEquals(List.of("1", "0", "1"), List.of(flags.get("nupwd"), flags.get("disabled"), flags.get("restPwd")));
        // The same endpoint refuses GET with 405; ZookeeperJobsTest reaches it by POST.
        assertEquals(405, rest.getForEntity("/fresource/api/setUserInfo?nupwd=0&userId=" + id, String.class).getStatusCodeValue());

        client.deleteUser(id2);
        assertFalse(appUserIds().contains(id2));
    }

    private List<Object> appUserIds() {
        return client.getAllUser().stream().map(u -> u.get("id")).collect(Collectors.toList());
    }

    @Test
    void userErrorPaths() throws Exception {
        String id = client.saveUser(null, "errUser", "错误", "right");
        // A wrong old password comes back as an HttpClientErrorException and leaves the stored
        // password unchanged, and an unknown id makes restPassword return false. The /test
        // endpoint takes a method signature plus a JSON string of named arguments and replies with
        // the result as text.
        assertThrows(HttpClientErrorException.class, () -> client.updatePassword(id, "new", "wrong"));
        assertTrue(client.validatePassword(id, "right"));
        assertFalse(client.restPassword("x", "no-such-user"));
        String param = "{\"userId\":\"" + id + "\",\"password\":\"right\"}";
        assertEquals("true", rest.postForObject("/test", Map.of("method", "validatePassword(userId,password)", "param", param), String.class));
        assertTrue(appUserIds().contains(id));
    }

    @Test
    void roles() {
        String id = client.saveUser(null, "roleUser", "角色", "pw");
        assertEquals(List.of("admin", "operator", "guest"), client.getAllRole().stream().map(r -> r.get("code")).collect(Collectors.toList()));
        // Ids 2 and 3 are operator and guest, so the check below answers true, true, false for
        // operator, guest and admin.
        client.grantRole4User(id, "2,3", false);
        assertEquals(List.of(true, true, false), client.isExistUserRoleCode(id, List.of("operator", "guest", "admin")));
        assertTrue(client.getUsersByRoleCode("guest").contains(id));
        // true replaces the user's roles, leaving admin alone. The false grant of guest after it
        // adds to them, so ids 1 and 3 are both held.
        client.grantRole4UserByCode(id, "admin", true);
        assertEquals(List.of("admin"), client.getUserRole(id).stream().map(r -> r.get("code")).collect(Collectors.toList()));
        client.grantRole4UserByCode(id, "guest", false);
        assertEquals(List.of(true, true), client.isExistUserRoleId(id, List.of("1", "3")));
        assertTrue(client.deleteUserRoleCode(id, List.of("admin")));
        assertTrue(client.deleteUserRoleId(id, List.of("3")));
        assertEquals(List.of(false, false), client.isExistUserRoleId(id, List.of("1", "3")));
    }

    @Test
    void resources() {
        assertEquals(List.of("sys", "user", "report"), codes(client.getResourcesByType("dir")));
        assertEquals(List.of("user_add", "user_del", "report_view"), codes(client.getResourcesByType("btn")));
        // Buttons under sys are user_add and user_del, but not report_view, which belongs to
        // report.
        assertEquals(List.of("user_add", "user_del"), codes(client.getResources("btn", "sys")));
        assertEquals(List.of("report_view"), codes(client.getResourcesByParentCode("report")));
        assertTrue(codes(client.getAllResources()).containsAll(List.of("sys", "user_del", "report_view")));
        // The operator role holds sys, user and user_add; asking for role id 2 with type btn
        // narrows that to user_add.
        assertEquals(List.of("sys", "user", "user_add"), codes(client.getResourceByRole(null, null, "operator")));
        assertEquals(List.of("user_add"), codes(service.getRoleResource("btn", null, List.of("2"))));
        inRequest("1", () -> {
            assertEquals(List.of("user_add"), codes(service.getResources("btn", null, List.of("2"))));
            // User 1 is the administrator here, and all six resources come back: three directories
            // and three buttons.
            assertEquals(6, service.getAllResources().size());
            assertEquals(6, service.getResources(null, null, List.of("1")).size());
            // The tree's first two nodes are sys and report, each marked checked when the role
            // holds it, so for role 2 sys is true and report false.
            List<Map<String, Object>> tree = service.getRoleResourceETree(null, null, List.of("2"));
            assertEquals(List.of("sys", true, "report", false), List.of(tree.get(0).get("id"), tree.get(0).get("checked"),
                    tree.get(1).get("id"), tree.get(1).get("checked")));
            List<Map<String, Object>> adminTree = service.getRoleResourceETree(null, null, List.of("1"));
            assertEquals(true, adminTree.get(1).get("checked"));
            // A second call with the same arguments in the same request returns the very same
            // list, so the tree is cached rather than rebuilt.
            assertSame(adminTree, service.getRoleResourceETree(null, null, List.of("1")));
        });
    }

    @Test
    void resourceTreeThroughTestApi() {
        String param = "{\"name\":\"导出\",\"namePath\":\"系统管理/用户管理/导出\"}";
        assertEquals("saved", testApi("saveResTree(name,namePath)", param));
        assertTrue(codes(client.getResourcesByParentCode("user")).contains("系统管理/用户管理/导出"));
        assertEquals("updated", testApi("updateResTree(name,namePath)", param));
        assertEquals("deleted 1", testApi("delResTree(name,namePath)", param));
        assertFalse(codes(client.getResourcesByParentCode("user")).contains("系统管理/用户管理/导出"));
    }

    private Object testApi(String method, String param) {
        // The reply is a map keyed by the name path, so this reads that entry's status text, such
        // as saved or deleted 1.
        return rest.postForObject("/test", Map.of("method", method, "param", param), Map.class).get("系统管理/用户管理/导出");
    }

    @Test
    void authorityWithSessionCache() {
        String id = client.saveUser(null, "authUser", "鉴权", "pw");
        client.grantRole4UserByCode(id, "operator", true);
        assertEquals(List.of("operator"), client.getAuthorizationInfo(id).get("roles"));
        inRequest(id, () -> {
            assertEquals(id, client.getUserId());
            assertEquals(List.of("/example.jsp", "/user/**", "/user/add"), client.getUserPermissionUrls());
            // Loads role 1's six resources into the session and returns the stored map.
            Map<String, Object> authority = client.setSessionUserAuthority(List.of("1"));
            assertEquals(6, ((List<?>) authority.get(AppParameters.SEESION_USER_RES_AUTHORITY)).size());
            client.grantRole4UserByCode(id, "admin", true);
            assertEquals(List.of("operator"), client.getAuthorizationInfo().get("roles"));
            client.updateResAuthCache();
            assertEquals(List.of("admin"), client.getAuthorizationInfo().get("roles"));
            HttpSession session = SessionUtil.getSession();
            assertEquals(List.of("1"), session.getAttribute(AppParameters.SEESION_USER_ROLES));
            client.updateResAuthCacheByRole(List.of("2"));
            assertEquals(List.of("sys", "user", "user_add"), codes(session.getAttribute(AppParameters.SEESION_USER_RES_AUTHORITY)));
            client.clearResAuthCache();
            assertNull(session.getAttribute(AppParameters.SEESION_USER_RES_AUTHORITY));
            assertNull(session.getAttribute(AppParameters.SEESION_USER_ROLE_RES_URL_CODE));
        });
    }

    @Test
    void messages(CapturedOutput output) {
        // The CAC server prints each code instead of returning it, and lastCode fishes the newest
        // one out of captured output. SMS_SHIP needs two values, so sending it with one returns
        // false. An email code checks only against the address it was sent to.
        assertTrue(client.sendSMSCode("13900000001", "SMS_CODE"));
        assertTrue(client.validSMSCode("13900000001", lastCode(output, "您的验证码是(\\d+)")));
        assertFalse(client.validSMSCode("13900000001", "000000x"));
        assertTrue(client.sendSMS("13900000001", "SMS_SHIP", new String[] {"张三", "A1001"}));
        assertTrue(output.toString().contains("张三您好，您的订单A1001已发货。"));
        assertFalse(client.sendSMS("13900000001", "SMS_SHIP", new String[] {"张三"}));

        assertTrue(client.sendEmailCode("a@example.com", "MAIL_CODE"));
        assertTrue(client.validEmailCode("a@example.com", lastCode(output, "您的邮箱验证码是(\\d+)")));
        assertFalse(client.validEmailCode("b@example.com", lastCode(output, "您的邮箱验证码是(\\d+)")));
        assertTrue(client.sendEmail("a@example.com", "MAIL_WELCOME", new String[] {"张三", "SDK", "zs"}));
        assertTrue(output.toString().contains("张三您好，欢迎使用SDK，您的账号是zs。"));
    }

    /**
     * Walks every match and keeps the last, so older codes in the output are skipped. For
     * 您的验证码是1234 followed later by 您的验证码是5678 it returns 5678; with no match it returns null.
     */
    private static String lastCode(CapturedOutput output, String regex) {
        Matcher m = Pattern.compile(regex).matcher(output.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    @Test
    void devices(CapturedOutput output) {
        client.registerDivece(Map.of("deviceId", "dev-1", "app", "sdkDemo", "userId", "1", "type", "ios"));
        assertTrue(output.toString().contains("devices of sdkDemo: {dev-1={"));
        client.unregisterDivece(Map.of("deviceId", "dev-1", "app", "sdkDemo"));
        assertTrue(output.toString().contains("devices of sdkDemo: {}"));
    }

    @Test
    void appInfoAndProduct() {
        // getAppInfo returns a JSON string, so it is parsed before reading appCode; an unknown
        // product code yields null.
        assertEquals("sdkDemo", JSON.parseObject(client.getAppInfo()).getString("appCode"));
        assertEquals("统一配置中心", client.getProduct("P002").get("productName"));
        assertNull(client.getProduct("NO-SUCH"));
    }

    @Test
    void testServiceMainCallsTheServiceInTurn(CapturedOutput output) {
        // TestService.main runs in this JVM and only its printed output is checked: the app info
        // JSON and the operator role map.
        TestService.main(new String[0]);
        assertTrue(output.toString().contains("\"appCode\":\"sdkDemo\""));
        assertTrue(output.toString().contains("{code=operator, name=操作员, id=2}"));
    }
}

/*
 * Sends real HTTP requests through the URL filter, the JSP page, the SDK controller and the sync
 * endpoints, and checks SdkLog output and PermissionUtil in a bound request. Login is passed as
 * ?ticket= followed by a user id. Id 1 is the administrator, and before each test a user holding
 * only the operator role is created.
 */
package com.garvalio.fresource.sdk.client.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.sync.SyncService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * URL过滤器、JSP标签、经控制器的鉴权、SdkLog、同步接口和 PermissionUtil
 */
class WebJobsTest extends SdkTestBase {
    private String operator;

    @BeforeEach
    void operatorUser() {
        operator = Client.getInstance().saveUser(null, "operator-web", "操作员甲", "pw");
        // true replaces any roles, so the user holds operator alone.
        Client.getInstance().grantRole4UserByCode(operator, "operator", true);
    }

    @Test
    void urlFilterPassesWhiteAndPermittedUrlsAndRefusesTheRest() {
        assertEquals(200, rest.postForEntity("/test", Map.of("method", "getAppInfo()"), String.class).getStatusCodeValue());
        assertEquals(200, rest.getForEntity("/example.jsp?ticket=1", String.class).getStatusCodeValue());
        assertEquals(404, rest.getForEntity("/user/list?ticket=" + operator, String.class).getStatusCodeValue());
        ResponseEntity<String> refused = rest.getForEntity("/example.jsp", String.class);
        assertEquals(401, refused.getStatusCodeValue());
        assertEquals("401", JSON.parseObject(refused.getBody()).getString("status"));
        assertTrue(refused.getHeaders().getContentType().isCompatibleWith(MediaType.APPLICATION_JSON));
        assertEquals(401, rest.getForEntity("/report/view?ticket=" + operator, String.class).getStatusCodeValue());
    }

    @Test
    void jspTagsShowWhatTheUserHolds() {
        String admin = rest.getForObject("/example.jsp?ticket=1", String.class);
        // The page prints the user's real name and renders each tag's body only for users holding
        // that resource or role, so operator sees the user button but not the admin zone.
        assertTrue(admin.contains("当前用户：系统管理员") && admin.contains("[用户管理按钮]") && admin.contains("[管理员专区]"));
        String page = rest.getForObject("/example.jsp?ticket=" + operator, String.class);
        assertTrue(page.contains("当前用户：操作员甲") && page.contains("[用户管理按钮]"));
        assertFalse(page.contains("[管理员专区]"));
    }

    @Test
    void hasPermissionThroughTheController() {
        assertEquals("true", rest.getForObject("/fresource/api/resource/user_del?ticket=1", String.class));
        assertEquals("false", rest.getForObject("/fresource/api/resource/user_del?ticket=" + operator, String.class));
        // Without a ticket the controller still answers, with false rather than 401.
        assertEquals("false", rest.getForObject("/fresource/api/resource/user_del", String.class));
        assertEquals(List.of("operator"), rest.getForObject("/fresource/api/authority?ticket=" + operator, Map.class).get("roles"));
    }

    @Test
    void sdkLogLogsCallsAndFailures(CapturedOutput output) {
        // SdkLog logs each service call with its class, method and arguments, printing ****** for
        // password arguments by position. That is the first argument in restPassword(password,
        // userId) and the second and third in updatePassword. A failing call is logged with the
        // 未知异常 prefix and the short class name, and the exception still reaches the caller.
        rest.getForObject("/fresource/api/appInfo", String.class);
        assertTrue(output.toString().contains("调用com.garvalio.fresource.sdk.client.api.service.impl.FresourceServiceImpl的方法为：getAppInfo,参数为：[]"));
        Client.getInstance().restPassword("Reset-9", operator);
        assertTrue(output.toString().contains("的方法为：restPassword,参数为：[******, " + operator + "]"));
        assertThrows(RuntimeException.class, () -> Client.getInstance().updatePassword(operator, "x", "wrong"));
        assertTrue(output.toString().contains("未知异常，调用FresourceServiceImpl的方法为：updatePassword,参数为：[" + operator + ", ******, ******]"));
    }

    @Test
    void syncEndpointsHandOnToTheHostsSyncService(@Autowired ConfigurableApplicationContext context) {
        // With no host SyncService bean, the endpoint answers result 10002. Registering one at
        // runtime is enough for the endpoints to hand user, list, id and id array on to it, so
        // they look the bean up per request. destroySingleton in finally removes it again for
        // other tests.
        assertEquals("10002", rest.postForObject("/fresource/api/sync/user", Map.of("id", "s1"), Map.class).get("result"));
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory) context.getBeanFactory();
        factory.registerSingleton("hostSyncService", new SyncService() {
            public Map<String, String> saveOrUpdateUser(User2 user) {
                return Map.of("result", "10000", "msg", "saved " + user.getUserName());
            }

            public Map<String, String> saveOrUpdateUserList(List<User2> users) {
                return Map.of("result", "10000", "msg", "saved " + users.size());
            }

            public Map<String, String> deleteUser(String userId) {
                return Map.of("result", "10000", "msg", "deleted " + userId);
            }

            public Map<String, String> deleteUsers(String[] userIds) {
                return Map.of("result", "10000", "msg", "deleted " + String.join(",", userIds));
            }
        });
        try {
            assertEquals("saved 张三", sync("/sync/user", Map.of("id", "s1", "userName", "张三")));
            assertEquals("saved 2", sync("/sync/userlist", List.of(Map.of("id", "s1"), Map.of("id", "s2"))));
            // The single delete takes the id as a query parameter; the bulk delete takes the ids
            // as a JSON array body.
            assertEquals("deleted s1", sync("/sync/user/del?id=s1", null));
            assertEquals("deleted s1,s2", sync("/sync/users/del", List.of("s1", "s2")));
        } finally {
            factory.destroySingleton("hostSyncService");
        }
    }

    private Object sync(String url, Object body) {
        return rest.postForObject("/fresource/api" + url, body, Map.class).get("msg");
    }

    @Test
    void permissionUtilLoggedIn() {
        inRequest("1", () -> {
            // User 1 holds both codes. hasAllPermission needs every code, and the array forms give
            // one answer per input, in order.
            assertTrue(PermissionUtil.hasAllPermission("user_add", "report_view"));
            assertFalse(PermissionUtil.hasAllPermission("user_add", "no_such"));
            assertArrayEquals(new boolean[] {true, false}, PermissionUtil.hasPermission("user_add", "no_such"));
            assertTrue(PermissionUtil.hasRole("admin"));
            assertArrayEquals(new boolean[] {true, false}, PermissionUtil.hasRole(List.of("admin", "guest")));
            assertTrue(PermissionUtil.hasAllRole(List.of("admin")));
            assertFalse(PermissionUtil.hasAllRole(List.of("admin", "guest")));
            // An empty role list counts as not holding all roles.
            assertFalse(PermissionUtil.hasAllRole(List.of()));
        });
    }

    @Test
    void permissionUtilNotLoggedIn() {
        // With no logged-in user every check is false, and the array forms still return one false
        // per input.
        inRequest(null, () -> {
            assertFalse(PermissionUtil.hasPermission("user_add"));
            assertFalse(PermissionUtil.hasAllPermission("user_add"));
            assertArrayEquals(new boolean[] {false, false}, PermissionUtil.hasPermission("user_add", "user_del"));
            assertFalse(PermissionUtil.hasRole("admin"));
            assertArrayEquals(new boolean[] {false}, PermissionUtil.hasRole(List.of("admin")));
            assertFalse(PermissionUtil.hasAllRole(List.of("admin")));
        });
    }
}

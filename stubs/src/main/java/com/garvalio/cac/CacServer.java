/*
 * Stand-in for the central access-control server (CAC) and the SSO server, which are not to be had here.
 * It serves every path that FresourceServiceImpl calls, from in-memory state seeded from cac-stub-data.json
 * (apps, roles, resources, the resources of each role, SMS and e-mail templates, products, a first user);
 * every answer is computed from that state and the request. The login user of a call is the user that its
 * ticket names ("appCode:userId", see SSOClient). No SMS or mail gateway: what would be sent is logged.
 * Runs as its own process on the port of cac.sdk.baseUrl (scripts/start-services.sh).
 */
package com.garvalio.cac;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvalio.framework.configure.ConfigHelper;
import com.garvalio.sso.client.config.SSOConfig;
import com.garvalio.sso.util.EncryptUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpStatus;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@SpringBootApplication
@RestController
public class CacServer {
    private static final Logger log = LoggerFactory.getLogger(CacServer.class);

    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> userApps = new HashMap<>();
    private final Map<String, Set<String>> userRoles = new HashMap<>();
    private final List<JSONObject> resources = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> devices = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Autowired
    private HttpServletRequest request;

    public CacServer() throws IOException {
        data = JSON.parseObject(StreamUtils.copyToString(new ClassPathResource("cac-stub-data.json").getInputStream(), StandardCharsets.UTF_8));
        resources.addAll(data.getJSONArray("resources").toJavaList(JSONObject.class));
        for (JSONObject user : data.getJSONArray("users").toJavaList(JSONObject.class)) {
            userApps.put(user.getString("id"), new LinkedHashSet<>(user.getJSONArray("apps").toJavaList(String.class)));
            userRoles.put(user.getString("id"), new LinkedHashSet<>(user.getJSONArray("roles").toJavaList(String.class)));
            user.remove("apps");
            user.remove("roles");
            users.put(user.getString("id"), user);
            nextId.set(Math.max(nextId.get(), Integer.parseInt(user.getString("id")) + 1));
        }
    }

    public static void main(String[] args) {
        new SpringApplicationBuilder(CacServer.class)
                .properties("server.port=" + URI.create(ConfigHelper.getConfig("cac.sdk.baseUrl")).getPort()).run(args);
    }

    // ---------------------------------------------------------------- users

    @PostMapping({"/api/user/save", "/api/user/save/only"})
    public synchronized String saveUser(@RequestBody Map<String, Object> body) {
        return save(body, !request.getRequestURI().endsWith("/only")).getString("id");
    }

    @PostMapping({"/api/saveUser", "/api/saveUserOnly"})
    public synchronized Map<String, Object> saveUser2(@RequestBody Map<String, Object> body) {
        body.put("id", save(body, !request.getRequestURI().endsWith("Only")).getString("id"));
        return body;
    }

    private JSONObject save(Map<String, Object> body, boolean grantApp) {
        String id = StringUtils.isEmpty((String) body.get("id")) ? String.valueOf(nextId.getAndIncrement()) : (String) body.get("id");
        JSONObject user = users.computeIfAbsent(id, k -> new JSONObject(new LinkedHashMap<>()));
        if (user.isEmpty()) {
            user.put("id", id);
            user.put("createTime", today());
            user.put("createUser", loginUserId());
        }
        body.forEach((k, v) -> {
            if (v != null && !"id".equals(k) && !"appCode".equals(k)) {
                user.put(k, v);
            }
        });
        user.put("updateTime", today());
        user.put("updateUser", loginUserId());
        userApps.computeIfAbsent(id, k -> new LinkedHashSet<>());
        userRoles.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (grantApp) {
            userApps.get(id).add(appCode());
        }
        log.info("saved user {}: {}", id, view(user));
        return user;
    }

    @GetMapping("/api/userInfo/{id}")
    public Map<String, Object> userInfo(@PathVariable String id) {
        return view(users.get(id));
    }

    @GetMapping("/api/userInfo/loginName")
    public String userInfoByLoginName(@RequestParam String loginName) {
        JSONObject user = users.values().stream().filter(u -> loginName.equals(u.getString("loginName"))).findFirst().orElse(null);
        if (user == null) {
            return null;
        }
        Map<String, Object> sdkUser = new LinkedHashMap<>();
        String[][] names = {{"id", "id"}, {"loginName", "loginName"}, {"userName", "realName"}, {"email", "email"},
                {"mobile", "mobilePhone"}, {"idcard", "idCardNo"}, {"birthday", "birthday"}, {"createTime", "createTime"},
                {"updateTime", "updateTime"}, {"createUser", "createUser"}, {"updateUser", "updateUser"}, {"address", "address"}};
        for (String[] name : names) {
            sdkUser.put(name[1], user.get(name[0]));
        }
        return JSON.toJSONString(sdkUser);
    }

    @GetMapping("/api/loginUserInfo")
    public Map<String, Object> loginUserInfo() {
        return view(users.get(loginUserId()));
    }

    @GetMapping("/api/allUser")
    public List<Map<String, Object>> allUser() {
        return users.values().stream().filter(u -> userApps.get(u.getString("id")).contains(appCode()))
                .map(this::view).collect(Collectors.toList());
    }

    @DeleteMapping("/api/user/{id}")
    public synchronized void deleteUser(@PathVariable String id) {
        users.remove(id);
        userApps.remove(id);
        userRoles.remove(id);
        log.info("deleted user {}", id);
    }

    @PutMapping("/api/user/updatePassword")
    public synchronized void updatePassword(@RequestBody Map<String, String> body) {
        JSONObject user = user(body.get("userId"));
        if (!user.getString("password").equals(decrypt(body.get("oldPass"), null))) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "old password does not match");
        }
        user.put("password", decrypt(body.get("newPass"), null));
    }

    @PostMapping("/api/validatePassword")
    public boolean validatePassword(@RequestBody Map<String, String> body) {
        JSONObject user = users.get(body.get("userId"));
        return user != null && user.getString("password").equals(decrypt(body.get("password"), null));
    }

    @PutMapping("/api/user/updateInfo")
    public synchronized void updateInfo(@RequestBody Map<String, String> body) {
        JSONObject user = user(body.get("userId"));
        for (String flag : new String[] {"nupwd", "disabled", "restPwd"}) {
            user.put(flag, body.get(flag));
        }
    }

    @GetMapping("/api/random")
    public String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @PostMapping("/sso/server/resetPassword")
    public synchronized String resetPassword(@RequestBody Map<String, String> body) {
        JSONObject user = users.get(body.get("userId"));
        if (user == null) {
            return "0002";
        }
        user.put("password", decrypt(body.get("resetPwd"), body.get("random")));
        return "0001";
    }

    // ---------------------------------------------------------------- roles

    @GetMapping("/api/allRole")
    public List<JSONObject> allRole() {
        return roles();
    }

    @GetMapping("/api/user/getUsersByRoleCode")
    public List<String> usersByRoleCode(@RequestParam String roleCode) {
        return userRoles.entrySet().stream().filter(e -> e.getValue().contains(roleCode)).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @GetMapping("/api/userRole")
    public List<JSONObject> userRole(@RequestParam String userId) {
        Set<String> codes = userRoles.getOrDefault(userId, Set.of());
        return roles().stream().filter(r -> codes.contains(r.getString("code"))).collect(Collectors.toList());
    }

    @PutMapping({"/api/grantRole", "/api/grantRole4UserByCode"})
    public synchronized void grantRole(@RequestBody Map<String, Object> body) {
        boolean byId = body.containsKey("roleIds");
        List<String> codes = roleCodes(Arrays.asList(((String) body.get(byId ? "roleIds" : "roleCodes")).split(",")), byId);
        Set<String> roles = userRoles.get(user((String) body.get("userId")).getString("id"));
        if (Boolean.TRUE.equals(body.get("isUpdate"))) {
            roles.clear();
        }
        roles.addAll(codes);
        roles.remove(null);
    }

    @PostMapping({"/api/deleteUserRoleCode", "/api/deleteUserRoleId"})
    public synchronized boolean deleteUserRole(@RequestBody Map<String, Object> body) {
        boolean byId = body.containsKey("roleIds");
        userRoles.get(user((String) body.get("userId")).getString("id"))
                .removeAll(roleCodes((List<String>) body.get(byId ? "roleIds" : "roleCodes"), byId));
        return true;
    }

    @PostMapping({"/api/isExistUserRoleCode", "/api/isExistUserRoleId"})
    public List<Boolean> isExistUserRole(@RequestBody Map<String, Object> body) {
        boolean byId = body.containsKey("roleIds");
        Set<String> roles = userRoles.getOrDefault((String) body.get("userId"), Set.of());
        return roleCodes((List<String>) body.get(byId ? "roleIds" : "roleCodes"), byId).stream().map(roles::contains).collect(Collectors.toList());
    }

    private List<JSONObject> roles() {
        return data.getJSONArray("roles").toJavaList(JSONObject.class);
    }

    /**
     * role codes of the given role ids or codes (null for an unknown one)
     */
    private List<String> roleCodes(List<String> roles, boolean byId) {
        return roles.stream().map(r -> roles().stream().filter(x -> r.trim().equals(x.getString(byId ? "id" : "code")))
                .map(x -> x.getString("code")).findFirst().orElse(null)).collect(Collectors.toList());
    }

    private Collection<String> rolesOf(Map<String, Object> body) {
        List<String> roleIds = (List<String>) body.get("roleIds");
        return roleIds != null ? roleCodes(roleIds, true) : userRoles.getOrDefault(loginUserId(), Set.of());
    }

    // ---------------------------------------------------------------- resources

    @GetMapping("/api/userResource")
    public List<JSONObject> userResource(String resourceType, String parentCode) {
        List<JSONObject> all = filter(resources, resourceType, parentCode);
        return loginUserId() == null ? all : held(all, userRoles.get(loginUserId()));
    }

    @PostMapping("/api/userResourceByRole")
    public List<JSONObject> userResourceByRole(@RequestBody Map<String, Object> body) {
        return held(filter(resources, (String) body.get("resourceType"), (String) body.get("parentCode")), rolesOf(body));
    }

    @GetMapping("/api/roleResource")
    public List<JSONObject> roleResource(String resourceType, String parentCode, @RequestParam String roleCode) {
        return held(filter(resources, resourceType, parentCode), List.of(roleCode));
    }

    @PostMapping("/api/roleResource")
    public List<JSONObject> roleResource(@RequestBody Map<String, Object> body) {
        List<String> roleIds = (List<String>) body.get("roleIds");
        return held(filter(resources, (String) body.get("resourceType"), (String) body.get("parentCode")),
                roleIds == null ? List.of() : roleCodes(roleIds, true));
    }

    @PostMapping("/api/userResourceETree")
    public List<Map<String, Object>> userResourceETree(@RequestBody Map<String, Object> body) {
        List<JSONObject> nodes = filter(resources, (String) body.get("resourceType"), (String) body.get("parentCode"));
        Set<String> checked = held(nodes, rolesOf(body)).stream().map(r -> r.getString("code")).collect(Collectors.toSet());
        Set<String> codes = nodes.stream().map(r -> r.getString("code")).collect(Collectors.toSet());
        return eTree(nodes.stream().filter(r -> !codes.contains(r.getString("parentCode"))).collect(Collectors.toList()), nodes, checked);
    }

    private List<Map<String, Object>> eTree(List<JSONObject> level, List<JSONObject> nodes, Set<String> checked) {
        List<Map<String, Object>> tree = new ArrayList<>();
        for (JSONObject r : level) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", r.getString("code"));
            node.put("text", r.getString("name"));
            node.put("checked", checked.contains(r.getString("code")));
            node.put("children", eTree(children(nodes, r.getString("code")), nodes, checked));
            tree.add(node);
        }
        return tree;
    }

    private static List<JSONObject> children(List<JSONObject> nodes, String code) {
        return nodes.stream().filter(r -> code.equals(r.getString("parentCode"))).collect(Collectors.toList());
    }

    private static List<JSONObject> descendants(List<JSONObject> nodes, String code) {
        List<JSONObject> below = new ArrayList<>();
        for (JSONObject child : children(nodes, code)) {
            below.add(child);
            below.addAll(descendants(nodes, child.getString("code")));
        }
        return below;
    }

    /**
     * resourceType "0" (dir) or "1" (btn), parentCode: the subtree below it; empty or null takes all
     */
    private static List<JSONObject> filter(List<JSONObject> nodes, String resourceType, String parentCode) {
        List<JSONObject> list = blank(parentCode) ? nodes : descendants(nodes, parentCode);
        return list.stream().filter(r -> blank(resourceType) || resourceType.equals(r.getString("type"))).collect(Collectors.toList());
    }

    private static boolean blank(String value) {
        return StringUtils.isEmpty(value) || "null".equals(value);
    }

    private List<JSONObject> held(List<JSONObject> nodes, Collection<String> roleCodes) {
        Set<String> held = roleCodes.stream().filter(c -> c != null && data.getJSONObject("roleResources").containsKey(c))
                .flatMap(c -> data.getJSONObject("roleResources").getJSONArray(c).toJavaList(String.class).stream()).collect(Collectors.toSet());
        return nodes.stream().filter(r -> held.contains(r.getString("code"))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- authority

    @GetMapping("/api/userRolesAndPermissions")
    public Map<String, List<String>> userRolesAndPermissions() {
        return authority(loginUserId());
    }

    @GetMapping("/api/getUserRolesAndPermissions")
    public Map<String, List<String>> getUserRolesAndPermissions(@RequestParam String userId) {
        return authority(userId);
    }

    private Map<String, List<String>> authority(String userId) {
        Set<String> roles = userRoles.getOrDefault(userId, Set.of());
        List<JSONObject> held = held(resources, roles);
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("roles", new ArrayList<>(roles));
        map.put("permission_codes", held.stream().map(r -> r.getString("code")).collect(Collectors.toList()));
        map.put("permission_urls", held.stream().map(r -> r.getString("url")).filter(StringUtils::isNotEmpty).collect(Collectors.toList()));
        return map;
    }

    // ---------------------------------------------------------------- resource tree: a node's code is its namePath

    @PostMapping("/api/saveResTree")
    public synchronized Map<String, String> saveResTree(@RequestBody List<Map<String, String>> nodes) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map<String, String> node : nodes) {
            String path = node.get("namePath");
            String parentPath = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
            JSONObject parent = byNamePath(parentPath);
            boolean exists = byNamePath(path) != null;
            if (exists || (parent == null && !parentPath.isEmpty())) {
                result.put(path, exists ? "exists" : "parent not found");
                continue;
            }
            JSONObject res = new JSONObject(new LinkedHashMap<>());
            res.put("code", path);
            res.put("name", node.get("name"));
            res.put("type", "0");
            res.put("parentCode", parent == null ? "" : parent.getString("code"));
            res.put("url", "");
            resources.add(res);
            result.put(path, "saved");
        }
        return result;
    }

    @PostMapping("/api/updateResTree")
    public synchronized Map<String, String> updateResTree(@RequestBody List<Map<String, String>> nodes) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map<String, String> node : nodes) {
            JSONObject res = byNamePath(node.get("namePath"));
            if (res != null) {
                res.put("name", node.get("name"));
            }
            result.put(node.get("namePath"), res == null ? "not found" : "updated");
        }
        return result;
    }

    @PostMapping("/api/delResTree")
    public synchronized Map<String, String> delResTree(@RequestBody List<String> codes) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String code : codes) {
            List<JSONObject> removed = descendants(resources, code);
            resources.stream().filter(r -> code.equals(r.getString("code"))).findFirst().ifPresent(removed::add);
            resources.removeAll(removed);
            result.put(code, removed.isEmpty() ? "not found" : "deleted " + removed.size());
        }
        return result;
    }

    /**
     * the node whose code, or whose path of names from the root ("系统管理/用户管理"), is namePath
     */
    private JSONObject byNamePath(String namePath) {
        return resources.stream().filter(r -> namePath.equals(r.getString("code")) || namePath.equals(namePath(r))).findFirst().orElse(null);
    }

    private String namePath(JSONObject res) {
        JSONObject parent = resources.stream().filter(r -> r.getString("code").equals(res.getString("parentCode"))).findFirst().orElse(null);
        return parent == null ? res.getString("name") : namePath(parent) + "/" + res.getString("name");
    }

    // ---------------------------------------------------------------- messages: kind is sms or email

    @PostMapping("/api/{kind}/sendCode")
    public synchronized boolean sendCode(@PathVariable String kind, @RequestBody Map<String, String> body) {
        String to = body.get(target(kind));
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        codes.put(kind + ":" + to, code);
        return send(kind, to, body, new String[] {code});
    }

    @GetMapping("/api/{kind}/validCode")
    public boolean validCode(@PathVariable String kind, @RequestParam String code) {
        return code.equals(codes.get(kind + ":" + request.getParameter(target(kind))));
    }

    @PostMapping("/api/{kind}/send")
    public boolean send(@PathVariable String kind, @RequestBody Map<String, String> body) {
        return send(kind, body.get(target(kind)), body, JSON.parseObject(decrypt(body.get("content"), body.get("random")), String[].class));
    }

    private boolean send(String kind, String to, Map<String, String> body, String[] content) {
        String templateId = decrypt(body.get("sms".equals(kind) ? "smsTemplateId" : "emailTemplateCode"), body.get("random"));
        JSONObject template = data.getJSONObject("templates").getJSONObject(kind).getJSONObject(templateId);
        if (template == null || template.getIntValue("items") != content.length) {
            log.warn("{} template {} not found or wants other items than {}", kind, templateId, Arrays.toString(content));
            return false;
        }
        String text = template.getString("text");
        for (int i = 0; i < content.length; i++) {
            text = text.replace("{" + (i + 1) + "}", content[i]);
        }
        log.info("{} to {} (no gateway here, not sent): {}", kind, to, text);
        return true;
    }

    private static String target(String kind) {
        return "sms".equals(kind) ? "mobile" : "email";
    }

    // ---------------------------------------------------------------- devices, app, product

    @PostMapping("/deviceController/register")
    public synchronized String register(@RequestBody Map<String, String> device) {
        devices.computeIfAbsent(device.get("app"), k -> new LinkedHashMap<>()).put(device.get("deviceId"), device);
        log.info("devices of {}: {}", device.get("app"), devices.get(device.get("app")));
        return "true";
    }

    @PostMapping("/deviceController/unregister")
    public synchronized String unregister(@RequestBody Map<String, String> device) {
        devices.computeIfAbsent(device.get("app"), k -> new LinkedHashMap<>()).remove(device.get("deviceId"));
        log.info("devices of {}: {}", device.get("app"), devices.get(device.get("app")));
        return "true";
    }

    @GetMapping(value = "/api/appInfo", produces = "application/json")
    public String appInfo() {
        return JSON.toJSONString(JSON.toJSONString(data.getJSONObject("apps").get(appCode())));
    }

    @GetMapping("/api/product/code")
    public JSONObject product(@RequestParam String productCode) {
        return data.getJSONArray("products").toJavaList(JSONObject.class).stream()
                .filter(p -> productCode.equals(p.getString("productCode"))).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- helpers

    private String appCode() {
        return request.getParameter("appCode");
    }

    /**
     * the login user that the ticket names, when known
     */
    private String loginUserId() {
        String[] ticket = StringUtils.defaultString(request.getParameter("ticket")).split(":");
        return ticket.length > 1 && users.containsKey(ticket[1]) ? ticket[1] : null;
    }

    private JSONObject user(String id) {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no user " + id);
        }
        return user;
    }

    private Map<String, Object> view(JSONObject user) {
        if (user == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        return view;
    }

    /**
     * decrypts with the shared secret and strips the random that the request carries
     */
    private static String decrypt(String value, String random) {
        String plain = EncryptUtil.aesDecrypt(value, SSOConfig.secret);
        return random != null && plain.endsWith(random) ? plain.substring(0, plain.length() - random.length()) : plain;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}

/*
 * Holds the session attribute keys and SDK settings shared by the client classes. The constants
 * taken from configuration are read through ConfigHelper once, when the class is initialised, so
 * later configuration changes are not seen. Where a default is given, an empty entry falls back to
 * it. Client stores the current user's roles, resources and authorization map in the HTTP session
 * under the SEESION_ keys, and reads PERMISSION_URLS out of the authorization map.
 */
package com.garvalio.fresource.sdk.client.api;

import com.garvalio.framework.configure.ConfigHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("fresource_appParameters")
public final class AppParameters {

    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Client.clearResAuthCache removes the resource and URL-code keys but keeps
     * SEESION_USER_ROLES, so setSessionUserAuthority(null) can read the role list back from the
     * session.
     */
    public static final String SEESION_USER_ROLES = "SEESION_USER_ROLES";
    public static final String SEESION_USER_RES_AUTHORITY = "SEESION_USER_RES_AUTHORITY";
    public static final String SEESION_USER_RES_AUTHORITY_ETREE = "SEESION_USER_RES_AUTHORITY_ETREE";
    public static final String SEESION_USER_ROLE_RES_URL_CODE = "SEESION_USER_ROLE_RES_URL_CODE";//所有按钮和URL

    /**
     * An empty or unset cac.sdk.appCode gives "appCac".
     */
    public static final String CAC_SDK_APP_CODE = StringUtils.isEmpty(ConfigHelper.getConfig("cac.sdk.appCode"))
            ? "appCac" : ConfigHelper.getConfig("cac.sdk.appCode");
    public static final String CAC_SDK_BASE_URL = ConfigHelper.getConfig("cac.sdk.baseUrl");
    public static final String CAC_SDK_PARAM_APP_CODE = "appCode";

    /**
     * 是否启用动态票据，未配置时为 false
     */
    public static final boolean CAC_SDK_IS_DYNAMIC_TICKET = Boolean.valueOf(StringUtils.isEmpty(ConfigHelper.getConfig("cac.sdk.dynamicTicket"))
            ? "false" : ConfigHelper.getConfig("cac.sdk.dynamicTicket"));

    // 权限URL
    public static final String PERMISSION_URLS = "permission_urls";

    /**
     * zk配置KEY
     */
    public static String ZK_CONFIG_KEY = "zk_config_key";

    /**
     * ZK配置：命名空间
     */
    public static String ZK_CONFIG_NAMESPACE = "/config/";

    /**
     * ZK文件：分隔符
     */
    public static String ZK_FILE_SPLIT = "_zk_";

    /**
     * ZK服务地址
     */
    public static String CAC_SDK_ZK_SERVER = ConfigHelper.getConfig("cac.sdk.zookeeper.server");

    /**
     * zk 同步KEY
     */
    public static String ZK_SYNC_KEY = "zk_sync_key";

    public static String ZK_SYNC_CAC = "0";

    public static String ZK_SYNC_APP = "1";

    public static String ZK_SYNC_NAMESPACE = "/sync/";
}

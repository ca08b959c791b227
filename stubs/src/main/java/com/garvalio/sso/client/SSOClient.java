/*
 * Stand-in for the SSO client's com.garvalio.sso.client.SSOClient (a sign-in service, not served).
 * A ticket is "appCode:loginUserId" ("appCode:" when nobody is logged in); a dynamic one adds ":random".
 * The CAC stand-in (com.garvalio.cac.CacServer) reads the login user from it.
 */
package com.garvalio.sso.client;

import com.garvalio.sso.client.filter.SessionUtil;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SSOClient {

    public String getStaticTicket(String appCode) {
        return appCode + ":" + StringUtils.defaultString(SessionUtil.getLoginUserId());
    }

    public String getDynamicTicket(String appCode) {
        return getStaticTicket(appCode) + ":" + getRandom(null);
    }

    /**
     * 加密用的随机数
     */
    public String getRandom(String userId) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

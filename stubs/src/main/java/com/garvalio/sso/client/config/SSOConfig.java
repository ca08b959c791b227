/*
 * Stand-in for the SSO client's com.garvalio.sso.client.config.SSOConfig (a sign-in service, not served):
 * the app code, the shared secret and the SSO server's base URL, from the settings (sso.*).
 */
package com.garvalio.sso.client.config;

import com.garvalio.framework.configure.ConfigHelper;

public class SSOConfig {
    public static String appCode = ConfigHelper.getConfig("sso.appCode");
    public static String secret = ConfigHelper.getConfig("sso.secret");
    public static String baseUrl = ConfigHelper.getConfig("sso.baseUrl");
}

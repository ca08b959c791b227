/*
 * Stand-in for the SSO client's com.garvalio.sso.client.filter.SessionUtil (a sign-in service, not served).
 * In place of the SSO server's redirect, a request that carries ?ticket=<userId> logs that user in
 * (in a new session); the white URLs come from the setting sso.whiteUrls.
 */
package com.garvalio.sso.client.filter;

import com.garvalio.framework.configure.ConfigHelper;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtil {
    public static final String LOGIN_USER_ID = "SSO_LOGIN_USER_ID";

    /**
     * 当前请求的session，不在请求中时返回null
     */
    public static HttpSession getSession() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        HttpSession session = request.getSession();
        String ticket = request.getParameter("ticket");
        if (StringUtils.isNotEmpty(ticket) && !ticket.equals(session.getAttribute(LOGIN_USER_ID))) {
            session.invalidate();
            session = request.getSession();
            session.setAttribute(LOGIN_USER_ID, ticket);
        }
        return session;
    }

    public static String getLoginUserId() {
        HttpSession session = getSession();
        return session == null ? null : (String) session.getAttribute(LOGIN_USER_ID);
    }

    public static boolean isAuthenticated() {
        return getLoginUserId() != null;
    }

    public static List<String> getWhiteUrls() {
        String urls = ConfigHelper.getConfig("sso.whiteUrls");
        return StringUtils.isEmpty(urls) ? null : Arrays.asList(urls.split(","));
    }
}

/*
 * Servlet filter that lets a request through only when its URI is whitelisted or matches one of
 * the current user's permitted URLs; otherwise it ends the request with a 401 JSON reply. doFilter
 * checks the whitelist from SessionUtil first, then the PERMISSION_URLS list in the Client's
 * authorization map. init and destroy do nothing.
 */
package com.garvalio.fresource.sdk.client.api.filter;

import com.garvalio.framework.util.JsonUtils;
import com.garvalio.fresource.sdk.client.api.AppParameters;
import com.garvalio.fresource.sdk.client.api.Client;
import com.garvalio.sso.client.filter.SessionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * url权限过滤器
 */
public class UrlFilter implements Filter {
    public static final Logger log = LoggerFactory.getLogger(UrlFilter.class);

    private PathMatcher pathMatcher = new AntPathMatcher();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // 请求的url
        String reqUrl = httpRequest.getRequestURI();
        // 白名单url直接放行
        if (isWhiteUrls(reqUrl)) {
            chain.doFilter(request, response);
            return;
        }

        // The authorization map is fetched from the Client singleton on each request, and only
        // after the whitelist check fails.
        Map<String, List<String>> auth = Client.getInstance().getAuthorizationInfo();

        // 获取配置的url权限(permission_urls)
        List<String> permissionUrls = auth.get(AppParameters.PERMISSION_URLS);

        String contextPath = httpRequest.getContextPath();

        if (permissionUrls != null) {
            for (String authUrl : permissionUrls) {
                // 完全相同，或加上contextPath后按模式匹配
                if (authUrl.equals(reqUrl) || pathMatcher.match(contextPath + authUrl, reqUrl)) {
                    chain.doFilter(request, response);
                    return;
                }
            }
        }
        // 无权限url，打印日志，返回401
        log.warn("401：没有url权限：" + reqUrl);
        // Reached when no entry matched or the list is absent. The chain is not called, so the
        // request goes no further, and the body is JSON with status and msg keys.
        httpResponse.setContentType("application/json;charset=UTF-8");
        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);// 401
        Map<String, Object> retMap = new HashMap<String, Object>();
        retMap.put("status", "401");
        retMap.put("msg", "没有url权限：" + reqUrl);
        httpResponse.getWriter().write(JsonUtils.toJson(retMap));
    }

    /**
     * 判断当前的url是否匹配白名单
     *
     * @param currentURL 当前请求的url
     * @return 是否为白名单url
     */
    private boolean isWhiteUrls(String currentURL) {
        // 加载白名单url
        List<String> whiteUrls = SessionUtil.getWhiteUrls();

        if (whiteUrls != null) {
            for (String whiteUrl : whiteUrls) {
                // Whitelist patterns are matched against the raw URI with no context path added,
                // so they must include it themselves.
                if (pathMatcher.match(whiteUrl, currentURL)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void destroy() {

    }

}

/*
 * Shared base for the integration tests. It starts an embedded ZooKeeper on port 2181 and the CAC
 * test server once per JVM, then lets Spring Boot start the app on a random port with console
 * output captured. It also offers helpers to run code inside a request and to pull codes out of
 * resource lists.
 */
package com.garvalio.fresource.sdk.client.api;

import com.garvalio.cac.CacServer;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 启动ZooKeeper（TestingServer）和CAC替身，再按启动类启动应用
 */
@SpringBootTest(classes = FresourceSdkApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
public abstract class SdkTestBase {
    private static boolean started;

    @Autowired
    protected TestRestTemplate rest;

    @BeforeAll
    static void startServers() throws Exception {
        if (!started) {
            new TestingServer(2181, true);
            CacServer.main(new String[0]);
            started = true;
        }
    }

    /**
     * 在一个请求中运行，userId不为空时请求带 ?ticket=userId（SSO替身据此登录）
     */
    protected static void inRequest(String userId, Runnable body) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("ticket", userId);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            body.run();
        } finally {
            // Reset in finally so a failing body does not leave the request bound to the thread
            // for the next test.
            RequestContextHolder.resetRequestAttributes();
        }
    }

    protected static List<Object> codes(Object resources) {
        // Each element must be a Map: for [{code=sys}, {code=user}] the result is [sys, user], and
        // a map without code adds null.
        return ((List<Map<String, Object>>) resources).stream().map(r -> r.get("code")).collect(Collectors.toList());
    }
}

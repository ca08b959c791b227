/*
 * Checks that starting the application wires the SDK together. The service bean from AppContainer
 * must be a Spring AOP proxy. Both controllers must hold that very proxy in their fresourceService
 * field.
 */
package com.garvalio.fresource.sdk.client.api;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.fresource.sdk.client.api.controller.FresourceClientController;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.fresource.sdk.client.api.test.TestApiController;

import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class FresourceSdkApplicationTest extends SdkTestBase {

    @Test
    void startJoinsTheSdkParts(@Autowired FresourceClientController controller, @Autowired TestApiController test) {
        IFresourceService service = AppContainer.getBean(IFresourceService.class);
        assertTrue(AopUtils.isAopProxy(service));
        // ReflectionTestUtils reads the private field directly, and assertSame demands the
        // identical object, so a second service bean or an unproxied injection would fail here.
        assertSame(service, ReflectionTestUtils.getField(controller, "fresourceService"));
        assertSame(service, ReflectionTestUtils.getField(test, "fresourceService"));
    }
}

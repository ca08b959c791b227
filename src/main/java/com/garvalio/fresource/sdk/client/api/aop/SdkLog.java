/*
 * Logs every public call on FresourceServiceImpl through Spring AOP. The around advice times each
 * call and logs its arguments, result and duration at info level. The after-throwing advice logs
 * failures at error level. Both build their argument text through argsOf, which masks
 * password-like parameters before printing.
 */
package com.garvalio.fresource.sdk.client.api.aop;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * An order value of 1 gives this aspect high precedence, so it wraps outside aspects that have
 * larger order values.
 */
@Order(1)
@Component
@Aspect
public class SdkLog {
    public static final Logger log = LoggerFactory.getLogger(SdkLog.class);
    /**
     * Matched against whole parameter names, ignoring case, so a name must end in pass, password
     * or resetPwd: newPass and oldPassword are masked, but passwordHint is not.
     */
    private static final Pattern PASSWORD_PARAM = Pattern.compile("(?i).*(pass|password|resetPwd)");

    @Pointcut("execution (public * com.garvalio.fresource.sdk.client.api.service.impl.FresourceServiceImpl.*(..))")
    public void anyMethod() {
    }

    @Around("anyMethod()")
    public Object aroundMethod(ProceedingJoinPoint point) throws Throwable {
        String className = point.getSignature().getDeclaringTypeName();
        String method = point.getSignature().getName();
        String args = argsOf(point);
        long startTime = System.currentTimeMillis();
        // If proceed throws, the info line below is skipped and the exception propagates, where
        // afterThrowing logs it instead.
        Object obj = point.proceed();
        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        String objStr = "";
        if (obj != null) {
            objStr = obj.toString();
            // Long results are cut to their first 1000 characters to keep each log line bounded.
            if (objStr.length() > 1000) objStr = objStr.substring(0, 1000);
        }
        log.info("调用" + className + "的方法为：" + method + ",参数为：" + args + ",返回值为：" +
                objStr + ",执行时间为：" + useTime + "ms");
        return obj;
    }

    @AfterThrowing(pointcut = "anyMethod()", throwing = "e")
    public void afterThrowing(JoinPoint point, Exception e) {
        String className = point.getSignature().getDeclaringType().getSimpleName();
        String method = point.getSignature().getName();
        String args = argsOf(point);
        String detail = "未知异常，调用" + className + "的方法为：" + method + ",参数为：" + args + "，如不知道原因，请用sdk与SSO接口工具测试接口是否正常";
        log.error("==========" + detail, e);
    }

    /**
     * 参数转为日志文本，密码参数（password、newPass、oldPass、resetPwd）不输出明文
     */
    private String argsOf(JoinPoint point) {
        // The copy keeps masking from replacing values in the array that getArgs returned. When
        // parameter names are null, the loop does not run and nothing is masked.
        Object[] args = point.getArgs().clone();
        String[] names = ((MethodSignature) point.getSignature()).getParameterNames();
        for (int i = 0; names != null && i < args.length; i++) {
            if (PASSWORD_PARAM.matcher(names[i]).matches()) args[i] = "******";
        }
        return Arrays.toString(args);
    }

}

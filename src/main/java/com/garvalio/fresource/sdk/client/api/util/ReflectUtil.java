/*
 * Two static wrappers over Spring's reflection helpers: one finds a property's getter, one calls a
 * method on a target.
 */
package com.garvalio.fresource.sdk.client.api.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 反射工具
 */
public class ReflectUtil {

    /**
     * 获取属性的读方法（getter），属性不存在时返回null
     */
    public static Method getReadMethod(Class<?> clazz, String property) {
        PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(clazz, property);
        // Null both when the class has no such property and when the property has only a setter.
        return pd == null ? null : pd.getReadMethod();
    }

    /**
     * 调用方法
     */
    public static Object invokeMethod(Method method, Object target, Object[] args) {
        return ReflectionUtils.invokeMethod(method, target, args);
    }
}

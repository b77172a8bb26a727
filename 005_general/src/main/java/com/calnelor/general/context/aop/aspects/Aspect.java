package com.calnelor.general.context.aop.aspects;

import java.lang.reflect.Method;

/**
 * Hooks run around a method call on target; each returns a boolean telling whether that hook ran.
 */
public interface Aspect {
    /**
     * before
     *
     * @param target 目标对象
     * @param method 方法
     * @param args   前进参数
     * @return true before执行 false before不执行
     */
    boolean before(Object target, Method method, Object[] args);

    /**
     * after
     *
     * @param target    目标对象
     * @param method    方法
     * @param args      后进参数
     * @param returnVal 返回值
     * @return true after执行 false after不执行
     */
    boolean after(Object target, Method method, Object[] args, Object returnVal);

    /**
     * afterException
     *
     * @param target    目标对象
     * @param method    方法
     * @param args      后进参数
     * @param throwable 异常
     * @return true afterException执行 false afterException不执行
     */
    boolean afterException(Object target, Method method, Object[] args, Throwable throwable);
}

/*
 * Reads object fields by name through reflection and recognises equals, hashCode and toString
 * methods. Field lookups go through a per-class cache of name-to-field maps covering the class and
 * its superclasses, and getProperty opens access and reads the field, returning null instead of
 * throwing.
 */
package com.calnelor.general.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 反射工具类
 */
public final class ReflectUtil {

    private static final Logger log = LoggerFactory.getLogger(ReflectUtil.class);

    /**
     * 类及其父类声明的字段，按类缓存
     */
    private static final Map<Class<?>, Map<String, Field>> FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * 读取对象的字段值，字段可在父类中声明；没有该字段或读取失败时返回 null
     */
    public static Object getProperty(Object object, String name) {
        // object.getClass() throws NullPointerException for a null object; only a missing field or
        // a failed read yields null.
        Field field = getAllDeclareFieldByCache(object.getClass(), name);
        if (null == field) {
            return null;
        }
        try {
            // Needed for private fields; any exception from opening access or reading is logged
            // and turned into null.
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            log.warn("read property [{}] of [{}] failed", name, object.getClass().getName(), e);
            return null;
        }
    }

    /**
     * 类及其父类中名为 name 的字段，子类的优先；没有时返回 null
     */
    public static Field getAllDeclareFieldByCache(Class<?> clazz, String name) {
        // computeIfAbsent builds a class's map only on its first lookup; a name not in that map
        // gives null.
        return FIELD_CACHE.computeIfAbsent(clazz, ReflectUtil::allDeclaredFields).get(name);
    }

    private static Map<String, Field> allDeclaredFields(Class<?> clazz) {
        Map<String, Field> fields = new ConcurrentHashMap<>();
        // Walks from clazz upward but stops before Object, so Object's fields are never included;
        // putIfAbsent keeps the subclass field, e.g. a field x declared in both Child and Parent
        // resolves to Child.x.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.putIfAbsent(field.getName(), field);
            }
        }
        return fields;
    }

    public static boolean isEqualsMethod(Method method) {
        // Matches only the equals(Object) signature, so an overload such as equals(String) is not
        // treated as equals.
        return method != null && "equals".equals(method.getName())
            && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Object.class;
    }

    public static boolean isHashCodeMethod(Method method) {
        return method != null && "hashCode".equals(method.getName()) && method.getParameterCount() == 0;
    }

    public static boolean isToStringMethod(Method method) {
        return method != null && "toString".equals(method.getName()) && method.getParameterCount() == 0;
    }

    private ReflectUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

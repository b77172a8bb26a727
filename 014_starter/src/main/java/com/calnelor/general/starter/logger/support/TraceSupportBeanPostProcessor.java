/*
 * Before each bean initializes, checks whether the bean is an instance of any class key in the
 * configured trace-support map and takes the annotation type mapped to it. It then looks that
 * annotation up on the bean's class hierarchy and, through reflection on JDK annotation internals,
 * sets that annotation type's inherited flag. A static set records the annotation instances
 * already handled and is checked once without the lock and again under it.
 */
package com.calnelor.general.starter.logger.support;

import com.calnelor.general.starter.logger.configuration.LoggerProperties;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

import sun.reflect.annotation.AnnotationType;

@Component
@RequiredArgsConstructor
public class TraceSupportBeanPostProcessor implements BeanPostProcessor {
    private final LoggerProperties loggerProperties;
    /**
     * Static, so it is shared by every instance; membership uses annotation equality, which
     * compares the annotation type and member values.
     */
    private static final HashSet<Annotation> inheritedAnnotationsCache = new HashSet<>();

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

        // If several keys match the bean, which entry findAny takes depends on the map's iteration
        // order.
        Optional<Class<? extends Annotation>> anyAnnotation = this.loggerProperties.getTraceSupportAnnotationsClass().entrySet().stream().filter(entry -> entry.getKey().isInstance(bean)).findAny().map(Map.Entry::getValue);
        // The annotation is looked up through the bean's class hierarchy, since a subclass or proxy
        // does not carry it directly; a bean without it anywhere is skipped.
        anyAnnotation.map(annotation -> AnnotationUtils.findAnnotation(bean.getClass(), annotation))
                .ifPresent(this::makeAnnotationInherited);
        // The bean itself is returned unchanged; only the annotation type's metadata is altered.
        return bean;
    }

    /**
     * make specific annotation inherited
     *
     * @throws Throwable
     */
    @SneakyThrows
    public void makeAnnotationInherited(Annotation annotation) {
        // Fast path that skips the lock once this annotation has been handled.
        if (inheritedAnnotationsCache.contains(annotation)) {
            return;
        }

        synchronized (inheritedAnnotationsCache) {
            // Re-checked under the lock because another thread may have added the annotation
            // between the first check and acquiring the lock.
            if (inheritedAnnotationsCache.contains(annotation)) {
                return;
            }

            // Added before the reflection steps, so if any later step throws, this annotation is
            // not tried again.
            inheritedAnnotationsCache.add(annotation);
            // Annotation instances are JDK proxies, and their handler keeps the annotation's class
            // in a field named "type".
            InvocationHandler handler = Proxy.getInvocationHandler(annotation);

            Field typeField = handler.getClass().getDeclaredField("type");
            typeField.setAccessible(true);

            Field annotationTypeField = Class.class.getDeclaredField("annotationType");
            annotationTypeField.setAccessible(true);

            // Reads the per-class annotation metadata that Class caches in its annotationType
            // field.
            AnnotationType at = (AnnotationType) annotationTypeField.get(typeField.get(handler));
            if (at.isInherited()) {
                return;
            }

            Field inheritedField = AnnotationType.class.getDeclaredField("inherited");
            inheritedField.setAccessible(true);
            // The flag belongs to the annotation type rather than to this instance, so every later
            // lookup of that type treats it as inherited.
            inheritedField.set(at, Boolean.TRUE);
        }
    }


}

package com.calnelor.stubs.oqsengine;

import com.calnelor.tech.base.core.dispatcher.anno.QueryHandler;
import com.calnelor.ultraman.oqsengine.pojo.dto.entity.IEntityClass;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.EntityId;
import com.calnelor.ultraman.oqsengine.sdk.business.meta.service.BusinessFacade;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleCreateCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleDeleteCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleUpdateCmd;
import com.calnelor.ultraman.oqsengine.sdk.handler.DefaultEntityServiceHandler;

import io.vavr.control.Either;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.expression.MapAccessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * Stand-in for the entity-store SDK's command dispatch: a create / update / delete command of an
 * entity code goes to the first {@link QueryHandler} method of a {@link DefaultEntityServiceHandler}
 * bean that takes the command's type and whose {@code condition} (SpEL over {@code msg}, the
 * command) is true; its {@link Either} is the answer. Without such a method the store does the plain
 * operation (answer: the new id, or the row count).
 */
public class EntityCommandDispatcher {

    private static final String ID = "id";

    private final ExpressionParser parser = new SpelExpressionParser();
    private final ObjectProvider<DefaultEntityServiceHandler> handlers;
    private final BusinessFacade businessFacade;

    public EntityCommandDispatcher(ObjectProvider<DefaultEntityServiceHandler> handlers,
                                   BusinessFacade businessFacade) {
        this.handlers = handlers;
        this.businessFacade = businessFacade;
    }

    public Either<String, ?> dispatch(SingleCreateCmd cmd) {
        return dispatch(cmd, () -> businessFacade.create(entityClass(cmd.getMetaData()), cmd.getBody()));
    }

    public Either<String, ?> dispatch(SingleUpdateCmd cmd) {
        Object id = cmd.getBody().get(ID);
        return dispatch(cmd, () -> businessFacade.updateById(
                EntityId.of(entityClass(cmd.getMetaData()), id == null ? null : Long.valueOf(id.toString())),
                cmd.getBody()));
    }

    public Either<String, ?> dispatch(SingleDeleteCmd cmd) {
        return dispatch(cmd, () -> businessFacade.deleteOne(EntityId.of(entityClass(cmd.getMetaData()), cmd.getId())));
    }

    @SuppressWarnings("unchecked")
    private Either<String, ?> dispatch(Object cmd, Supplier<Object> storeOperation) {
        for (DefaultEntityServiceHandler handler : handlers.orderedStream().collect(Collectors.toList())) {
            for (Method method : AopUtils.getTargetClass(handler).getMethods()) {
                QueryHandler queryHandler = AnnotationUtils.findAnnotation(method, QueryHandler.class);
                if (queryHandler != null && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(cmd) && matches(queryHandler.condition(), cmd)) {
                    return (Either<String, ?>) invoke(handler, method, cmd);
                }
            }
        }
        return Either.right(storeOperation.get());
    }

    private boolean matches(String condition, Object cmd) {
        if (!StringUtils.hasText(condition)) {
            return true;
        }
        StandardEvaluationContext context = new StandardEvaluationContext(Collections.singletonMap("msg", cmd));
        context.addPropertyAccessor(new MapAccessor());
        return Boolean.TRUE.equals(parser.parseExpression(condition).getValue(context, Boolean.class));
    }

    private static Object invoke(Object handler, Method method, Object cmd) {
        try {
            return AopUtils.selectInvocableMethod(method, handler.getClass()).invoke(handler, cmd);
        } catch (InvocationTargetException e) {
            ReflectionUtils.rethrowRuntimeException(e.getTargetException());
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private IEntityClass entityClass(Map<String, Object> metaData) {
        return businessFacade.load((String) metaData.get("code"));
    }
}

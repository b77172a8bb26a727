package com.calnelor.tech.base.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's request context: values of the current thread's request, by
 * {@link ContextKeys} key.
 */
public class ContextService {

    private final ThreadLocal<Map<Enum<?>, Object>> context = ThreadLocal.withInitial(HashMap::new);

    public Object get(Enum<?> key) {
        return context.get().get(key);
    }

    public void set(Enum<?> key, Object value) {
        context.get().put(key, value);
    }

    public void clear() {
        context.remove();
    }
}

package com.calnelor.tech.base.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's request context: values of the current thread's request, by
 * {@link ContextKeys} key.
 */
public class ContextService {

    private final ThreadLocal<Map<Enum<?>, Object>> context = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public <T> T get(Enum<?> key) {
        return (T) context.get().get(key);
    }

    public void set(Enum<?> key, Object value) {
        context.get().put(key, value);
    }

    /**
     * The current thread's values themselves: removing a key removes the value.
     */
    public Map<Enum<?>, Object> getAll() {
        return context.get();
    }

    public void clear() {
        context.remove();
    }
}

/*
 * Adapts calls to game classes: each method asks Names for the method, field or class under a key,
 * then invokes it on plain Objects. sendFeedback builds a literal Component and hands it to
 * sendSuccess either as is or wrapped in a Supplier, whichever the found method's first parameter
 * takes.
 */
package me.evrevex.sit.mod;

import java.lang.reflect.Method;
import java.util.function.Supplier;

/** The game adapter: every game call goes through {@link Names}. */
final class Mc {
    boolean isOpSource(Object source) {
        // The answer is unboxed, so hasPermission must return a Boolean.
        return (Boolean) call(source, "hasPermission", 2);
    }

    void sendFeedback(Object source, String text) {
        Object message = callStatic("Component", "literal", text);
        Method m = Names.method("sendSuccess", source.getClass(), 2);
        Supplier<Object> supplier = () -> message;
        Names.invoke(m, source, Supplier.class.isAssignableFrom(m.getParameterTypes()[0]) ? supplier : message, false);
    }

    /** The target's method under that key, its result, or null when the target has no such method. */
    Object call(Object target, String key, Object... args) {
        Method m = Names.method(key, target.getClass(), args.length);
        return m == null ? null : Names.invoke(m, target, args);
    }

    Object callStatic(String classKey, String key, Object... args) {
        return Names.invoke(Names.method(key, Names.cls(classKey), args.length), null, args);
    }

    Object constant(String classKey, String key) {
        return Names.get(Names.field(key, Names.cls(classKey)), null);
    }
}

/*
 * Resolves alias keys to real class, method and field names through a table loaded once from the
 * bundled sit-mappings.txt, then finds those members by reflection on whatever build is running.
 * Each table line is "key=name1,name2"; keys carry a "C:", "M:" or "F:" prefix, and the candidate
 * names are tried in the order they are listed. Class lookups are cached per alias, misses
 * included. Method and field searches walk the superclass chain, and method searches also walk
 * interfaces. Every member found is made accessible where possible. invoke and get turn reflective
 * failures into unchecked IllegalStateException.
 */
package me.evrevex.sit.mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Key -> real-name resolution, driven by sit-mappings.txt. */
public final class Names {
    /**
     * Filled only by the static block. Each key is the text before the first '=', and its value is
     * the rest split on commas, so "M:foo=a,b" stores ["a","b"]. A later duplicate key replaces an
     * earlier one.
     */
    private static final Map<String, String[]> TABLE = new HashMap<>();
    private static final ClassLoader LOADER = Names.class.getClassLoader();
    /**
     * Alias-to-class cache that also stores null for aliases that did not resolve; it is read and
     * written only inside the synchronized cls.
     */
    private static final Map<String, Class<?>> CLASSES;

    static {
        // If the resource is missing, the table stays empty and every lookup resolves nothing. If
        // reading fails partway, the lines already read stay in the table.
        try (InputStream in = Names.class.getResourceAsStream("/sit-mappings.txt")) {
            if (in != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null) {
                    int eq = line.indexOf('=');
                    // eq > 0 skips lines with no '=' and lines that start with '=', so a key is
                    // never empty.
                    if (eq > 0) TABLE.put(line.substring(0, eq), line.substring(eq + 1).split(","));
                }
            }
        } catch (Exception e) {
            SitMod.LOG.warning("Could not load sit-mappings.txt: " + e);
        }
        // Assigned after the try so the final field is set even when loading the table failed.
        CLASSES = new HashMap<>();
    }

    private Names() {
    }

    /** Real names for a prefixed key ("C:", "M:" or "F:"), possibly empty. */
    public static String[] names(String key) {
        String[] n = TABLE.get(key);
        // Returns an empty array on a miss, so callers can loop over the result without a null
        // check.
        return n == null ? new String[0] : n;
    }

    /** Resolves the loaded class for a class alias, or null if absent on this build. */
    public static synchronized Class<?> cls(String alias) {
        // Uses containsKey rather than a null check, so a cached miss is returned at once instead
        // of being retried.
        if (CLASSES.containsKey(alias)) return CLASSES.get(alias);
        Class<?> found = null;
        for (String n : names("C:" + alias)) {
            found = load(n);
            if (found != null) break;
        }
        CLASSES.put(alias, found);
        return found;
    }

    public static Class<?> load(String realName) {
        try {
            // Passing false loads the class without running its static initializers. Link failures
            // are caught and reported as null, like a class that is not present.
            return Class.forName(realName, false, LOADER);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Finds a method on the owner, its superclasses or its interfaces. */
    public static Method method(String alias, Class<?> owner, int arity) {
        return method(alias, owner, arity, null);
    }

    /** Like {@link #method(String, Class, int)} but only accepts a method passing {@code filter}. */
    public static Method method(String alias, Class<?> owner, int arity, Predicate<Method> filter) {
        if (owner == null) return null;
        // Removes repeated candidate names while keeping their listed order.
        Set<String> realNames = new LinkedHashSet<>();
        for (String n : names("M:" + alias)) realNames.add(n);
        // The outer loop is over names, so an earlier name found anywhere in the hierarchy beats a
        // later name declared on the owner itself. For each class, its own declared methods are
        // checked first, then its interfaces, then its superclass.
        for (String realName : realNames) {
            for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                Method m = scan(declared(c), realName, arity, filter);
                if (m != null) return m;
                for (Class<?> i : c.getInterfaces()) {
                    m = scanInterface(i, realName, arity, filter);
                    if (m != null) return m;
                }
            }
            if (owner.isInterface()) {
                Method m = scanInterface(owner, realName, arity, filter);
                if (m != null) return m;
            }
        }
        return null;
    }

    /** A class's declared methods, or none if the class cannot be defined on this build. */
    static Method[] declared(Class<?> c) {
        // getDeclaredMethods throws a LinkageError such as NoClassDefFoundError when a signature
        // refers to a class missing at runtime. Returning an empty array lets the search go on
        // past that class.
        try {
            return c.getDeclaredMethods();
        } catch (LinkageError e) {
            return new Method[0];
        }
    }

    /** A class's publicly-reachable methods (own + inherited), or none if undefinable here. */
    static Method[] publicMethods(Class<?> c) {
        try {
            return c.getMethods();
        } catch (LinkageError e) {
            return new Method[0];
        }
    }

    /**
     * Depth-first: the interface's own declared methods are checked first, then each
     * superinterface in turn.
     */
    private static Method scanInterface(Class<?> i, String name, int arity, Predicate<Method> filter) {
        Method m = scan(declared(i), name, arity, filter);
        if (m != null) return m;
        for (Class<?> j : i.getInterfaces()) {
            m = scanInterface(j, name, arity, filter);
            if (m != null) return m;
        }
        return null;
    }

    private static Method scan(Method[] methods, String name, int arity, Predicate<Method> filter) {
        for (Method m : methods) {
            // Only the parameter count is compared, so among overloads with the same arity the
            // first one the filter accepts wins. Bridge methods are skipped so the synthetic
            // erased copy is never chosen.
            if (m.getName().equals(name) && m.getParameterTypes().length == arity
                    && !m.isBridge() && (filter == null || filter.test(m))) {
                try {
                    // A refused setAccessible is ignored and the method is still returned. Calling
                    // it through invoke then fails as an IllegalStateException.
                    m.setAccessible(true);
                } catch (RuntimeException ignored) {
                }
                return m;
            }
        }
        return null;
    }

    /**
     * Finds an instance method by shape rather than name: matches on owner, return type, arity and
     * the leading parameter types (each must be assignable to the given type), skipping static and
     * bridge methods.
     */
    public static Method methodByShape(Class<?> owner, Class<?> returnType, int arity, Class<?>... paramTypes) {
        if (owner == null || returnType == null) return null;
        // For each class, its declared methods come first, then the public methods of its direct
        // interfaces; the first match wins. Assignability runs from the given type to the actual
        // one, so returnType Object accepts a String return but not an int one.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            List<Method> all = new ArrayList<>();
            for (Method m : declared(c)) all.add(m);
            for (Class<?> i : c.getInterfaces())
                for (Method m : publicMethods(i)) all.add(m);
            for (Method m : all) {
                if (m.isBridge() || Modifier.isStatic(m.getModifiers())) continue;
                if (m.getParameterTypes().length != arity) continue;
                if (!returnType.isAssignableFrom(m.getReturnType())) continue;
                boolean ok = true;
                for (int i = 0; i < paramTypes.length && ok; i++)
                    ok = paramTypes[i].isAssignableFrom(m.getParameterTypes()[i]);
                if (ok) {
                    try { m.setAccessible(true); } catch (RuntimeException ignored) {}
                    return m;
                }
            }
        }
        return null;
    }

    /** Finds a declared field by one of its mapped names, searching up the superclass chain. */
    public static Field field(String alias, Class<?> owner) {
        if (owner == null) return null;
        for (String realName : names("F:" + alias)) {
            // Only fields declared on classes are searched, not interfaces. A class whose fields
            // cannot be linked is skipped, and the climb continues to its superclass.
            for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                Field[] fields;
                try {
                    fields = c.getDeclaredFields();
                } catch (LinkageError e) {
                    continue;
                }
                for (Field f : fields) {
                    if (f.getName().equals(realName)) {
                        try {
                            f.setAccessible(true);
                        } catch (RuntimeException ignored) {
                        }
                        return f;
                    }
                }
            }
        }
        return null;
    }

    public static Object invoke(Method m, Object target, Object... args) {
        try {
            // The target is null for static methods. An exception thrown inside the method is
            // unwrapped, so its own cause becomes the cause of the IllegalStateException.
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(m + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(m + " not accessible", e);
        }
    }

    public static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(f + " not accessible", e);
        }
    }

    /** "Owner#name" of a member for logging, or "<missing>" when null. */
    public static String describe(Member m) {
        return m == null ? "<missing>" : m.getDeclaringClass().getName() + "#" + m.getName();
    }
}

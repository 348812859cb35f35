/*
 * Looks a method up by name through a class and then its superclasses, choosing one whose
 * parameter count and types fit the given arguments, and calls it even when it is private. The
 * called method's own exceptions come back unwrapped.
 */
package com.obnotix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a method by name on an object whose class is known only at run time (the plug-ins). */
final class ReflectCaller {
    private ReflectCaller() {
    }

    /** The first method of that name whose parameters take the arguments; its exceptions pass through. */
    static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            // getDeclaredMethods lists methods in no set order, so when two overloads in one class
            // fit, either may be chosen.
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        // An Error thrown by the method stays wrapped in the
                        // InvocationTargetException.
                        throw cause instanceof Exception ? (Exception) cause : e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // A null argument fits any reference parameter but no primitive one; e.g. (5, null)
            // fits m(int, String), while (null, "x") does not.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == double.class) {
            return Double.class;
        }
        return primitive;
    }
}

/*
 * Stand-in for the part of React Native's bridge that calls a native module's methods for JS,
 * written for this project: the real one runs on native libraries that no JVM can load. The host
 * (the example, the tests) calls a @ReactMethod by its name as JS would.
 */
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JavaModuleWrapper {

    private final NativeModule module;

    public JavaModuleWrapper(NativeModule module) {
        this.module = module;
    }

    // Finds the @ReactMethod of that name, private ones included, and calls it with the arguments
    // converted as the bridge converts JS values: maps and lists become ReadableMap and
    // ReadableArray, and a number fits the parameter's number type.
    public Object invoke(String methodName, Object... args) {
        // Methods are found by name on every call, while React Native's JavaModuleWrapper indexes
        // them once and invokes them by numeric method id.
        for (Method method : module.getClass().getDeclaredMethods()) {
            // Among overloads the first match getDeclaredMethods yields is used; React Native
            // refuses to register two @ReactMethods with one name.
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                throw new IllegalArgumentException(methodName + " takes " + types.length + " arguments, got " + args.length);
            }
            Object[] converted = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                converted[i] = convert(args[i], types[i]);
            }
            method.setAccessible(true);
            try {
                return method.invoke(module, converted);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + methodName + " in " + module.getName());
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
        }
        return Arguments.toNative(value);
    }
}

// Stand-in for Cloud Firestore (not served to this build): maps objects to field maps and back.
// A property is a public getter (getX / isX -> "x") or public field not marked @Exclude; values
// go in through public one-argument setters (setX) or public fields; unknown fields are ignored.
// Stored values: String, Boolean, Long, Double, Date, List, Map (nested objects become maps).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ObjectMapper {

    static Map<String, Object> toMap(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : object.getClass().getMethods()) {
            String name = propertyName(method, "get", "is");
            if (name != null && method.getParameterTypes().length == 0 && method.getReturnType() != void.class
                    && (!method.getName().startsWith("is") || method.getReturnType() == boolean.class
                    || method.getReturnType() == Boolean.class)) {
                map.put(name, serialize(invoke(method, object)));
            }
        }
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                try {
                    map.put(field.getName(), serialize(field.get(object)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(serialize(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return map;
        }
        return toMap(value);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        T object;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No no-argument constructor in " + valueType.getName(), e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method method : valueType.getMethods()) {
            String name = propertyName(method, "set");
            if (name != null && method.getParameterTypes().length == 1) {
                setters.put(name, method);
            }
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Method setter = setters.get(entry.getKey());
            try {
                if (setter != null) {
                    Object value = convert(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(object, value);
                    }
                    continue;
                }
                Field field = valueType.getField(entry.getKey());
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    Object value = convert(entry.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(object, value);
                    }
                }
            } catch (NoSuchFieldException e) {
                // Unknown fields are ignored.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot set " + entry.getKey() + " of " + valueType.getName(), e);
            }
        }
        return object;
    }

    private static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return value instanceof Map ? convert(value, Map.class)
                    : value instanceof List ? convert(value, List.class)
                    : value instanceof Date ? new Date(((Date) value).getTime()) : value;
        }
        if (raw == boolean.class) {
            return (Boolean) value;
        }
        if (raw == String.class || raw == Boolean.class) {
            return raw.cast(value);
        }
        if (raw == int.class || raw == Integer.class) {
            return ((Number) value).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == Date.class) {
            return new Date(value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue());
        }
        if (List.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, typeArgument(type, 0)));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) value;
        return toObject(fields, raw);
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    /**
     * Returns the property named by a public, non-static, non-excluded method with one of the
     * prefixes (getFoo -> "foo"), or null.
     */
    private static String propertyName(Method method, String... prefixes) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                || method.isBridge() || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        for (String prefix : prefixes) {
            if (name.length() > prefix.length() && name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object object) {
        try {
            return method.invoke(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + method.getName() + " of " + object.getClass().getName(), e);
        }
    }
}

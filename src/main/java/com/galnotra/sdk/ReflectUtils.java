package com.galnotra.sdk;

import java.lang.reflect.Field;

/**
 * Reads and writes a field that the given class declares (private ones too) on an object, for
 * fields the framework does not expose, such as a class loader's path list (DexInjector).
 */
public class ReflectUtils {

    /**
     * The field is looked up only on declaringClass itself, not its superclasses, so pass the
     * class that declares it. For a static field, object may be null.
     */
    public static Object getFieldValue(Object object, Class<?> declaringClass, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        return getField(declaringClass, fieldName).get(object);
    }

    public static void setFieldValue(Object object, Class<?> declaringClass, String fieldName, Object value)
            throws IllegalAccessException, NoSuchFieldException {
        getField(declaringClass, fieldName).set(object, value);
    }

    private static Field getField(Class<?> declaringClass, String fieldName) throws NoSuchFieldException {
        Field field = declaringClass.getDeclaredField(fieldName);
        // Without this, reading or writing a private field throws IllegalAccessException.
        field.setAccessible(true);
        return field;
    }
}

/*
 * Static helpers that find a class by name and then call a method on it or read or write one of
 * its fields through reflection. Each helper resolves the class with Class.forName, looks up the
 * member, acts on it, and catches the listed exceptions by logging under one tag and returning
 * null or nothing. A caller therefore can't tell a failed call from a real null result. The method
 * helpers use getMethod, which finds public methods only, including inherited ones. The field
 * helpers use getDeclaredField plus setAccessible, which reach private fields but only those
 * declared on the named class itself.
 */
package cmb.shield;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoke {

    /**
     * Single tag shared by the log messages of every helper below.
     */
    private static String logTag = "RefInvoke";

    /**
     * Package-private and empty; all members are static, so callers never need an instance.
     */
    RefInvoke() {
    }

    /**
     * 调用静态方法 如果方法为私有属性，则方法里需要添加Accessible参数。
     *
     * @param className  调用的类名
     * @param methodName 调用的方法名
     * @param pareTyple  调用参数的类型
     * @param pareVaules 参数值
     * @return 方法的返回值 如果返回值为空，这可能这方法没有返回值 但不一定是调用失败。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object invokeStaticMethod(String className,
                                            String methodName, Class[] pareTyple, Object[] pareVaules) {
        try {
            // Class.forName(String) also initializes the class, so its static initializer runs on
            // the first lookup.
            Class obj_class = Class.forName(className);
            // getMethod needs the exact parameter types and sees public methods only, so a private
            // method ends in NoSuchMethodException and null despite the note above.
            Method method = obj_class.getMethod(methodName, pareTyple);
            // With a null receiver this only works for static methods; an instance method throws
            // NullPointerException, which no catch here handles. Primitive results come back
            // boxed, for example int as Integer.
            return method.invoke(null, pareVaules);
        } catch (SecurityException e) {
            Log.e(logTag, "invokeStaticMethod SecurityException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "invokeStaticMethod IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "invokeStaticMethod IllegalAccessException", e);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "invokeStaticMethod NoSuchMethodException", e);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the called method is wrapped here and shows up as the
            // cause in the logged trace.
            Log.e(logTag, "invokeStaticMethod InvocationTargetException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "invokeStaticMethod ClassNotFoundException", e);
        }
        // Reached after any logged failure; a successful call to a void method also yields null.
        return null;
    }

    /**
     * 调用对象方法 ，用户返回int String等类型。
     *
     * @param className  调用的类名
     * @param methodName 调用的方法名
     * @param receiver   被调用的对象
     * @param pareTyple  调用参数的类型
     * @param pareVaules 参数值
     * @return 方法的返回值 如果返回值为空，这可能这方法没有返回值 但不一定是调用失败。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object invokeMethod(String className, String methodName,
                                      Object receiver, Class[] pareTyple, Object[] pareVaules) {

        try {
            // The method is looked up on className, so receiver must be an instance of that class
            // or a subclass; otherwise invoke throws IllegalArgumentException, which is logged and
            // gives null.
            Class obj_class = Class.forName(className);
            Method method = obj_class.getMethod(methodName, pareTyple);
            // For a static method the receiver is ignored. A null receiver on an instance method
            // throws an uncaught NullPointerException.
            return method.invoke(receiver, pareVaules);
        } catch (SecurityException e) {
            Log.e(logTag, "invokeMethod SecurityException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "invokeMethod IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "invokeMethod IllegalAccessException", e);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "invokeMethod NoSuchMethodException", e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, "invokeMethod InvocationTargetException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "invokeMethod ClassNotFoundException", e);
        }
        return null;
    }

    /**
     * 获取某个对象的属性
     *
     * @param className 类名
     * @param obj       对象
     * @param filedName 属性的名字
     * @return 该属性的值
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object getFieldOjbect(String className, Object obj,
                                        String filedName) {
        try {
            Class obj_class = Class.forName(className);
            // Only fields declared on className itself are found; a field inherited from a
            // superclass gives NoSuchFieldException.
            Field field = obj_class.getDeclaredField(filedName);
            // Without this call, reading a private field would fail with IllegalAccessException.
            field.setAccessible(true);
            // Primitive field values are returned boxed. A null obj for an instance field throws
            // an uncaught NullPointerException.
            return field.get(obj);
        } catch (SecurityException e) {
            Log.e(logTag, "getFieldOjbect SecurityException", e);
        } catch (NoSuchFieldException e) {
            Log.e(logTag, "getFieldOjbect NoSuchFieldException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "getFieldOjbect IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "getFieldOjbect IllegalAccessException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "getFieldOjbect ClassNotFoundException", e);
        }
        return null;
    }

    /**
     * 获取静态属性
     *
     * @param className 类名
     * @param filedName 属性名
     * @return 属性的值
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object getStaticFieldOjbect(String className, String filedName) {
        try {
            Class obj_class = Class.forName(className);
            Field field = obj_class.getDeclaredField(filedName);
            field.setAccessible(true);
            // Passing null works only because the field is expected to be static; an instance
            // field here would throw NullPointerException.
            return field.get(null);
        } catch (SecurityException e) {
            Log.e(logTag, "getStaticFieldOjbect SecurityException", e);
        } catch (NoSuchFieldException e) {
            Log.e(logTag, "getStaticFieldOjbect NoSuchFieldException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "getStaticFieldOjbect IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "getStaticFieldOjbect IllegalAccessException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "getStaticFieldOjbect ClassNotFoundException", e);
        }
        return null;
    }

    /**
     * 设置某个对象的属性
     *
     * @param className 类名
     * @param filedName 属性的名字
     * @param obj       对象
     * @param filedVaule 设置的值
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setFieldOjbect(String className, String filedName,
                                      Object obj, Object filedVaule) {
        try {
            Class obj_class = Class.forName(className);
            Field field = obj_class.getDeclaredField(filedName);
            field.setAccessible(true);
            // A wrapper value is unboxed for a primitive field. A value of the wrong type raises
            // IllegalArgumentException, which is logged, and the field keeps its old value.
            field.set(obj, filedVaule);
        } catch (SecurityException e) {
            Log.e(logTag, "setFieldOjbect SecurityException", e);
        } catch (NoSuchFieldException e) {
            Log.e(logTag, "setFieldOjbect NoSuchFieldException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "setFieldOjbect IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "setFieldOjbect IllegalAccessException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "setFieldOjbect ClassNotFoundException", e);
        }

    }

    /**
     * 设置某个静态属性
     *
     * @param className  类名
     * @param filedName  属性的名字
     * @param filedVaule 设置的值
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setStaticOjbect(String className, String filedName, Object filedVaule) {
        try {
            Class obj_class = Class.forName(className);
            Field field = obj_class.getDeclaredField(filedName);
            field.setAccessible(true);
            // The null target makes this valid only for static fields, as in getStaticFieldOjbect.
            field.set(null, filedVaule);
        } catch (SecurityException e) {
            Log.e(logTag, "setStaticOjbect SecurityException", e);
        } catch (NoSuchFieldException e) {
            Log.e(logTag, "setStaticOjbect NoSuchFieldException", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "setStaticOjbect IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "setStaticOjbect IllegalAccessException", e);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "setStaticOjbect ClassNotFoundException", e);
        }

    }
}

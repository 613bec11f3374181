/*
 * Reflection helpers that read a field, call an instance or static method, or construct an object
 * by class name. Field and method lookups compare names only. They search the given class's
 * declared members first, then each superclass in turn, so private members of a parent are found
 * and the first name match wins.
 */
package cn.pedant.SweetAlert;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /**
     * 通过反射获取类成员变量
     */
    public static Object getObject(Class mClass, Object obj, String fieldName) {
        // If no class in the chain declares the field, mField stays null and setAccessible throws.
        // The general catch absorbs this, and null is returned. obj may be null for a static
        // field.
        Field mField = null;
        try {
            while (mClass != null) {
                // look for the field in this class, then in its superclasses
                Field[] fields = mClass.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getName().equals(fieldName)) {
                        mField = field;
                        break;
                    }
                }
                if(mField != null){
                    break;
                }else {
                    mClass = mClass.getSuperclass();
                }
            }
            mField.setAccessible(true);
            return mField.get(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过反射调用类成员方法
     */
    public static Object invoke(Object obj, String methodName, Object... args) throws InvocationTargetException, IllegalAccessException {
        // With overloads, whichever same-named method getDeclaredMethods lists first is called,
        // regardless of args. If none matches, invoke throws NullPointerException to the caller,
        // uncaught here.
        Method applyMethod = null;
        Class tmpClass = obj.getClass();
        while (tmpClass != null) {
            Method[] methods = tmpClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    applyMethod = method;
                    break;
                }
            }
            if (applyMethod != null) {
                break;
            } else {
                tmpClass = tmpClass.getSuperclass();
            }
        }
        return applyMethod.invoke(obj, args);
    }

    /**
     * 通过反射调用类静态方法
     */
    public static Object invoke(Class tmpClass, String methodName, Object... args) throws InvocationTargetException, IllegalAccessException {
        // Same lookup as the instance overload, but the method is invoked with a null receiver.
        Method applyMethod = null;
        while (tmpClass != null) {
            Method[] methods = tmpClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    applyMethod = method;
                    break;
                }
            }
            if (applyMethod != null) {
                break;
            } else {
                tmpClass = tmpClass.getSuperclass();
            }
        }
        return applyMethod.invoke(null, args);
    }

    /**
     * 通过类名创建类对象
     */
    public static Object newInstance(String clsName, Class<?>[] parameterTypes, Object[] args){
        try {
            // getConstructor matches only public constructors whose parameter types equal
            // parameterTypes exactly. Any failure yields null.
            Class<?> clz = Class.forName(clsName);
            Constructor<?> constructor = clz.getConstructor(parameterTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Copies property values from one object to another by reflection. For each instance field in the
 * source's class chain it calls the matching public getter on the source, then the setter on the
 * target with the same name and type, if there is one. The two classes need not be related. Fields
 * are matched to methods only by name, so a field with no get-prefixed public getter is skipped
 * after its exception is printed.
 */
package cn.renleno.www.player.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * javabean工具类
 */
public class BeanUtil {
    /**
     * 把父bean赋值给子类，对相同名称相同类型的属性进行赋值
     * @param father 父亲对象
     * @param child 子类对象
     */
    public static void fatherToChild(Object father,Object child) {
        List<Field> fatherClassDeclaredFields = new ArrayList<>();

        Class fatherClass = father.getClass();
        Class childClass = child.getClass();

        // Walks up to Object so that inherited fields count too: for a VisitParameterModel source
        // this also collects answerDeviceId and sessionId from ParameterModel.
        Class tmpClass = fatherClass;
        while (tmpClass != null) {
            fatherClassDeclaredFields.addAll(Arrays.asList(tmpClass.getDeclaredFields()));
            tmpClass = tmpClass.getSuperclass();
        }

        for (Field tmpField : fatherClassDeclaredFields) {
            try {
                // Constants, class fields and transient fields are not copied;
                // DEFAULT_LIMIT_VISIT_TIME, being static final, is skipped here.
                if (Modifier.isFinal(tmpField.getModifiers())
                        || Modifier.isStatic(tmpField.getModifiers())
                        || Modifier.isTransient(tmpField.getModifiers())) {
                    continue;
                }
                // Looks up a public no-argument getter named get plus the capitalized field name,
                // so sessionId gives getSessionId. A boolean field with only an is-getter, such as
                // belongRoom, throws NoSuchMethodException here and is skipped.
                Method method = fatherClass.getMethod("get" + upperHeadChar(tmpField.getName()));
                Object invoke = method.invoke(father);

                Method setter = null;
                try {
                    // The setter must take exactly the getter's return type; if the target has
                    // none, the exception is swallowed and setter stays null.
                    setter = childClass.getMethod("set" + upperHeadChar(tmpField.getName()),method.getReturnType());
                } catch (Exception e){

                }

                if (setter != null) {
                    // The getter's result goes to the setter unchanged.
                    setter.invoke(child,invoke);
                }
            } catch (Exception e) {
                // A failure on one field is printed, and the loop goes on with the next field.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first character is capitalized: "hostDeviceId" becomes "HostDeviceId".
     */
    private static String upperHeadChar(String in) {
        String head = in.substring(0, 1);
        String out = head.toUpperCase() + in.substring(1, in.length());
        return out;
    }
}

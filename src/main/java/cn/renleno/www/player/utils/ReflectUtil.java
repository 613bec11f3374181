/*
 * Reflection helpers that look up a field or method by name alone, searching the given class first
 * and then each superclass in turn, plus a factory that builds an object through a public
 * constructor. getObject and newInstance swallow failures and return null, while both invoke
 * methods let reflection errors reach the caller.
 */
package cn.renleno.www.player.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	 /**
	  * Reads the first field named fieldname found while walking up from clazz, private fields
	  * included via setAccessible; pass null as instance for a static field. If no class declares
	  * that name, field stays null, and the resulting NullPointerException is caught so null is
	  * returned.
	  */
	 public static Object getObject(Class clazz,Object instance, String fieldname) {
         try {
             Field field = null;
             while (clazz != null) {
                 for (Field f : clazz.getDeclaredFields()) {
                     if (f.getName().equals(fieldname)) {
                         field = f;
                         break;
                     }
                 }
                 if (field != null) {
                     break;
                 }
                 clazz = clazz.getSuperclass();
             }
             field.setAccessible(true);
             Object object = field.get(instance);
             return object;
         } catch (IllegalAccessException e) {
             e.printStackTrace();
         } catch (Exception e) {
             e.printStackTrace();
         }
         return null;
     }
	  /**
	   * Matches by name only, so with overloads it calls whichever one getDeclaredMethods lists
	   * first, in no guaranteed order. An unknown name throws NullPointerException, and because
	   * setAccessible is not called, a method this class cannot access raises
	   * IllegalAccessException.
	   */
	  public static Object invoke(Object instance, String funName, Object... args) throws InvocationTargetException, IllegalAccessException {
          Method method = null;
          Class clazz = instance.getClass();
          while (clazz != null) {
              for (Method m : clazz.getDeclaredMethods()) {
                  if (m.getName().equals(funName)) {
                      method = m;
                      break;
                  }
              }
              if (method != null) {
                  break;
              }
              clazz = clazz.getSuperclass();
          }
          Object retValue = method.invoke(instance, args);
          return retValue;
      }
	  
	  /**
	   * Uses the same name-only lookup starting at clazz, but invokes with a null receiver, so it
	   * only works for static methods.
	   */
	  public static Object invoke(Class clazz, String funName, Object... args)
              throws InvocationTargetException, IllegalAccessException {
          Method method = null;
          while (clazz != null) {
              for (Method m : clazz.getDeclaredMethods()) {
                  if (m.getName().equals(funName)) {
                      method = m;
                      break;
                  }
              }
              if (method != null) {
                  break;
              }
              clazz = clazz.getSuperclass();
          }
          Object retValue = method.invoke(null, args);
          return retValue;
      }

	  /**
	   * getConstructor finds only public constructors whose parameter types match exactly; any
	   * lookup or construction failure prints the trace and yields null.
	   */
	  public static Object newInstance(String clsName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> clz = Class.forName(clsName);

            Constructor<?> constructor = clz.getConstructor(parameterTypes);

            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

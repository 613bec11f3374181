/*
 * Copies bean properties from one object to another by reflection. It gathers every declared field
 * of the source's class chain and skips final, static and transient ones. For each remaining field
 * it reads the value through the public getter on the source and writes it through a matching
 * public setter on the target. A field is skipped silently when the target has no such setter; it
 * is skipped with a printed stack trace when the source has no such getter.
 */
package cn.renleno.www.playercomponents.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java Bean对象转化工具
 * 
 */
public class BeanUtils
{
  /**
   * 根据父类对象获取子类
   * @param f 父类对象
   * @param child 子类对象
   * 
   */
  public static void fatherToChild(Object f, Object child)
  {
    List<Field> fatherClassDeclaredFields = new ArrayList<Field>();//父类对象
    Class fatherClass = f.getClass();//获取父类类型
    Class childClass = child.getClass();//获取子类类型
    Class currentClass = fatherClass;
    //循环获取父类所有DeclaredField,包括授权以及未授权的字段属性
    while (currentClass != null)
    {
      // Walks up to and including Object, so inherited private fields are considered too.
      fatherClassDeclaredFields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
      currentClass = currentClass.getSuperclass();
    }

    for (Field fatherField : fatherClassDeclaredFields)
    {
      try
      {
        //如果属性是final,static或者transient修饰的,不进行以下赋值操作
        if (Modifier.isFinal(fatherField.getModifiers()) || Modifier.isStatic(fatherField.getModifiers()) || Modifier.isTransient(fatherField.getModifiers()))
        {
          continue;
        }
        Method get = fatherClass.getMethod("get" + upperHeadChar(fatherField.getName()));
        Object val = get.invoke(f);
        Method set = null;
	try {
        	// The setter must take exactly the getter's return type. If no such method exists, set
        	// stays null and the field is skipped without logging.
        	set = childClass.getMethod("set" + upperHeadChar(fatherField.getName()), get.getReturnType());
	} catch (Exception e) { }
        if (set != null)
        {
         set.invoke(child, val);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static String upperHeadChar(String in) 
  {
    String head = in.substring(0, 1);
    // Capitalises only the first character, e.g. "name" becomes "Name", to build the getter and
    // setter names.
    return head.toUpperCase() + in.substring(1, in.length());
  }
}

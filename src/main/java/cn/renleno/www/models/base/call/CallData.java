/*
 * Wraps a payload sent through a call queue with its flags and target language. mType captures the
 * payload type from a subclass's type argument, and equals uses it with keyQueueListener, also
 * comparing String payloads by their text.
 */
package cn.renleno.www.models.base.call;

import cn.renleno.www.models.util.StringUtil;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CallData<T> implements Cloneable {
    public T content;
    public boolean isCall;
    public boolean origin;//是否原始数据，如果是转译的数据，无需再翻译
    public String language = "putonghua";//接收该消息的数据 （Panel端翻译）
    /**
     * Set from getClass() at construction: a plain new CallData<Foo>(...) has Object as its
     * superclass and gets null, while a subclass such as an anonymous new CallData<Foo>(...){}
     * records Foo.
     */
    public Type mType = getSuperclassTypeParameter(getClass());
    public String keyQueueListener;

    public CallData(T content, boolean isCall, boolean origin, String language) {
        this.content = content;
        this.isCall = isCall;
        this.origin = origin;
        if (!StringUtil.isEmpty(language)) {
            this.language = language;
        }
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Canonicalizing puts the type argument into Gson's own Type form, which equals then
        // compares by structure.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Treats the content as original data and keeps the default language.
     */
    public CallData(T content, boolean isCall) {
        this(content, isCall, true);
    }

    public CallData(T content, boolean isCall, boolean origin) {
        this(content, isCall, origin, null);
    }

    public CallData(T content, boolean isCall, String language) {
        this(content, isCall, true, language);
    }

    @Override
    public Object clone() {
        CallData<T> copy = null;
        try {
            // Shallow copy, so content and mType are shared with the original; because the class
            // is Cloneable, Object.clone does not throw here.
            copy = (CallData<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    //需保证 type1和type2 在 Gson 里的映射一致
    //keyQueueListener 相同的前提下
    //如果是 String，只能按String做比较。 也就是 content也要相同
    //否则 camp event 和 string类型 都不能有多个
    @Override
    public boolean equals(Object o) {
        try {
            if (o != null && o instanceof CallData) {
                CallData obj = (CallData) o;
                if (StringUtil.equals(obj.keyQueueListener, this.keyQueueListener)) {
                    if ((obj.mType == String.class) && (this.mType == String.class)) {
                        if (StringUtil.equals((String) this.content, (String) obj.content)) {
                            return true;
                        }
                    } else if ($Gson$Types.equals(obj.mType, this.mType)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

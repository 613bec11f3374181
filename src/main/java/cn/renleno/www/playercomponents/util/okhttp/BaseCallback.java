/*
 * Base of the HTTP request callbacks: when a subclass is constructed it works out which concrete
 * type stands for T by walking up its generic superclasses, and keeps the result in mType.
 * Subclasses implement onBeforeRequest and onResponse and override the other hooks as needed. The
 * dialog getters default to null or false, and the other hooks default to doing nothing. The
 * five-argument onSuccess falls back to the four-argument one.
 */
package cn.renleno.www.playercomponents.util.okhttp;

import android.content.Context;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp请求回调。
 * mType 是子类给 T 的实际类型，两个 OkHttpHelper 用它把返回的内容交给 Gson 解析
 * （T 为 String 时不解析，原文交回）。
 */
public abstract class BaseCallback<T> {

    public Type mType;

    public BaseCallback() {
        // getClass() is the concrete subclass, so an anonymous new BaseCallback<String>() {...}
        // gives String here.
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * 沿继承链找出 BaseCallback 的 T，中间类的类型参数（如 OverNumCallBack&lt;T1, T2&gt;）逐级代入；
     * 没有给出类型（原始类型）时为 Object。
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        // Maps each type variable of a class on the chain to the type its subclass gave it.
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> c = subclass;
        while (c != null && c != BaseCallback.class) {
            Type superType = c.getGenericSuperclass();
            Class<?> raw;
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                raw = (Class<?>) p.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    // With class A extends OverNumCallBack<User, String> and OverNumCallBack<T1,
                    // T2> extends BaseCallback<T1>, the first pass binds T1 to User, and the next
                    // pass swaps T1 for User, so T ends as User.
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
            } else {
                // A raw superclass binds nothing, so any variable passed up from there stays
                // unresolved and ends as Object.
                raw = (Class<?>) superType;
            }
            c = raw;
        }
        Type type = bindings.get(BaseCallback.class.getTypeParameters()[0]);
        if (type == null || type instanceof TypeVariable) {
            return Object.class;
        }
        // canonicalize turns the reflection type into Gson's own equal-comparing form.
        return $Gson$Types.canonicalize(type);
    }

    /**
     * 显示加载框时用的 Context，默认没有
     */
    public Context getContext() {
        return null;
    }

    /**
     * 请求期间是否显示加载框，默认不显示
     */
    public boolean isShowProgressDialog() {
        return false;
    }

    /**
     * player.services.okhttp.OkHttpHelper 请求期间的加载框，默认没有
     */
    public OkHttpHelper.ShowDialogModel getShowDialogModel() {
        return null;
    }

    public abstract void onBeforeRequest(Request request);

    /**
     * 请求失败（网络不通等），默认不处理
     */
    public void onFailure(Request request, Exception e) {
    }

    public abstract void onResponse(Response response);

    /**
     * 请求成功，t 为解析后的内容，resultMd5 为内容的md5
     */
    public void onSuccess(Request request, Response response, T t, String resultMd5) {
    }

    /**
     * 请求成功（带后台返回的 msg），默认交给 onSuccess(request, response, t, md5)
     */
    public void onSuccess(Request request, Response response, T t, String msg, String md5) {
        // A subclass that doesn't need msg only has to override the four-argument form.
        onSuccess(request, response, t, md5);
    }

    /**
     * 请求出错（返回码或内容不对），默认不处理
     */
    public void onError(Response response, int code, Exception e) {
    }

    /**
     * 请求结束后调用，isSuccess 为是否成功
     */
    public void onAfterDone(boolean isSuccess) {
    }
}

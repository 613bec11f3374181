/*
 * Adapts BaseCallback into a two-outcome callback. The object given to the constructor is kept and
 * handed back with the parsed result on success. Both onFailure and onError collapse into a single
 * onFail call. The before-request and raw-response hooks do nothing.
 */
package cn.renleno.www.playercomponents.util.okhttp;

import okhttp3.Request;
import okhttp3.Response;

public abstract class OverNumCallBack<T1,T2> extends BaseCallback<T2> {

    private T1 carriedObject;

    public OverNumCallBack(T1 obj){
        this.carriedObject = obj;
    }

    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onFailure(Request request, Exception e) {
        onFail();
    }

    @Override
    public void onResponse(Response response) {

    }

    @Override
    public void onSuccess(Request request , Response response, T2 t,String time) {
        onSuccess(carriedObject,t);
    }

    @Override
    public void onError(Response response, int errorCode, Exception e) {
        onFail();
    }

    public abstract void onFail();

    public abstract void onSuccess(T1 carriedObject, T2 t);

}

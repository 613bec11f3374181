/*
 * Subclasses implement just onSuccess(callerData, result) and onFail. The callerData is fixed when
 * the callback is created and comes back unchanged on success.
 */
package cn.renleno.www.player.services.okhttp;

import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reduces BaseCallback to two outcomes and hands the constructor's callerData back with the parsed
 * result.
 */
public abstract class OverNumCallBack<T1, T2> extends BaseCallback<T2> {
    private T1 callerData;

    public OverNumCallBack(T1 callerData) {
        super();
        this.callerData = callerData;
    }

    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onResponse(Response response) {
    }

    /**
     * A transport failure here and an error response in onError both end in the same onFail, so a
     * subclass cannot tell them apart.
     */
    @Override
    public void onFailure(Request request, Exception e) {
        onFail();
    }

    @Override
    public void onSuccess(Request request, Response response, T2 o, String charset, String consumeTime) {
        // Request, response, charset and timing are dropped; only the parsed body goes on.
        onSuccess(callerData, o);
    }

    @Override
    public void onError(Response response, int code, Exception e) {
        onFail();
    }

    public abstract void onSuccess(T1 callerData, T2 o);

    public abstract void onFail();
}

package cn.renleno.www.playercomponents.util.okhttp;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stubs the before-request and raw-response hooks so subclasses implement only the remaining
 * BaseCallback methods.
 */
public abstract class SimpleCallBack<T> extends BaseCallback<T> {

    private static final String TAG = SimpleCallBack.class.getSimpleName();

    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onResponse(Response response) {

    }
}

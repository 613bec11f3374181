package cn.renleno.www.playercomponents.util.okhttp;

import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stubs the before-request and raw-response hooks and logs failures and errors, so subclasses
 * implement only the remaining BaseCallback methods.
 */
public abstract class SimpleCallBack<T> extends BaseCallback<T> {

    private static final String TAG = SimpleCallBack.class.getSimpleName();

    @Override
    public void onBeforeRequest(Request request) {

    }

    @Override
    public void onResponse(Response response) {

    }

    @Override
    public void onFailure(Request request, Exception e) {
        Log.e(TAG, "onFailure: " + request, e);
    }

    @Override
    public void onError(Response response, int code, Exception e) {
        Log.e(TAG, "onError: " + code, e);
    }
}

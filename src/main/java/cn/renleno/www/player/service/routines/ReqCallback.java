/*
 * Holds a request id and timestamp with an abstract callback that receives the typed result.
 */
package cn.renleno.www.player.service.routines;

abstract class ReqCallback<T> {
    String id;
    long timestamp;

    public ReqCallback(String id, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    abstract void callback(T data);
}

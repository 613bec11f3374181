/*
 * Runtime exception that carries a numeric code, read through getCode, and keeps the wrapped
 * exception in field e.
 */
package cn.renleno.www.player.applicaton;

public class HttpSecurityException extends RuntimeException{

    int code;

    Exception e;

    public HttpSecurityException(Exception e, int code) {
        this.code = code;
        this.e = e;
    }

    public int getCode() {
        return code;
    }
}

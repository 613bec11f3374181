/*
 * Wraps an AndServer HttpRequest and forwards every interface method to it unchanged, so the
 * wrapper can stand wherever a request is expected. It adds removeSession, which invalidates the
 * request's session. When the wrapped request is AndServer's StandardRequest, removeSession also
 * takes the session out of that request's private session manager, which it reads through
 * reflection.
 */
package cn.renleno.www.player.web.component;

import cn.renleno.www.player.utils.ReflectUtil;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.RequestDispatcher;
import com.yanzhenjie.andserver.http.StandardRequest;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.yanzhenjie.andserver.http.session.Session;
import com.yanzhenjie.andserver.http.session.StandardSessionManager;
import com.yanzhenjie.andserver.util.MediaType;
import com.yanzhenjie.andserver.util.MultiValueMap;

import java.util.List;
import java.util.Locale;

public class HttpRequestProxy implements HttpRequest {

    /**
     * Every HttpRequest method reads or writes this request, so attributes set or session ids
     * changed through the proxy are seen by all other holders of the same request.
     */
    private HttpRequest httpRequest;

    public HttpRequestProxy(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public HttpMethod getMethod() {
        return httpRequest.getMethod();
    }

    @Override
    public String getURI() {
        return httpRequest.getURI();
    }

    @Override
    public String getPath() {
        return httpRequest.getPath();
    }

    @Override
    public List<String> getQueryNames() {
        return httpRequest.getQueryNames();
    }

    @Override
    public String getQuery(String name) {
        return httpRequest.getQuery(name);
    }

    @Override
    public List<String> getQueries(String name) {
        return httpRequest.getQueries(name);
    }

    @Override
    public MultiValueMap<String, String> getQuery() {
        return httpRequest.getQuery();
    }

    @Override
    public List<String> getHeaderNames() {
        return httpRequest.getHeaderNames();
    }

    @Override
    public String getHeader(String name) {
        return httpRequest.getHeader(name);
    }

    @Override
    public List<String> getHeaders(String name) {
        return httpRequest.getHeaders(name);
    }

    @Override
    public long getDateHeader(String name) {
        return httpRequest.getDateHeader(name);
    }

    @Override
    public int getIntHeader(String name) {
        return httpRequest.getIntHeader(name);
    }

    @Override
    public MediaType getAccept() {
        return httpRequest.getAccept();
    }

    @Override
    public List<MediaType> getAccepts() {
        return httpRequest.getAccepts();
    }

    @Override
    public Locale getAcceptLanguage() {
        return httpRequest.getAcceptLanguage();
    }

    @Override
    public List<Locale> getAcceptLanguages() {
        return httpRequest.getAcceptLanguages();
    }

    @Override
    public String getCookieValue(String name) {
        return httpRequest.getCookieValue(name);
    }

    @Override
    public Cookie getCookie(String name) {
        return httpRequest.getCookie(name);
    }

    @Override
    public List<Cookie> getCookies() {
        return httpRequest.getCookies();
    }

    @Override
    public long getContentLength() {
        return httpRequest.getContentLength();
    }

    @Override
    public MediaType getContentType() {
        return httpRequest.getContentType();
    }

    @Override
    public List<String> getParameterNames() {
        return httpRequest.getParameterNames();
    }

    @Override
    public String getParameter(String name) {
        return httpRequest.getParameter(name);
    }

    @Override
    public List<String> getParameters(String name) {
        return httpRequest.getParameters(name);
    }

    @Override
    public MultiValueMap<String, String> getParameter() {
        return httpRequest.getParameter();
    }

    @Override
    public RequestBody getBody() {
        return httpRequest.getBody();
    }

    @Override
    public Session getValidSession() {
        return httpRequest.getValidSession();
    }

    @Override
    public Session getSession() {
        return httpRequest.getSession();
    }

    @Override
    public String changeSessionId() {
        return httpRequest.changeSessionId();
    }

    @Override
    public boolean isSessionValid() {
        return httpRequest.isSessionValid();
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String location) {
        return httpRequest.getRequestDispatcher(location);
    }

    @Override
    public HttpContext getContext() {
        return httpRequest.getContext();
    }

    @Override
    public Object getAttribute(String name) {
        return httpRequest.getAttribute(name);
    }

    /**
     * Writes through to the wrapped request; the proxy keeps no attributes of its own.
     */
    @Override
    public void setAttribute(String name, Object value) {
        httpRequest.setAttribute(name, value);
    }

    @Override
    public Object removeAttribute(String name) {
        return httpRequest.removeAttribute(name);
    }

    /**
     * Ends the current session in two steps: invalidate marks the session unusable, then the
     * session manager is asked to remove it as well. Nothing happens when getSession returns null.
     */
    public void removeSession(){

        Session session = getSession();

        if (session!=null){
            session.invalidate ();

            // Only StandardRequest is known to hold the mSessionManager field, so other request
            // types get only the invalidation.
            if (httpRequest!=null && httpRequest instanceof  StandardRequest){

                // The private field is read by name on StandardRequest. The result is checked for
                // null and type before use, so a null or differently typed value skips the
                // removal.
                Object mSessionManager = ReflectUtil.getObject(StandardRequest.class, httpRequest,"mSessionManager");
                if (mSessionManager!=null&&mSessionManager instanceof StandardSessionManager){

                    ((StandardSessionManager) mSessionManager).remove (session);

                }

            }
        }
    }
}

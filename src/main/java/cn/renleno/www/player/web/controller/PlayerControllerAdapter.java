/*
 * Registers the web console routes. The constructor creates one PlayerController as the shared
 * host and fills an insertion-ordered map, pairing each route's Mapping with its handler. The
 * MappingAdapter base class reads the routes back through getMappingMap and getHost. Each handler
 * gets the same host, the exact Mapping it is keyed by, and a fresh empty Addition. Adding a route
 * takes three steps: choose BODY_METHODS or PLAIN_METHODS, build the mapping with newMapping, and
 * put it with its handler.
 */
package cn.renleno.www.player.web.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.mapping.Method;
import com.yanzhenjie.andserver.mapping.Path;
import com.yanzhenjie.andserver.mapping.UnmodifiableMethod;
import com.yanzhenjie.andserver.mapping.UnmodifiablePath;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps each route of the web console to its PlayerController...Handler, all on one PlayerController.
 * A route is "/" + the controller method's name. Routes whose handler reads a JSON body take POST
 * only (a GET never carries the body); the others take GET and POST.
 */
public final class PlayerControllerAdapter extends MappingAdapter {
    /**
     * These arrays are shared by every mapping but only read in newMapping. Changing one would
     * change the accepted methods of every route built from it.
     */
    private static final String[] BODY_METHODS = {"POST"};
    private static final String[] PLAIN_METHODS = {"GET", "POST"};

    /**
     * This single controller instance serves all fourteen routes, so any state it holds is shared
     * by every request.
     */
    private Object mHost;
    /**
     * LinkedHashMap keeps the entries in the order the constructor adds them. The Mapping objects
     * are the keys and are not rebuilt afterwards.
     */
    private Map<Mapping, RequestHandler> mMappingMap;

    public PlayerControllerAdapter() {
        mHost = new PlayerController();
        mMappingMap = new LinkedHashMap<>();

        // The same mapping object is passed to the handler and used as its key, so the two always
        // describe the same route.
        Mapping mapping = newMapping("/login", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerLoginHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/logout", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerLogoutHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/logouts", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerLogoutsHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/modifyScreencapDegree", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerModifyScreencapDegreeHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/reboot", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerRebootHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/resetDeviceIdType", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerResetDeviceIdTypeHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/screenOff", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerScreenOffHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/screenOn", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerScreenOnHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/screenState", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerScreenStateHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/setNetworkInfo", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerSetNetworkInfoHandler(mHost, mapping, new Addition(), true));

        // setServer reads query or form parameters, so GET works as well.
        mapping = newMapping("/setServer", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerSetServerHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/setServerInfo", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerSetServerInfoHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/sos", BODY_METHODS);
        mMappingMap.put(mapping, new PlayerControllerSosHandler(mHost, mapping, new Addition(), true));

        mapping = newMapping("/tcpToServer", PLAIN_METHODS);
        mMappingMap.put(mapping, new PlayerControllerTcpToServerHandler(mHost, mapping, new Addition(), true));
    }

    /**
     * Builds a mapping with one path rule and one method rule per array element. For example,
     * ("/reboot", PLAIN_METHODS) gives path "/reboot" with methods GET and POST. Both are wrapped
     * as unmodifiable, so the registered rules cannot be changed later.
     */
    private static Mapping newMapping(String route, String[] methods) {
        Mapping mapping = new Mapping();
        Path path = new Path();
        path.addRule(route);
        mapping.setPath(new UnmodifiablePath(path));
        Method method = new Method();
        for (String name : methods) {
            method.addRule(name);
        }
        mapping.setMethod(new UnmodifiableMethod(method));
        return mapping;
    }

    /**
     * Returns the live map, not a copy.
     */
    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected Object getHost() {
        return mHost;
    }
}

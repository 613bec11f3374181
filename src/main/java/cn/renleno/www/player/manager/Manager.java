/*
 * Keeps one instance per subclass name in a static map, created by reflection through the no-arg
 * constructor on first request. When creation fails, the error is logged, null is returned and
 * nothing is cached, so a later call tries again.
 */
package cn.renleno.www.player.manager;

import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.HashMap;

public abstract class Manager {

    private static HashMap<String, Manager> map = new HashMap<>();

    protected Manager() {

    }

    /**
     * The Class overload looks up by fully qualified name and casts unchecked to the requested
     * type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> classOfT) {
        return (T) getInstance(classOfT.getName());
    }

    public static synchronized Manager getInstance(String classname) {
        Manager singleton = map.get(classname);
        if (singleton != null) {
            return singleton;
        }
        try {
            singleton = (Manager) Class.forName(classname).newInstance();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        }
        map.put(classname, singleton);
        return singleton;
    }
}

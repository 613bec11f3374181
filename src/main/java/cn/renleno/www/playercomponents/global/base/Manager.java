/*
 * Keeps one lazily created instance per subclass in a static map keyed by fully qualified class
 * name, with lookups serialized on the class lock.
 */
package cn.renleno.www.playercomponents.global.base;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.HashMap;

public abstract class Manager {
    private static HashMap<String, Manager> map = new HashMap<String, Manager>();

    protected Manager() {
    }

    public synchronized static Manager getInstance(String type) {
        Manager r_manager = null;
        r_manager = map.get(type);
        if (r_manager == null) {
            try {
                // Reflection needs an accessible no-arg constructor; on any failure the error is
                // logged, nothing is cached and null is returned, so a later call tries again.
                r_manager = (Manager) Class.forName(type).newInstance();
                map.put(type, r_manager);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        return r_manager;
    }
}

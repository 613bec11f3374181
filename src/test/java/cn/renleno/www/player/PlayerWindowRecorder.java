package cn.renleno.www.player;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;

/**
 * Test window: stands in for the player screen (ApplicationStateManager's IPlayerWindow) and
 * records each call the code under test makes on it, as "method" and its arguments.
 */
public class PlayerWindowRecorder implements InvocationHandler {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<Object[]> args = new CopyOnWriteArrayList<>();

    /** Puts a recording window in place of the player screen and returns its recorder. */
    public static PlayerWindowRecorder install() {
        PlayerWindowRecorder recorder = new PlayerWindowRecorder();
        IPlayerWindow window = (IPlayerWindow) Proxy.newProxyInstance(IPlayerWindow.class.getClassLoader(),
                new Class<?>[]{IPlayerWindow.class}, recorder);
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setPlayerWindow(window);
        return recorder;
    }

    /** The arguments of every call of the given method. */
    public List<Object[]> callsOf(String method) {
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < calls.size(); i++)
            if (calls.get(i).equals(method))
                found.add(args.get(i));
        return found;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        if (method.getDeclaringClass() == Object.class) {
            if (method.getName().equals("equals"))
                return proxy == a[0];
            if (method.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            return "PlayerWindowRecorder";
        }
        args.add(a == null ? new Object[0] : a);
        calls.add(method.getName());
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return false;
        if (type == int.class || type == long.class || type == short.class || type == byte.class)
            return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : type == short.class ? (Object) (short) 0 : (Object) (byte) 0;
        if (type == float.class)
            return 0f;
        if (type == double.class)
            return 0d;
        if (type == char.class)
            return '\0';
        return null;
    }
}

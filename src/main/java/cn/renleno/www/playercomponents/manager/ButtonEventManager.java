/*
 * Keeps one shared list of element views so a single call can start or stop all of them together.
 */
package cn.renleno.www.playercomponents.manager;

import cn.renleno.www.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.List;

public class ButtonEventManager {
    private List<BaseElementView> baseElementViewList;
    private static ButtonEventManager instance;

    private ButtonEventManager() {
        baseElementViewList = new ArrayList<>();
    }

    /**
     * Created lazily; synchronized so concurrent first calls get a single instance.
     */
    public static synchronized ButtonEventManager getInstance() {
        if (instance == null) {
            instance = new ButtonEventManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check: a view added twice is played or stopped twice, and remove drops
     * only one entry.
     */
    public void addBaseElementView(BaseElementView surfaceView) {
        baseElementViewList.add(surfaceView);
    }

    public void removeBaseElementView(BaseElementView surfaceView) {
        baseElementViewList.remove(surfaceView);
    }

    public void cleanBaseElementView() {
        baseElementViewList.clear();
    }

    /**
     * true calls play on each registered view and false calls stop; an empty list does nothing.
     */
    public void play(boolean play) {
        if (baseElementViewList != null && baseElementViewList.size() > 0) {
            for (BaseElementView baseElementView : baseElementViewList) {
                if (play)
                    baseElementView.play();
                else
                    baseElementView.stop();
            }
        }
    }
}

/*
 * Keeps one shared list of element views so they can all be started or stopped together. Views are
 * added and removed by callers, and play(true) or play(false) walks the list, calling play or stop
 * on each view.
 */
package cn.renleno.www.player.manager.hospital;

import cn.renleno.www.player.global.BaseElementView;

import java.util.ArrayList;
import java.util.List;

public class ButtonEventManager {

    /**
     * Created on the first call to the synchronized getInstance.
     */
    private static ButtonEventManager instance;
    private List<BaseElementView> baseElementViewList = new ArrayList<>();

    // 禁止外部创建
    private ButtonEventManager() {
    }

    public synchronized static ButtonEventManager getInstance() {
        if (instance == null) {
            instance = new ButtonEventManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check, so a view added twice is played or stopped twice and needs two
     * removals.
     */
    public void addBaseElementView(BaseElementView surfaceView){
        baseElementViewList.add(surfaceView);
    }

    public void removeBaseElementView(BaseElementView surfaceView){
        baseElementViewList.remove(surfaceView);
    }
    public void cleanBaseElementView(){
        baseElementViewList.clear();
    }

    /**
     * isPlay true calls play() on every registered view, false calls stop(). An empty list does
     * nothing.
     */
    public void play(boolean isPlay){
        if (baseElementViewList == null || baseElementViewList.size() <= 0){
            return;
        }
        for (BaseElementView baseElementView : baseElementViewList) {
            if (isPlay){
                baseElementView.play();
            }else {
                baseElementView.stop();
            }
        }
    }
}

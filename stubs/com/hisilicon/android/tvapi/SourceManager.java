// Stand-in for com.hisilicon.android.tvapi.SourceManager (HiSilicon TV SoC API, not served). No
// input hardware here: it keeps the selected source and window rectangle per window id only.
package com.hisilicon.android.tvapi;

import com.hisilicon.android.tvapi.vo.RectInfo;

import java.util.HashMap;
import java.util.Map;

public class SourceManager {

    private final Map<Integer, Integer> sources = new HashMap<>();
    private final Map<Integer, RectInfo> windows = new HashMap<>();

    public synchronized int setWindowRect(RectInfo rect, int window) {
        windows.put(window, rect);
        return 0;
    }

    public synchronized int getCurSourceId(int window) {
        Integer id = sources.get(window);
        return id == null ? 0 : id;
    }

    public synchronized int deselectSource(int source, boolean keep) {
        sources.values().remove(source);
        return 0;
    }

    public synchronized int selectSource(int source, int window) {
        sources.put(window, source);
        return 0;
    }
}

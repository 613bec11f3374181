// Stand-in for com.hisilicon.android.tvapi.HitvManager, the HiSilicon TV SoC system API (not
// served). It hands out one SourceManager that remembers the chosen source and window.
package com.hisilicon.android.tvapi;

public class HitvManager {

    private static final HitvManager INSTANCE = new HitvManager();

    private final SourceManager sourceManager = new SourceManager();

    public static HitvManager getInstance() {
        return INSTANCE;
    }

    public SourceManager getSourceManager() {
        return sourceManager;
    }
}

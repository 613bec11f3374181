/*
 * Callback that receives a list of SourceInfo entries with an int width.
 */
package cn.renleno.www.player.activity.interfaces;

import cn.renleno.www.player.bean.SourceInfo;

import java.util.List;

public interface OnSourceStateListener {
    void initComplete(List<SourceInfo> sourceInfos, int width);
}

/*
 * Declares one callback that delivers a list of SourceInfo together with an int camera state.
 */
package cn.renleno.www.player.global.interfaces;

import cn.renleno.www.player.bean.SourceInfo;

import java.util.List;

public interface OnSourceStateListener {

    void initComplete(List<SourceInfo> sourceInfos, int cameraState);
}

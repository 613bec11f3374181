package cn.renleno.www.player.components.component.hospital.util.fragment;

import cn.renleno.www.player.components.component.hospital.BroadcastAudio;

/**
 * Callback for common broadcast audio.
 * 当广播分片音频的时候采取回调
 */
public interface OnAudioBroadcastCallback {
    /**
     * When some error happens.
     * 发生错误时
     *
     * @param id 当前分片索引值
     * @param max 最大的广播个数
     * @param audioBean 需要接收广播的设备信息
     * @param error 错误信息
     */
    void decodeFail(int id,int max,BroadcastAudio.AudioBean audioBean,String error);
    /**
     * When each package of broadcast starts.
     * 当广播的分片开始play时执行
     *
     * @param id 当前分片索引值
     * @param max 最大的广播个数
     * @param audioBean 需要接收广播的设备信息
     */
    void decodeStart(int id,int max,BroadcastAudio.AudioBean audioBean);
    /**
     * When each package of broadcast ends.
     * 当广播的分片结束play时执行
     *
     * @param id 当前分片索引值
     * @param max 最大的广播个数
     * @param audioBean 需要接收广播的设备信息
     */
    void decodeEnd(int id,int max,BroadcastAudio.AudioBean audioBean);
}

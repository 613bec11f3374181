package cn.renleno.www.playercomponents.components.util.Fragment;

import cn.renleno.www.player.components.component.hospital.BroadcastAudio;

/**
 * Decode callbacks for one audio item: start, then either end or fail. position and id identify
 * the item; where describes the failure.
 */
public interface OnAudioBroadcastCallback {

    /**

     * 当音频解析开始时被加载

     * @param position a{@link BroadcastAudio}的位置

     * @param id {@link BroadcastAudio} 的ID

     * @param audio {@link BroadcastAudio}

     */

    void decodeStart(int position,int id, BroadcastAudio.AudioBean audio);


    /**
     * 可以通过它能获取到音频文件的地址和文字
     * @param position a {@link BroadcastAudio} at 它的位置
     * @param id ID 的 {@link BroadcastAudio}
     * @param audio the decoded {@link BroadcastAudio}
     */
    void decodeEnd(int position,int id, BroadcastAudio.AudioBean audio);

    /**
     * 音频解析失败的时调用的方法
     */
    void decodeFail(int position,int id, BroadcastAudio.AudioBean audio,String where);


}

package cn.renleno.www.models.tvplayer.live;

import cn.renleno.www.models.hospital.tvplayer.live.Channel;

/**
 * Answer of the single channel request.
 */
public class InterfaceChannel {
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}

/*
 * Checks that InterfaceChannels.cateInterfaceChannels gives the same grouping on every call for
 * one instance given the same channels.
 */
package cn.renleno.www.models.hospital.tvplayer.live;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterfaceChannelsTest {

    private static Channel channel(String cateName, String channelName) {
        Channel channel = new Channel();
        channel.setCateName(cateName);
        channel.setChannelName(channelName);
        return channel;
    }

    /**
     * Reduces the groups to their channel counts, so the two calls can be compared without relying
     * on how groups implement equals.
     */
    private static List<Integer> groupSizes(List<InterfaceChannels> groups) {
        List<Integer> sizes = new ArrayList<>();
        for (InterfaceChannels group : groups) {
            sizes.add(group.getChannelList().size());
        }
        return sizes;
    }

    /**
     * In single-TV mode the live screen groups the channels of SingleTVManager's one
     * InterfaceChannels each time it opens.
     */
    @Test
    public void groupingTheSameChannelsAgainGivesTheSameGroups() {
        InterfaceChannels interfaceChannels = new InterfaceChannels();
        List<Channel> channels = Arrays.asList(channel("央视", "CCTV-1"), channel("卫视", "湖南卫视"), channel("本地", "医院频道"));

        List<Integer> first = groupSizes(interfaceChannels.cateInterfaceChannels(channels));
        List<Integer> second = groupSizes(interfaceChannels.cateInterfaceChannels(channels));

        // Three channels in three categories give one group of one for each category, followed by
        // a group of all three. The second call must match, so the instance cannot carry channels
        // over from the first.
        assertEquals(Arrays.asList(1, 1, 1, 3), first);
        assertEquals(first, second);
    }
}

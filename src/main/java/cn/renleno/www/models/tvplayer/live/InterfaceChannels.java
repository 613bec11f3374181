/*
 * Holds a list of Channel objects and can split a flat channel list into runs of adjacent channels
 * that share a category name. It returns one InterfaceChannels per run, followed by a final one
 * that holds every channel. Grouping only merges neighbours, so channels of one category must be
 * contiguous in the input. Three static comparators order Channel objects ascending by category
 * order, channel order or local channel order.
 */
package cn.renleno.www.models.tvplayer.live;

import cn.renleno.www.models.hospital.tvplayer.live.Channel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 获取频道接口:InterfaceChannels使用
 */
public class InterfaceChannels {

    private List<Channel> channelList;

    public List<Channel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * Kept on the instance and reset at the start of each call, so a second call on the same object
     * does not compare against the name left by the previous call.
     */
    private String cateNameConserve;

    /**
     * 按类别组织
     *
     * @param getChannelList 频道
     */
    public List<InterfaceChannels> cateInterfaceChannels(List<Channel> getChannelList) {
        // Returns null, not an empty list, when there is nothing to group.
        if (getChannelList == null || getChannelList.size() == 0) {
            return null;
        }
        // This wrapper collects every input channel and is appended after all the per-category
        // groups.
        InterfaceChannels interfaceChannelsAll = new InterfaceChannels();
        List<Channel> allChannels = new ArrayList<>();
        cateNameConserve = null;
        List<InterfaceChannels> interfaceChannelsList = new ArrayList<>();
        List<Channel> channelList = new ArrayList<>();
        for (int i = 0; i < getChannelList.size(); i++) {
            // TextUtils.isEmpty treats both null and "" as having no category.
            if (!TextUtils.isEmpty(getChannelList.get(i).getCateName())) {
                if (cateNameConserve == null) {
                    channelList.add(getChannelList.get(i));
                } else if (getChannelList.get(i).getCateName().equals(cateNameConserve)) {
                    channelList.add(getChannelList.get(i));
                } else if (!getChannelList.get(i).getCateName().equals(cateNameConserve)) {
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    channelList = new ArrayList<>();
                    channelList.add(getChannelList.get(i));
                }
                allChannels.add(getChannelList.get(i));
                // Every index except the last only records the name. The last index always reaches
                // the else branch, so that is where the open group and the all-channels wrapper
                // are appended. A single channel therefore yields 2 entries.
                if (i != getChannelList.size() - 1) {
                    cateNameConserve = getChannelList.get(i).getCateName();
                } else {
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    interfaceChannelsAll.setChannelList(allChannels);
                    interfaceChannelsList.add(interfaceChannelsAll);
                    break;
                }
            } else {
                // In practice an uncategorised channel is always added to the open group, because
                // the remembered name is never empty at this point. For example, A, (none), B
                // gives [A, (none)], [B] and all.
                if (cateNameConserve == null) {
                    channelList.add(getChannelList.get(i));
                } else if (!cateNameConserve.equals(getChannelList.get(i).getCateName())) {
                    channelList.add(getChannelList.get(i));
                }
                allChannels.add(getChannelList.get(i));
                if (i != getChannelList.size() - 1) {
                    // This marker makes the next named channel start a new group. A channel whose
                    // real category name equals the marker would instead be merged with the
                    // preceding uncategorised channels.
                    cateNameConserve = "无类别";
                } else {
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    interfaceChannelsAll.setChannelList(allChannels);
                    interfaceChannelsList.add(interfaceChannelsAll);
                    break;
                }
            }
        }
        return interfaceChannelsList;
    }

    //类别排序，小的类别在前，大的类别在后
    public static class SortByCateOrder implements Comparator {
        /**
         * The raw Comparator casts both arguments to Channel, so it throws ClassCastException for
         * any other type. It returns only -1, 0 or 1, so smaller cateOrder values sort first.
         */
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getCateOrder() > s2.getCateOrder() ? 1 : (s1.getCateOrder() < s2.getCateOrder() ? -1 : 0);
        }
    }

    //频道排序，小的频道在前，大的频道在后
    public static class SortByChannelOrder implements Comparator {
        /**
         * Casts both arguments to Channel and compares channelOrder with > and <, giving ascending
         * order and 0 when the values are equal.
         */
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getChannelOrder() > s2.getChannelOrder() ? 1 : (s1.getChannelOrder() < s2.getChannelOrder() ? -1 : 0);
        }
    }

    //本地频道排序，小的本地频道在前，大的本地频道在后
    public static class SortByLocalChannelOrder implements Comparator {
        /**
         * Casts both arguments to Channel and orders them ascending by localChannelOrder,
         * returning 0 when the values are equal.
         */
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getLocalChannelOrder() > s2.getLocalChannelOrder() ? 1 : (s1.getLocalChannelOrder() < s2.getLocalChannelOrder() ? -1 : 0);
        }
    }
}

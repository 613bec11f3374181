/*
 * Holds a channel list and provides three comparators that sort channels ascending by local
 * channel order, channel order or category order. It also splits a flat channel list into
 * consecutive per-category groups. The split walks the input once, keeps the previous channel's
 * category in cateNameConserve, and returns the groups followed by one extra entry that holds
 * every channel.
 */
package cn.renleno.www.models.hospital.tvplayer.live;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 列表
 */
public class InterfaceChannels {
    private List<Channel> channelList;
    /**
     * 历史类别
     */
    private String cateNameConserve;

    public List<Channel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * Both arguments are cast to Channel, so any other element type throws ClassCastException.
     * Equal orders compare as 0. The two comparators below follow the same pattern.
     */
    public static class SortByLocalChannelOrder implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getLocalChannelOrder() > s2.getLocalChannelOrder() ? 1 : (s1.getLocalChannelOrder() < s2.getLocalChannelOrder() ? -1 : 0);
        }
    }

    public static class SortByChannelOrder implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getChannelOrder() > s2.getChannelOrder() ? 1 : (s1.getChannelOrder() < s2.getChannelOrder() ? -1 : 0);
        }
    }

    public static class SortByCateOrder implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            Channel s1 = (Channel) o1;
            Channel s2 = (Channel) o2;
            return s1.getCateOrder() > s2.getCateOrder() ? 1 : (s1.getCateOrder() < s2.getCateOrder() ? -1 : 0);
        }
    }

    /**
     * 将各个分类频道分开
     */
    public List<InterfaceChannels> cateInterfaceChannels(List<Channel> getChannelList){
        // Null or empty input returns null, not an empty list.
        if(getChannelList==null || getChannelList.size()==0){
            return null;
        }
        InterfaceChannels interfaceChannelsAll = new InterfaceChannels();
        List<Channel> channelListAll = new ArrayList<>();
        cateNameConserve = null;
        List<InterfaceChannels> interfaceChannelsList = new ArrayList<>();
        // This local list shadows the field, so the instance's own channel list is neither read
        // nor changed. It collects the group that is currently open.
        List<Channel> channelList = new ArrayList<>();
        for(int i = 0 ;i<getChannelList.size();i++){
            //默认监测cateName
            if(!TextUtils.isEmpty(getChannelList.get(i).getCateName())){

                // A named channel joins the open group if it is the first channel or has the same
                // name as the previous one. Any other name closes the group and starts a new one,
                // even after an unnamed channel, so A, unnamed, A yields [A, unnamed] and [A].
                if(cateNameConserve==null){
                    channelList.add(getChannelList.get(i));
                }else if(getChannelList.get(i).getCateName().equals(cateNameConserve)){
                    channelList.add(getChannelList.get(i));
                }else if(!getChannelList.get(i).getCateName().equals(cateNameConserve)){
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    channelList = new ArrayList<>();
                    channelList.add(getChannelList.get(i));
                }
                channelListAll.add(getChannelList.get(i));
                // At the last index the open group is closed and the all-channels entry is
                // appended last. So A, A, B yields [A, A], [B], then [A, A, B].
                if(i==getChannelList.size()-1){
                    //最后一个
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    interfaceChannelsAll.setChannelList(channelListAll);
                    interfaceChannelsList.add(interfaceChannelsAll);
                    return interfaceChannelsList;
                }
                cateNameConserve = getChannelList.get(i).getCateName();
            }else {
                // An unnamed channel never starts a group; it joins whichever group is open. So A,
                // unnamed, B yields [A, unnamed], [B] and the full list.
                if(cateNameConserve==null){
                    channelList.add(getChannelList.get(i));
                }else if(cateNameConserve.equals(getChannelList.get(i).getCateName())){

                }else {
                    channelList.add(getChannelList.get(i));
                }
                channelListAll.add(getChannelList.get(i));
                if(i==getChannelList.size()-1){
                    //最后一个
                    InterfaceChannels interfaceChannels = new InterfaceChannels();
                    interfaceChannels.setChannelList(channelList);
                    interfaceChannelsList.add(interfaceChannels);
                    interfaceChannelsAll.setChannelList(channelListAll);
                    interfaceChannelsList.add(interfaceChannelsAll);
                    return interfaceChannelsList;
                }
                // Because of this marker, a following named channel starts a new group unless its
                // name is exactly the marker.
                cateNameConserve = "无类别";
            }
        }
        return interfaceChannelsList;
    }

}

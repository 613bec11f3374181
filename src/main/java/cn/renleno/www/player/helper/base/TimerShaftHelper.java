/*
 * Builds a playback schedule from an Element's parts. The constructor prunes items whose files are
 * missing, then resources left without items, then parts left without resources. It sorts each
 * part's resources by "order" and files parts into timed and untimed lists by their "isTiming"
 * value. Timed parts are chosen by whether the current time of day falls in their window. Untimed
 * parts, resources and items are chosen least-played first, and all their play counts reset once
 * the total is a multiple of the list size.
 */
package cn.renleno.www.player.helper.base;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.PartData;
import cn.renleno.www.models.base.programdata.ResourceData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimerShaftHelper {
    private static final String tag = TimerShaftHelper.class.getSimpleName();
    /**
     * Only parts whose "isTiming" is exactly "0" or "1" land in these lists. Any other value drops
     * the part from scheduling.
     */
    private List<PartData> parts_noTiming = new ArrayList<>();
    private List<PartData> parts_Timing = new ArrayList<>();

    public TimerShaftHelper(Element element) {
        init(element);
    }

    /**
     * A missing or non-numeric "order" counts as 0 after the error is logged. Arrays.sort on
     * objects is stable, so equal orders keep their list order. The result is written back into
     * the caller's list.
     */
    private void sortResourceData(List<ResourceData> resources) {
        if (resources == null)
            return;
        ResourceData[] resource_array = new ResourceData[resources.size()];
        resources.toArray(resource_array);
        Arrays.sort(resource_array, new Comparator<ResourceData>() {
            @Override
            public int compare(ResourceData lhs, ResourceData rhs) {
                int lrd_order = 0;
                int rrd_order = 0;
                try {
                    lrd_order = Integer.parseInt(lhs.get("order"));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                try {
                    rrd_order = Integer.parseInt(rhs.get("order"));
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                return lrd_order > rrd_order ? 1 : (lrd_order < rrd_order ? -1 : 0);
            }
        });
        resources.clear();
        for (ResourceData resourceData : resource_array) {
            resources.add(resourceData);
        }
    }

    /**
     * Reorders the caller's list in place, ascending by playTimeCount, and returns the head. For
     * example, counts 1,1,0 sum to 2, which is not a multiple of 3, so the resource with 0 is
     * returned.
     */
    public ResourceData getResourceData(final List<ResourceData> resources) {
        if (resources == null)
            return null;
        ResourceData[] resource_array = new ResourceData[resources.size()];
        resources.toArray(resource_array);
        Arrays.sort(resource_array, new Comparator<ResourceData>() {
            @Override
            public int compare(ResourceData lhs, ResourceData rhs) {
                int lrd_playTimeCount = lhs.playTimeCount;
                int rrd_playTimeCount = rhs.playTimeCount;
                return lrd_playTimeCount > rrd_playTimeCount ? 1 : (lrd_playTimeCount < rrd_playTimeCount ? -1 : 0);
            }
        });
        resources.clear();
        boolean isSort = false;
        int ptc = 0;
        for (ResourceData resourceData : resource_array) {
            ptc += resourceData.playTimeCount;
            resources.add(resourceData);
        }
        // The reset fires when the summed count is a nonzero multiple of the size. Counts 1,1,1
        // sum to 3, and so do 2,1,0. The list is then reversed and every count is zeroed. With
        // equal counts in the order A,B,C, C comes back first.
        if (!resources.isEmpty() && ptc != 0)
            isSort = ptc % resources.size() == 0;
        if (isSort) {
            Collections.reverse(resources);
            for (ResourceData resourceData : resources) {
                resourceData.playTimeCount = 0;
            }
        }
        // An empty input list yields null rather than an exception.
        return resources.isEmpty() ? null : resources.get(0);
    }

    /**
     * Uses the same least-played pick and reset rule as getResourceData, applied to items.
     */
    public ItemData getItemData(List<ItemData> items) {
        if (items == null)
            return null;
        ItemData[] itemdata_array = new ItemData[items.size()];
        items.toArray(itemdata_array);
        Arrays.sort(itemdata_array, new Comparator<ItemData>() {
            @Override
            public int compare(ItemData lhs, ItemData rhs) {
                int lrd_playTimeCount = lhs.playTimeCount;
                int rrd_playTimeCount = rhs.playTimeCount;
                return lrd_playTimeCount > rrd_playTimeCount ? 1 : (lrd_playTimeCount < rrd_playTimeCount ? -1 : 0);
            }
        });
        items.clear();
        boolean isSort = false;
        int ptc = 0;
        for (ItemData itemData : itemdata_array) {
            ptc += itemData.playTimeCount;
            items.add(itemData);
        }
        if (!items.isEmpty() && ptc != 0)
            isSort = ptc % items.size() == 0;
        if (isSort) {
            Collections.reverse(items);
            for (ItemData itemData : items) {
                itemData.playTimeCount = 0;
            }
        }
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Pruning runs bottom-up, so a resource whose items all lack files becomes empty and is
     * removed, which can in turn empty and remove its part. The parts list is assumed non-null.
     */
    private void init(Element element) {
        if (element == null)
            return;
        List<PartData> parts = element.getElementData().getParts();
        for (PartData partData : parts) {
            List<ResourceData> resources = partData.getResources();
            for (ResourceData resourceData : resources) {
                // The file path is the data provider's prefix joined directly to the item's "src"
                // value.
                clearNullItemData(element, resourceData.getItems());
            }
            clearNullResource(partData.getResources());
        }
        clearNullPartData(parts);
        for (PartData partData : parts) {
            sortResourceData(partData.getResources());
            String istiming = partData.get("isTiming");
            if ("1".equals(istiming)) {
                parts_Timing.add(partData);
            } else if ("0".equals(istiming)) {
                parts_noTiming.add(partData);
            }
        }
    }

    private void clearNullItemData(Element element, List<ItemData> items) {
        if (element == null || items == null) {
            return;
        }
        // Misses are collected first and removed afterwards, because removing from the list while
        // the for-each loop walks it would throw ConcurrentModificationException.
        ArrayList<ItemData> nullitems = new ArrayList<>();
        for (ItemData itemData : items) {
            String src = itemData.get("src");
            src = element.getDataProvider().getFilePrefix() + src;
            File file = new File(src);
            if (!file.exists()) {
                nullitems.add(itemData);
            }
        }
        for (ItemData itemData : nullitems) {
            items.remove(itemData);
        }
    }

    private void clearNullResource(List<ResourceData> resources) {
        if (resources == null) {
            return;
        }
        ArrayList<ResourceData> nullResources = new ArrayList<>();
        for (ResourceData resourceData : resources) {
            if (resourceData.getItems().isEmpty()) {
                nullResources.add(resourceData);
            }
        }
        for (ResourceData resourceData : nullResources) {
            resources.remove(resourceData);
        }
    }

    private void clearNullPartData(List<PartData> partdatas) {
        if (partdatas == null)
            return;
        ArrayList<PartData> null_partdata = new ArrayList<>();
        for (PartData partData : partdatas) {
            if (partData.getResources().isEmpty()) {
                null_partdata.add(partData);
            }
        }
        for (PartData partData : null_partdata) {
            partdatas.remove(partData);
        }
    }

    /**
     * Returns true if at least one resource has a non-empty item list. Finishing the loop does not
     * change that result.
     */
    public boolean isHaveItem(PartData data) {
        if (data == null)
            return false;
        List<ResourceData> resources = data.getResources();
        if (resources.isEmpty())
            return false;
        boolean ishavaitem = false;
        for (ResourceData resourceData : resources) {
            List<ItemData> items = resourceData.getItems();
            if (!items.isEmpty()) {
                ishavaitem = true;
            }
        }
        return ishavaitem;
    }

    /**
     * Reorders the parts_noTiming field itself, so the ordering and any count reset persist
     * between calls.
     */
    public PartData getNoTimingPartData() {
        PartData[] partdata_arrays = new PartData[parts_noTiming.size()];
        parts_noTiming.toArray(partdata_arrays);
        Arrays.sort(partdata_arrays, new Comparator<PartData>() {
            @Override
            public int compare(PartData lhs, PartData rhs) {
                int lhs_playTimeCount = lhs.playTimeCount;
                int rhs_playTimeCount = rhs.playTimeCount;
                return lhs_playTimeCount > rhs_playTimeCount ? 1 : (lhs_playTimeCount < rhs_playTimeCount ? -1 : 0);
            }
        });
        parts_noTiming.clear();
        boolean isSort = false;
        int ptc = 0;
        for (PartData partData : partdata_arrays) {
            ptc += partData.playTimeCount;
            parts_noTiming.add(partData);
        }
        if (!parts_noTiming.isEmpty() && ptc != 0)
            isSort = ptc % parts_noTiming.size() == 0;
        if (isSort) {
            Collections.reverse(parts_noTiming);
            for (PartData partData : parts_noTiming) {
                partData.playTimeCount = 0;
            }
        }
        return parts_noTiming.isEmpty() ? null : parts_noTiming.get(0);
    }

    public PartData getTimingPartData() {

        try {
            for (PartData partData : parts_Timing) {
                // "length" is taken as seconds and scaled to milliseconds. The start time is a
                // time-of-day string in HH:mm:ss.
                String begin_time = partData.get("beginTime");
                long length = Long.parseLong(partData.get("length"));
                length *= 1000l;
                Date begin_time_date = DateUtil.parseDate("HH:mm:ss", begin_time);
                Date end_time_date = new Date(begin_time_date.getTime() + length);
                // The current time is formatted and reparsed with the same HH:mm:ss pattern, so it
                // is compared on the same time-of-day basis as beginTime.
                String now_time_str = DateUtil.getDateFormat("HH:mm:ss", new Date());
                Date nowtime = DateUtil.parseDate("HH:mm:ss", now_time_str);
                boolean isT;
                long now_ms = nowtime.getTime();
                // Adding a day handles windows that cross midnight. For a begin of 23:00:00 and a
                // length of 7200, the end is 25:00. At 00:30, now becomes 24:30, which lies inside
                // the window. Both ends of the window are inclusive.
                if (now_ms < begin_time_date.getTime())
                    now_ms += 24L * 60 * 60 * 1000;
                isT = now_ms >= begin_time_date.getTime() && now_ms <= end_time_date.getTime();
                if (isT) {
                    // Parts are checked in list order, and the first matching window wins.
                    return partData;
                }
            }
        } catch (Exception e) {
            // One part with a bad beginTime or length aborts the whole loop, so later parts are
            // not checked and null is returned.
            PlayerLogWriter.getLogWriter().log(e);
        }
        return null;
    }

    /**
     * Returns the live internal list rather than a copy.
     */
    public List<PartData> getTimingPartDatas() {
        return parts_Timing;
    }
}

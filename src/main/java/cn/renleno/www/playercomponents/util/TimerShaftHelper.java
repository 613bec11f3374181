/*
 * Prepares one element's playlist and picks what to play next. The constructor prunes the
 * element's data in place: items whose file is missing, then resources left without items, then
 * parts left without resources. It then sorts each part's resources by "order" and splits parts
 * into timed and untimed lists by "isTiming". The three least-played pickers sort a list by
 * playTimeCount, write it back in place and return its head. When the counts add up to a multiple
 * of the list size, they reverse the list and reset all counts to zero. getTimingPartData instead
 * returns the first timed part whose daily window contains the current time.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.PartData;
import cn.renleno.www.models.programdata.ResourceData;
import cn.renleno.www.playercomponents.core.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 播放时间轴辅助类，对所有的可播放素材进行分类<br>
 * 去掉文件不存在的item及空的resource、part，并将Parts分为定时与非定时两类缓存起来<br>
 * 调用方式:<br>
 * 			TimerShaftHelper tish = new TimerShaftHelper(element);<br>
 *        调用本类 public PartData getNoTimingPartData(); 或
 *        public PartData getTimingPartData(); 或
 *        public List<PartData> getTimingPartDatas();得到的结果就是要执行的Parts<br>
 */
public class TimerShaftHelper {
	private static final String tag = TimerShaftHelper.class.getSimpleName();

	/**
	 * Parts whose isTiming is "0", reordered in place by getNoTimingPartData on each call.
	 */
	private List<PartData> parts_noTiming = new ArrayList<PartData>();
	/**
	 * Parts whose isTiming is "1"; a part with any other value, or none, is in neither list.
	 */
	private List<PartData> parts_Timing = new ArrayList<PartData>();

	/**
	 * A null element leaves both part lists empty, so every getter returns null or an empty list.
	 */
	public TimerShaftHelper(Element element) {
		init(element);
	}

	/**
	 * 按order属性排序
	 * 
	 * @param resources
	 */
	private void sortResourceData(List<ResourceData> resources) {
		// A missing or non-numeric "order" is logged and treated as 0 on each comparison.
		// Arrays.sort is stable for objects, so ties keep their earlier relative order.
		if (resources != null) {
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
						ComponentLogWriter.getLogWriter().log(e);
					}
					try {
						rrd_order = Integer.parseInt(rhs.get("order"));
					} catch (Exception e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
					return lrd_order > rrd_order ? 1
							: (lrd_order < rrd_order ? -1 : 0);
				}

			});
			// The sorted array is copied back into the caller's list, so the PartData's own
			// resource list ends up reordered.
			resources.clear();
			for (ResourceData resourceData : resource_array) {
				resources.add(resourceData);
			}
		}
	}

	/**
	 * 得到执行次数最少的ResourceData
	 *一般会在每个part中调用该方法获取要播放的1个resourceData来进行轮询播放
	 * @param resources 需要进行轮询的所有ResourceData
	 * @return
	 */
	public ResourceData getResourceData(List<ResourceData> resources) {
		if (resources == null) {
			return null;
		}
		/*
		 * 对Resource进行排列并使用最少使用次数最少的
		 */
		ResourceData[] resource_array = new ResourceData[resources.size()];
		resources.toArray(resource_array);
		// Sorts ascending by playTimeCount; the stable sort keeps list order among equal counts,
		// so repeated calls rotate through ties.
		Arrays.sort(resource_array, new Comparator<ResourceData>() {

			@Override
			public int compare(ResourceData lhs, ResourceData rhs) {
				int lrd_playTimeCount = lhs.playTimeCount;
				int rrd_playTimeCount = rhs.playTimeCount;
				return lrd_playTimeCount > rrd_playTimeCount ? 1
						: (lrd_playTimeCount < rrd_playTimeCount ? -1 : 0);
			}

		});

		// The list passed in is rewritten in sorted order. Nothing here increments playTimeCount;
		// this method only reads and resets it.
		resources.clear();
		boolean isSort = false;// 是否对 同优先级按该最先进行重新排列
		int ptc = 0;
		for (ResourceData resourceData : resource_array) {
			ptc += resourceData.playTimeCount;
			resources.add(resourceData);
		}
		// With counts 1,1,1 the sum 3 is divisible by size 3, so the list is reversed and all
		// counts reset to 0. With counts 0,1,1 the sum 2 is not, so the count-0 entry is returned.
		// An all-zero list never resets.
		if (!resources.isEmpty() && ptc != 0) {
			isSort = ptc % resources.size() == 0;
		}
		if (isSort) {
			Collections.reverse(resources);
			for (ResourceData resourceData : resources) {
				resourceData.playTimeCount = 0;
			}
		}
		// An empty list gives null; otherwise the head, which is the least-played entry, or after
		// a reset the former last one.
		return resources.isEmpty() ? null : resources.get(0);
	}

	/**
	 * 获得1次播放的ItemData
	 * @param items
	 * @return
	 */
	public ItemData getItemData(List<ItemData> items) {
		if (items == null) {
			return null;
		}
		/*
		 * 对ItemData进行排列并使用最少使用次数最少的
		 */
		ItemData[] itemdata_array = new ItemData[items.size()];
		items.toArray(itemdata_array);
		// Same least-played pick, write-back and reset rule as getResourceData, applied to items.
		Arrays.sort(itemdata_array, new Comparator<ItemData>() {

			@Override
			public int compare(ItemData lhs, ItemData rhs) {
				int lrd_playTimeCount = lhs.playTimeCount;
				int rrd_playTimeCount = rhs.playTimeCount;
				return lrd_playTimeCount > rrd_playTimeCount ? 1
						: (lrd_playTimeCount < rrd_playTimeCount ? -1 : 0);
			}

		});

		items.clear();
		boolean isSort = false;// 是否对 同优先级按该最先进行重新排列
		int ptc = 0;
		for (ItemData itemData : itemdata_array) {
			ptc += itemData.playTimeCount;
			items.add(itemData);
		}
		if (!items.isEmpty() && ptc != 0) {
			isSort = ptc % items.size() == 0;
		}
		if (isSort) {
			Collections.reverse(items);
			for (ItemData itemData : items) {
				itemData.playTimeCount = 0;
			}
		}
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Items are pruned before resources and resources before parts, so a part whose files are all
	 * missing is removed too. Each stage relies on the one before it.
	 */
	private void init(Element element) {
		if (element != null) {
			List<PartData> parts = element.getElementData().getParts();
			// 取消空item
			for (PartData partData : parts) {
				List<ResourceData> resources = partData.getResources();
				for (ResourceData resourceData : resources) {
					clearNullItemData(element, resourceData.getItems());
				}
				clearNullResource(partData.getResources());
			}
			clearNullPartData(parts);
			for (PartData partData : parts) {
				sortResourceData(partData.getResources());
				// Only the exact strings "1" and "0" are accepted; a part with any other value
				// survives pruning but is never returned.
				String istiming =partData.get("isTiming");
				if ("1".equals(istiming)) {
					parts_Timing.add(partData);
				}else if("0".equals(istiming)){
					parts_noTiming.add(partData);
				}
			}

		}
	}

	private void clearNullItemData(Element element, List<ItemData> items) {
		if (element == null || items == null) {
			return;
		}
		List<ItemData> nullitems = new ArrayList<ItemData>();
		for (ItemData itemData : items) {
			String src = itemData.get("src");
			// The prefix is joined to src by plain string concatenation, with no separator
			// inserted.
			src = element.getDataProvider().getFilePrefix() + src;
			File file = new File(src);
			if (!file.exists()) {
				nullitems.add(itemData);
			}
		}
		// Removal happens after the scan, because removing inside the for-each would break the
		// iteration. remove(Object) drops the first equal element.
		for (ItemData itemData : nullitems) {
			items.remove(itemData);
		}
	}

	private void clearNullResource(List<ResourceData> resources) {
		if (resources != null) {
			List<ResourceData> nullResources = new ArrayList<ResourceData>();
			for (ResourceData resourceData : resources) {
				if (resourceData.getItems().isEmpty()) {
					nullResources.add(resourceData);
				}
			}
			for (ResourceData resourceData : nullResources) {
				resources.remove(resourceData);
			}
		}
	}

	private void clearNullPartData(List<PartData> partdatas) {
		if (partdatas == null) {
			return;
		}
		List<PartData> null_partdata = new ArrayList<PartData>();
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
	 * 是否有item，过掉resource都没带item的
	 * 
	 * @param data
	 * @return
	 */
	public boolean isHaveItem(PartData data) {
		// Stays false for null data or an empty resource list, and becomes true if any resource
		// has at least one item.
		boolean z = false;
		if (data != null) {
			List<ResourceData> resources = data.getResources();
			if (!resources.isEmpty()) {
				z = false;
				for (ResourceData resourceData : resources) {
					List<ItemData> items = resourceData.getItems();
					if (!items.isEmpty()) {
						z = true;
					}
				}
			}
		}
		return z;
	}

	/**
	 * 返回次数最少的一个PartData
	 * 常用该方法从PartData数组中获得 当前需要播放的 
	 * @return
	 */
	public PartData getNoTimingPartData() {
		/*
		 * 对PartData进行排列并使用最少使用次数最少的
		 */
		PartData[] partdata_arrays = new PartData[parts_noTiming.size()];
		// Works on the field itself, so the sorted order and any reset carry over to the next
		// call.
		parts_noTiming.toArray(partdata_arrays);
		Arrays.sort(partdata_arrays, new Comparator<PartData>() {

			@Override
			public int compare(PartData lhs, PartData rhs) {
				int lhs_playTimeCount = lhs.playTimeCount;
				int rhs_playTimeCount = rhs.playTimeCount;
				return lhs_playTimeCount > rhs_playTimeCount ? 1
						: (lhs_playTimeCount < rhs_playTimeCount ? -1 : 0);
			}

		});

		parts_noTiming.clear();
		boolean isSort = false;// 是否对 同优先级按该最先进行重新排列
		int ptc = 0;
		for (PartData partData : partdata_arrays) {
			ptc += partData.playTimeCount;
			parts_noTiming.add(partData);
		}
		// Example: two parts with counts 2 and 2 give a sum of 4, which divides evenly by 2, so
		// the list is reversed and the counts are zeroed.
		if (!parts_noTiming.isEmpty() && ptc != 0) {
			isSort = ptc % parts_noTiming.size() == 0;
		}
		if (isSort) {
			Collections.reverse(parts_noTiming);
			for (PartData partData : parts_noTiming) {
				partData.playTimeCount = 0;
			}
		}
		return parts_noTiming.isEmpty() ? null : parts_noTiming.get(0);
	}

	/**
	 * 每次调用都可能获得1个PartData，用于定时播放
	 * @return
	 */
	public PartData getTimingPartData() {
		// The try wraps the whole loop, so one part with a bad beginTime or length stops the
		// search and null is returned.
		try {
			Iterator<PartData> iterator = parts_Timing.iterator();
			while (iterator.hasNext()) {
				PartData data = iterator.next();
				String begin_time = data.get("beginTime");
				// "length" is in seconds; multiplying by 1000 gives milliseconds for the Date
				// arithmetic.
				long length = Long.parseLong(data.get("length")) * 1000;
				Date begin_time_date = DateUtil.formatH_M_S.parse(begin_time);
				Date end_time_date = new Date(begin_time_date.getTime() + length);
				// The current time is formatted and reparsed with the same DateUtil formatter as
				// beginTime, so both Dates keep only the fields that formatter keeps and can be
				// compared directly.
				String now_time_str = DateUtil.formatH_M_S.format(new Date());
				Date nowtime = DateUtil.formatH_M_S.parse(now_time_str);
				// Example: begin 23:00, length 7200 gives an end of 01:00 on the next day. At
				// 00:30, now is before begin, so it moves forward 24 hours and falls inside the
				// window.
				if (nowtime.before(begin_time_date))
					nowtime = new Date(nowtime.getTime() + 24L * 60 * 60 * 1000);
				// Both ends are inclusive; the first matching part in list order wins.
				boolean z = nowtime.compareTo(begin_time_date) >= 0
						&& nowtime.compareTo(end_time_date) <= 0;
				if (z) {
					return data;
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		return null;
	}
	
	/**
	 * 获取所有的定时PartData
	 * @return 所有的定时PartData
	 */
	public List<PartData> getTimingPartDatas(){
		// Returns the live field, so changes made by the caller affect this helper.
		return parts_Timing;
	}
}

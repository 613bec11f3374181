/*
 * Holds one TV channel entry: name, id, channel number, charge type and price, video and archive
 * flags kept as strings, an icon, the current programme-guide item with its start and end as
 * strings, and a hide flag. It offers an empty constructor, a constructor that sets every field,
 * plain getters and setters, and a toString that lists every field.
 */
package cn.renleno.www.playercomponents.tv;

public class GroupsChannels {

	/**
	 * 频道名称
	 */
	private String name;
	/**
	 * 频道id
	 */
	private String id;
	/**
	 * 频道号
	 */
	private int number;
	/**
	 *收费类型
	 */
	private String chargetype;
	/**
	 * 价格
	 */
	private double price;
	/**
	 * 是否是视频频道
	 */
	private String is_video;
	/**
	 * 是否支持回放
	 */
	private String have_archive;
	/**
	 * 频道icon
	 */
	private String icon;
	/**
	 * 节目单节目名称
	 */
	private String epg_progname;
	/**
	 * 节目单单节目开始时间
	 */
	private String epg_start;
	/**
	 * 节目单单节目结束时间
	 */
	private String epg_end;
	/**
	 * 频道是否隐藏 1 隐藏， 0 显示
	 */
	private int  hide;

	/**
	 * Leaves the strings null and number, price and hide zero, to be filled later through the
	 * setters.
	 */
	public GroupsChannels() {
		super();
	}

	/**
	 * The parameter order starts with id and then name, unlike the field order; all twelve fields
	 * are assigned without any checks.
	 */
	public GroupsChannels(String id, String name, int number, String chargetype, double price,
			String is_video, String have_archive, String icon, String epg_progname,
			String epg_start, String epg_end, int hide) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
		this.chargetype = chargetype;
		this.price = price;
		this.is_video = is_video;
		this.have_archive = have_archive;
		this.icon = icon;
		this.epg_progname = epg_progname;
		this.epg_start = epg_start;
		this.epg_end = epg_end;
		this.hide = hide;
	}



	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getChargetype() {
		return chargetype;
	}
	public void setChargetype(String chargetype) {
		this.chargetype = chargetype;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getIs_video() {
		return is_video;
	}
	public void setIs_video(String is_video) {
		this.is_video = is_video;
	}
	public String getHave_archive() {
		return have_archive;
	}
	public void setHave_archive(String have_archive) {
		this.have_archive = have_archive;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getEpg_progname() {
		return epg_progname;
	}
	public void setEpg_progname(String epg_progname) {
		this.epg_progname = epg_progname;
	}
	public String getEpg_start() {
		return epg_start;
	}
	public void setEpg_start(String epg_start) {
		this.epg_start = epg_start;
	}
	public String getEpg_end() {
		return epg_end;
	}
	public void setEpg_end(String epg_end) {
		this.epg_end = epg_end;
	}
	/**
	 * hide is an int where 1 hides and 0 shows the channel; any other value is stored and returned
	 * unchanged.
	 */
	public int getHide() {
		return hide;
	}
	public void setHide(int hide) {
		this.hide = hide;
	}
	@Override
	public String toString() {
		// Lists all twelve fields, starting with name; a null string field prints as "null".
		return "GroupsChannels [name=" + name + ", id=" + id + ", number=" + number + ", chargetype="
				+ chargetype + ", price=" + price + ", is_video=" + is_video + ", have_archive="
				+ have_archive + ", icon=" + icon + ", epg_progname=" + epg_progname + ", epg_start="
				+ epg_start + ", epg_end=" + epg_end + ", hide=" + hide + "]";
	}


}

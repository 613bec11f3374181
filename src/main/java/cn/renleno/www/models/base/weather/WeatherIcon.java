/*
 * Links a comma-separated set of weather names to day and night icon and background files under a
 * style folder. isContains tests whether a name is in the set, and each getter builds an asset
 * path.
 */
package cn.renleno.www.models.base.weather;

public class WeatherIcon {
	public static final String WEATHERRES="weathericon/";
	public static final String TYPE_ICON="icon";
	public static final String TYPE_BG="bg";

	private String nameString;
	private String icon_day;
	private String icon_night;
	private String bg_day;
	private String bg_night;
	private String style;

	public WeatherIcon(String nameString, String icon_day, String icon_night,
			String bg_day, String bg_night,String style) {
		super();
		this.nameString = nameString;
		this.icon_day = icon_day;
		this.icon_night = icon_night;
		this.bg_day = bg_day;
		this.bg_night = bg_night;
		this.style=style;
	}
	/**
	 * The string is split again on every call. Each part must equal name exactly, ignoring case,
	 * and spaces are not trimmed. For example, "sunny,clear" matches "CLEAR", but "sunny, clear"
	 * does not.
	 */
	public boolean isContains(String name) {
		String[] names=nameString.split(",");
		for (String string : names) {
			if (string.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	public String getIcon_day() {
		// For example, style "a" with icon_day "x.png" gives "weathericon/a/x.png".
		return WEATHERRES+style+"/"+icon_day;
	}
	public String getIcon_night() {
		return WEATHERRES+style+"/"+icon_night;
	}
	public String getBg_day() {
		return WEATHERRES+style+"/"+bg_day;
	}
	public String getBg_night() {
		return WEATHERRES+style+"/"+bg_night;
	}

}

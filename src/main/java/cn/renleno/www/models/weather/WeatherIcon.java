package cn.renleno.www.models.weather;

public class WeatherIcon {
	/**
	 * 图标资源文件夹
	 */
	public final static String WEATHERRES = "weathericon/";
	/**
	 * 图标类型
	 */
	public final static String TYPE_ICON = "icon";
	/**
	 * 背景类型
	 */
	public final static String TYPE_BG = "bg";

	/**
	 * Comma-separated weather type names this entry covers; it must be non-null because isContains
	 * splits it.
	 */
	private String nameString;

	private String icon_day;

	private String icon_night;

	private String bg_day;

	private String bg_night;
	
	private String style;

	public WeatherIcon(String nameString, String icon_day, String icon_night,
			String bg_day, String bg_night, String style) {
		super();
		this.nameString = nameString;
		this.icon_day = icon_day;
		this.icon_night = icon_night;
		this.bg_day = bg_day;
		this.bg_night = bg_night;
		this.style = style;
	}
	/**
	 * 图标是否包含当前天气类型
	 * @param name 当前天气类型
	 * @return 该图标是否以所传入天气类型为名
	 */
	public boolean isContains(String name) {
		boolean isContains = false;
		// "Sunny,Clear" splits into two names; matching ignores case but not surrounding spaces,
		// so " Clear" does not equal "clear", and a null name never matches.
		String[] names = nameString.split(",");
		for (String s:names) {
			if (s.equalsIgnoreCase(name)) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	public String getIcon_day() {
		// Example: style "a" and icon_day "x.png" give "weathericon/a/x.png".
		return WEATHERRES + style + "/" + icon_day;
	}

	public String getIcon_night() {
		return WEATHERRES + style + "/" + icon_night;
	}

	public String getBg_day() {
		return WEATHERRES + style + "/" + bg_day;
	}

	public String getBg_night() {
		return WEATHERRES + style + "/" + bg_night;
	}

}

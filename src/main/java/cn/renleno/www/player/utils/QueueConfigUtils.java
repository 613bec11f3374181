/*
 * Turns a queue display configuration into a QueueConfig or YXQueueModel, either from JSON
 * (loadConfigJson from a file, loadConfigStr2Json from a string) or from a UTF-8 properties file
 * (loadConfig). loadConfig starts from a fresh QueueConfig and overwrites a setting only when its
 * property passes a check: isNumber for counts and sizes, isColor for colors, and non-empty for
 * format strings. A missing file, a missing key or a rejected value leaves that setting at
 * whatever default QueueConfig holds. Any exception is logged rather than thrown, so loadConfig
 * always returns a non-null config.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;

import cn.renleno.www.models.government.queue.QueueConfig;
import cn.renleno.www.models.government.queuedata.YXQueueModel;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 排队配置的序列化工具类
 */
public class QueueConfigUtils {
	/**
	 * Property keys read by loadConfig; lookups are case-sensitive, so a file must spell them
	 * exactly as here.
	 */
	private static final String DISPLAYMODE_KEY = "DisplayMode";
	private static final String ROWS_KEY = "rows";
	private static final String TEXTCOLOR_KEY = "textcolor";
	private static final String TEXTSIZE_KEY = "textsize";
	private static final String WINDOWCOLOR_KEY = "windowcolor";
	private static final String TICKETCOLOR_KEY = "ticketcolor";
	private static final String TEXTFORMAT_KEY = "textformat";
	//暂停排队配置
	private static final String TEXTFORMAT_PAUSE_KEY = "textformat_pause";
	private static final String TEXTSIZE_PAUSE_KEY = "textsize_pause";
	private static final String TEXTCOLOR_PAUSE_KEY = "textcolor_pause";
	//空闲状态配置
	private static final String TEXTFORMAT_FREE_KEY = "textformat_free";
	private static final String TEXTSIZE_FREE_KEY = "textsize_free";
	private static final String TEXTCOLOR_FREE_KEY = "textcolor_free";
	//暂停服务配置
	private static final String TEXTFORMAT_SERVICE_KEY = "textformat_service";
	private static final String TEXTSIZE_SERVICE_KEY = "textsize_service";
	private static final String TEXTCOLOR_SERVICE_KEY = "textcolor_service";
	
	private static final String SOLID_LINE_KEY="solid_line";
	private static final String TITLE_SIZE_KEY="title_size";
	private static final String TITLE_COLOR_KEY="title_color";
	private static final String QUEUE_NUMBER_COLOR_KEY="queue_number_color";
	private static final String window_NUMBER_COLOR_KEY="window_number_color";
	
	
	/**
	 * 判断字符串是否为纯数字(不含小数)
	 * 
	 * @param str
	 * @return
	 */

	private static boolean isNumber(String str) {
		// Null or empty input is rejected before the regex runs, so callers can pass raw
		// getProperty results, which are null for absent keys.
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		try {
			// Digits only: "24" passes, while "-1", "12.5" and " 24" fail, so sizes later parsed
			// with Float.parseFloat are always whole numbers.
			String regex = "^[0-9]+$";
			Pattern pattern = Pattern.compile(regex);
			Matcher isNum = pattern.matcher(str); // matcher是全匹配
			return isNum.matches();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return false;
	}

	/**
	 * 判断字符串是否为16进制颜色
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isColor(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		try {
			// Accepts a '#' followed by exactly six letters or digits, e.g. "#FF0000"; an
			// eight-character alpha form such as "#80FF0000" is rejected.
			String regex = "^#[0-9a-zA-Z]{6}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher isNum = pattern.matcher(str); // matcher是全匹配
			return isNum.matches();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return false;
	}

	/**
	 * 判断字符串是队列格式化字符串: {ticket},{window}
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isQueueFormat(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		try {
			// The bracket class excludes both braces and every letter of "ticket" and "window", so
			// literal text around the placeholders may not contain any of them. At least one
			// {ticket} is required, optionally followed by {window}: "请{ticket}到{window}" matches,
			// but "{window}{ticket}" does not.
			String regex = "^[^{ticketwindow}]*"
					+ "([{]ticket[}])+[^{ticketwindow}]*([{]window[}])*"
					+ "[^{ticketwindow}]*$";
			Pattern pattern = Pattern.compile(regex);
			Matcher isNum = pattern.matcher(str); // matcher是全匹配
			return isNum.matches();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		return false;
	}

	/**
	 * Hands the whole file to SerializeUtil.deserialize; none of loadConfig's per-field checks are
	 * applied.
	 */
	public static YXQueueModel loadConfigJson(String filepath) {
		return SerializeUtil.deserialize(filepath, YXQueueModel.class);
	}

	/**
	 * Parses the string as JSON via GSONHelper into a YXQueueModel, again with no per-field
	 * checks.
	 */
	public static YXQueueModel loadConfigStr2Json(String str) {
		return GSONHelper.getInstance().fromJson(str, YXQueueModel.class);
	}

	/**
	 * 读取排队配置
	 * 
	 * @param filepath
	 * @return 排队配置文件
	 */
	public static QueueConfig loadConfig(String filepath) {
		QueueConfig config = new QueueConfig();
		// A null or empty path returns the default config without touching the file system.
		if (TextUtils.isEmpty(filepath)) {
			return config;
		}
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			File file = new File(filepath);
			// A path that does not exist is not treated as an error: control falls through and the
			// defaults are returned.
			if (file.exists()) {
				Properties props = new Properties();

				fis = new FileInputStream(file);
				// Properties.load(Reader) decodes with the reader's charset, so a UTF-8 reader
				// lets Chinese format text load intact, unlike load(InputStream), which assumes
				// ISO-8859-1.
				isr = new InputStreamReader(fis, "utf-8");
				props.load(isr);

				String diaplaymode = props.getProperty(DISPLAYMODE_KEY);
				String rowstext = props.getProperty(ROWS_KEY);
				String textcolor = props.getProperty(TEXTCOLOR_KEY);
				String textsizetext = props.getProperty(TEXTSIZE_KEY);
				String windowcolor = props.getProperty(WINDOWCOLOR_KEY);
				String tickercolor = props.getProperty(TICKETCOLOR_KEY);
				String textformat = props.getProperty(TEXTFORMAT_KEY);
				//暂停排队配置
				String textformat_pause = props
						.getProperty(TEXTFORMAT_PAUSE_KEY);
				String textsize_pause = props.getProperty(TEXTSIZE_PAUSE_KEY); 
				String textcolor_pause = props.getProperty(TEXTCOLOR_PAUSE_KEY);
				//空闲状态配置
				String textformat_free = props.getProperty(TEXTFORMAT_FREE_KEY);
				String textsize_free = props.getProperty(TEXTSIZE_FREE_KEY);
				String textcolor_free = props.getProperty(TEXTCOLOR_FREE_KEY);
				//暂停服务配置
				String textformat_service = props
						.getProperty(TEXTFORMAT_SERVICE_KEY);
				String textsize_service = props.getProperty(TEXTSIZE_SERVICE_KEY);
				String textcolor_service = props.getProperty(TEXTCOLOR_SERVICE_KEY);
				
				String title_color = props.getProperty(TITLE_COLOR_KEY);
				String title_size = props.getProperty(TITLE_SIZE_KEY);
				String queue_number_color = props
						.getProperty(QUEUE_NUMBER_COLOR_KEY);
				String window_number_color = props
						.getProperty(window_NUMBER_COLOR_KEY);
				
				
				String solid_line = props.getProperty(SOLID_LINE_KEY);
				// A digit string too large for an int, e.g. "99999999999", still passes isNumber
				// but makes parseInt throw. The catch below logs it, and every setting applied
				// after this point keeps its default.
				if (isNumber(solid_line)) {
					config.setSolidLine(Integer.parseInt(solid_line));
				}
				// Title and text sizes are validated with isNumber, so only whole numbers are
				// accepted even though they are stored as floats.
				if (isNumber(title_size)) {
					config.setTitleSize(Float.parseFloat(title_size));
				}
				if (isColor(title_color)) {
					config.setTitleColor(title_color);
				}
				if (isColor(queue_number_color)) {
					config.setQueueNumColor(queue_number_color);
				}
				if (isColor(window_number_color)) {
					config.setWindowNumColor(window_number_color);
				}
				
				
				if (isNumber(diaplaymode)) {
					config.setDisplaymode(Integer.parseInt(diaplaymode));
				}
				if (isNumber(rowstext)) {
					config.setRows(Integer.parseInt(rowstext));
				}
				if (isColor(textcolor)) {
					config.setTextcolor(textcolor);
				}
				if (isNumber(textsizetext)) {
					config.setTextsize(Float.parseFloat(textsizetext));
				}
				if (isColor(windowcolor)) {
					config.setWindowcolor(windowcolor);
				}
				if (isColor(tickercolor)) {
					config.setTickercolor(tickercolor);
				}
				// Format strings are only checked for emptiness, not with isQueueFormat, so any
				// non-empty text is stored as given.
				if (!TextUtils.isEmpty(textformat)) {
					config.setTextformat(textformat);
				}
				if (!TextUtils.isEmpty(textformat_pause)) {
					config.setTextformatPause(textformat_pause);
				}
				if (isNumber(textsize_pause)) {
					config.setTextsizePause(Float
							.parseFloat(textsize_pause));
				}
				if (isColor(textcolor_pause)) {
					config.setTextcolorPause(textcolor_pause);
				}

				// 空闲状态配置
				if (!TextUtils.isEmpty(textformat_free)) {
					config.setTextformatFree(textformat_free);
				}
				if (isNumber(textsize_free)) {
					config.setTextsizeFree(Float
							.parseFloat(textsize_free));
				}
				if (isColor(textcolor_free)) {
					config.setTextcolorFree(textcolor_free);
				}
				if (!TextUtils.isEmpty(textformat_service)) {
					config.setTextformatService(textformat_service);
				}
				if (isNumber(textsize_service)) {
					config.setTextsizeService(Float
							.parseFloat(textsize_service));
				}
				if (isColor(textcolor_service)) {
					config.setTextcolorService(textcolor_service);
				}
				
				
			}
		} catch (Exception e) {
			// The exception is logged, not rethrown: settings applied before the failure stay in
			// the returned config.
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			// Both streams are closed whether or not loading succeeded; a failure while closing is
			// only logged.
			try {
				if (fis != null) {
					fis.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		return config;
	}

}

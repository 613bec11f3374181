/*
 * Builds request URLs by filling format templates with a base URL supplied by the caller. The
 * templates cover file, picture and font downloads, nurse login, inpatient changes and adding,
 * changing or deleting medical advice. The download helpers insert their values as given. The
 * login, inpatient and advice helpers pass each parameter through encodeParam so reserved
 * characters survive in the query string. The base URL is never encoded.
 */
package cn.renleno.www.playercomponents.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;

public class NetConstant {
	/**
	 * Takes the base URL first and then the source name, and fixes the offset at 0.
	 */
	private static final String UNFORMAT_URL_FILE_DOWNLOAD = "%s" + "?responderId=downloadFile" + "&src=%s" + "&action=content" + "&offset=0";
	private static final String UNFORMAT_URL_PIC_LOAD = "%s" + "/" + "%s";
	private static final String UNFORMAT_URL_FONT_DOWNLOAD = "%s" + "/fonts/" + "%s";

	private static final String UNFORMAT_URL_NURSE_LOGIN = "%s" + "?responderId=WardMediaInpatient" + "&action=NurseLogin" + "&nurseId=%s&password=%s";
	private static final String UNFORMAT_URL_MODIFY_INPATIENT_INFO = "%s" + "?responderId=WardMediaInpatient" + "&action=modifyinpatientinfo" + "&nurseId=%s&inHospitalId=%s&modifyType=%s&modifyValue=%s";
	private static final String UNFORMAT_URL_BED_ADD_MEDICAL_ADVICE = "%s" + "?responderId=WardMediaThirdPartyResponder" + "&action=AddMedicalAdvice" + "&nurseId=%s&inHospitalId=%s&content=%s";
	private static final String UNFORMAT_URL_BED_MODIFY_MEDICAL_ADVICE = "%s" + "?responderId=WardMediaThirdPartyResponder" + "&action=ModifyMedicalAdvice" + "&nurseId=%s&inHospitalId=%s&content=%s";
	private static final String UNFORMAT_URL_BED_DELETE_MEDICAL_ADVICE = "%s" + "?responderId=WardMediaThirdPartyResponder" + "&action=DeleteMedicalAdvice" + "&nurseId=%s&inHospitalId=%s&adviceId=%s";


	/**
	 * 文件下载URL
	 * @param
	 * 		src 文件名称
	 * @return
	 * 		下载URL
	 */
	public static String getFileDownloadUrl(String src,String url) {
		// The parameters arrive as (src, url) but the template needs url first, so they are passed
		// in swapped order.
		return String.format(UNFORMAT_URL_FILE_DOWNLOAD, url,src);
	}

	/**
	 * 图片下载URL
	 * @param
	 * 		filePath 图片路径
	 * @return
	 * 		下载URL
	 */
	public static String getPicLoadUrl(String filePath,String url) {
		// Drops one leading slash so the template's own separator isn't doubled. For example, base
		// B and path /img/a.png give B/img/a.png, while a null path is formatted as the text null.
		if (!TextUtils.isEmpty(filePath)&&filePath.startsWith("/")){
			filePath=filePath.substring(1);
		}
		return String.format(UNFORMAT_URL_PIC_LOAD,url,filePath);
	}




	/**
	 * 字体下载URL
	 */
	public static String getFontDownloadUrl(String url,@FontType String name) {
		return String.format(UNFORMAT_URL_FONT_DOWNLOAD, url ,name);
	}

	/**
	 * Lists the accepted font file names for getFontDownloadUrl. It is kept only in source, so
	 * nothing enforces it at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface FontType {
		String SIMHEI = "simhei.ttf";
		String SIMSUN = "simsun.ttc";
	}

	/**
	 * 护士登录接口
	 * @param nurseId 护士ID
	 * @param password 密码
	 * @return 请求URL
	 */
	public static String getNurseLoginUrl(String url,String nurseId, String password) {
		return String.format(UNFORMAT_URL_NURSE_LOGIN,url, encodeParam(nurseId), encodeParam(password));
	}

	/**
	 * 修改病人信息接口
	 * @param nurseId 护士ID
	 * @return
	 * 		请求URL
	 */
	public static String getModifyInpatientInfoUrl(String url,String nurseId, String inhospitalId, String modifyType, String modifyValue) {
		return String.format(UNFORMAT_URL_MODIFY_INPATIENT_INFO,url, encodeParam(nurseId), encodeParam(inhospitalId), encodeParam(modifyType), encodeParam(modifyValue));
	}

	public static String getBedAddMedicalAdviceUrl(String url,String nurseId, String inHospitalId, String content) {
		return String.format(UNFORMAT_URL_BED_ADD_MEDICAL_ADVICE,url, encodeParam(nurseId), encodeParam(inHospitalId), encodeParam(content));
	}

	public static String getBedModifyMedicalAdviceUrl(String url,String nurseId, String inHospitalId, String content) {
		return String.format(UNFORMAT_URL_BED_MODIFY_MEDICAL_ADVICE, url,encodeParam(nurseId), encodeParam(inHospitalId), encodeParam(content));
	}

	public static String getBedDeleteMedicalAdviceUrl(String url,String nurseId, String inHospitalId, String adviceId) {
		return String.format(UNFORMAT_URL_BED_DELETE_MEDICAL_ADVICE, url,encodeParam(nurseId), encodeParam(inHospitalId), encodeParam(adviceId));
	}

	/**
	 * Percent-encodes in form style with UTF-8, so a space becomes + and a&b becomes a%26b. Null
	 * stays null, and String.format then writes the text null. If UTF-8 is unsupported, the raw
	 * value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}

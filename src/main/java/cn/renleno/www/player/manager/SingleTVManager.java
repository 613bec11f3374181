/*
 * Loads the standalone-mode content catalogue from an XML file on external storage and exposes it
 * as eight containers: live channels, on-demand categories with films, departments with doctors,
 * information categories with items, questionnaires with questions and options, eating periods,
 * dish types and dishes. The constructor does all the parsing in one forward pass over start tags.
 * Section tags create a container with a fresh list, and child tags append to that list or to its
 * last element. A getter returns null when its section is absent from the file, the file is
 * missing, or a parse error stopped the pass before the section was reached. Static helpers report
 * whether the player runs as the standalone version, cached from the configuration.
 */
package cn.renleno.www.player.manager;

import android.os.Environment;

import cn.renleno.www.models.hospital.tvplayer.dishes.Dishes;
import cn.renleno.www.models.hospital.tvplayer.dishes.DishesType;
import cn.renleno.www.models.hospital.tvplayer.dishes.EatingPeriod;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceDishesInfos;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceDishesTypeInfos;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceEatingPeriodInfos;
import cn.renleno.www.models.hospital.tvplayer.doctor.Dept;
import cn.renleno.www.models.hospital.tvplayer.doctor.DoctorInfo;
import cn.renleno.www.models.hospital.tvplayer.doctor.InterfaceDepts;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoCate;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoItem;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoCates;
import cn.renleno.www.models.hospital.tvplayer.live.Channel;
import cn.renleno.www.models.hospital.tvplayer.live.InterfaceChannels;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaire;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaires;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Question;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.QuestionOption;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Questionnaire;
import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import cn.renleno.www.models.hospital.tvplayer.vod.InterfaceVodCates;
import cn.renleno.www.models.hospital.tvplayer.vod.VodCate;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SingleTVManager extends Manager {

	private InterfaceChannels mInterfaceChannels;
	private InterfaceVodCates mInterfaceVodCates;
	private InterfaceDepts mInterfaceDepts;
	private InterfaceInfoCates mInterfaceInfoCates;
	private InterfaceQuestionnaires mInterfaceQuestionnaires;
	private InterfaceEatingPeriodInfos mInterfaceEatingPeriodInfos;
	private InterfaceDishesTypeInfos mInterfaceDishesTypeInfos;
	private InterfaceDishesInfos mInterfaceDishesInfos;
	/**
	 * Three-state cache for isSingleTv: -1 means the configuration has not been read yet, 1 means
	 * standalone, 0 means not standalone.
	 */
	private static int sIsSingleTv = -1;
	/**
	 * Fixed at false, and isShowMode() returns this constant.
	 */
	public static final boolean isShowMode = false;// 演示模式
	public SingleTVManager() {


		// The path is the external storage root plus /TVSingleVersion/TVSingle.xml. With no such
		// file, every container stays null.
		File xmlFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/TVSingleVersion/TVSingle.xml");
		if (xmlFile.exists()) {
			try {
				analyzeXmlPull(xmlFile);

			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	public static boolean isShowMode() {
		return isShowMode;
	}

	public InterfaceChannels getInterfaceChannels() {
		return mInterfaceChannels;
	}

	public InterfaceVodCates getInterfaceVodCates() {
		return mInterfaceVodCates;
	}

	public InterfaceDepts getInterfaceDepts() {
		return mInterfaceDepts;
	}

	public InterfaceInfoCates getInterfaceInfoCates() {
		return mInterfaceInfoCates;
	}

	public InterfaceQuestionnaires getInterfaceQuestionnaires() {
		return mInterfaceQuestionnaires;
	}

	public InterfaceEatingPeriodInfos getInterfaceEatingPeriodInfos() {
		return mInterfaceEatingPeriodInfos;
	}

	public InterfaceDishesTypeInfos getInterfaceDishesTypeInfos() {
		return mInterfaceDishesTypeInfos;
	}

	public InterfaceDishesInfos getInterfaceDishesInfos() {
		return mInterfaceDishesInfos;
	}

	// 利用XmlPullParser解析xml里面的内容
	private void analyzeXmlPull(File xmlFile) throws IOException, XmlPullParserException {
		InputStream slideInputStream = new FileInputStream(xmlFile);
		XmlPullParserFactory pullfactory = XmlPullParserFactory.newInstance();
		pullfactory.setNamespaceAware(true);
		XmlPullParser xpp = pullfactory.newPullParser();
		// The explicit UTF-8 argument fixes the encoding used to decode the file.
		xpp.setInput(slideInputStream, "UTF-8");
		int eventType = xpp.getEventType();
		// Each list stays null until its section tag is seen, and a section's child tags are acted
		// on only once that list exists. End tags are not tracked, so a child tag that appears
		// after its section has closed still appends to the same list.
		List<Channel> channelList = null;// 频道
		List<VodCate> vodCateList = null;// 点播目录
		List<Dept> deptList = null;// 科室
		List<InfoCate> infoCateList = null;// 信息目录
		List<Questionnaire> questionnaireList = null;// 问卷调查
		List<EatingPeriod> eatingPeriodList = null;// 就餐时段
		List<DishesType> dishesTypeList = null;// 菜品类型
		List<Dishes> dishesList = null;// 菜品

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				// Each section tag replaces its container with a new one holding a fresh list, so
				// when a section name occurs twice, only the items after the last occurrence are
				// kept. Tag names are compared ignoring case.
				if (xpp.getName().equalsIgnoreCase("Lives")) {
					mInterfaceChannels = new InterfaceChannels();
					channelList = new ArrayList<Channel>();
					mInterfaceChannels.setChannelList(channelList);
				}
				if (xpp.getName().equalsIgnoreCase("Vods")) {
					mInterfaceVodCates = new InterfaceVodCates();
					vodCateList = new ArrayList<VodCate>();
					mInterfaceVodCates.setVodCateList(vodCateList);
				}
				if (xpp.getName().equalsIgnoreCase("Healths")) {
					mInterfaceDepts = new InterfaceDepts();
					deptList = new ArrayList<Dept>();
					mInterfaceDepts.setDeptList(deptList);
				}
				if (xpp.getName().equalsIgnoreCase("InterfaceInfoCates")) {
					mInterfaceInfoCates = new InterfaceInfoCates();
					infoCateList = new ArrayList<InfoCate>();
					mInterfaceInfoCates.setInfoCateList(infoCateList);
				}
				if (xpp.getName().equalsIgnoreCase("InterfaceQuestionnaire")) {
					mInterfaceQuestionnaires = new InterfaceQuestionnaires();
					questionnaireList = new ArrayList<Questionnaire>();
					mInterfaceQuestionnaires.setQuestionnaireList(questionnaireList);
				}
				if (xpp.getName().equalsIgnoreCase("InterfaceEatingPeriodInfos")) {
					mInterfaceEatingPeriodInfos = new InterfaceEatingPeriodInfos();
					eatingPeriodList = new ArrayList<EatingPeriod>();
					mInterfaceEatingPeriodInfos.setEatingPeriodList(
							eatingPeriodList);
				}
				if (xpp.getName().equalsIgnoreCase("InterfaceDishesTypeInfos")) {
					mInterfaceDishesTypeInfos = new InterfaceDishesTypeInfos();
					dishesTypeList = new ArrayList<DishesType>();
					mInterfaceDishesTypeInfos.setDishesTypeList(dishesTypeList);
				}
				if (xpp.getName().equalsIgnoreCase("InterfaceDishesInfos")) {
					mInterfaceDishesInfos = new InterfaceDishesInfos();
					dishesList = new ArrayList<Dishes>();
					mInterfaceDishesInfos.setDishesList(dishesList);
				}
				// A missing name or category attribute gets a fixed placeholder, while a missing
				// videoName leaves the channel URL null.
				if (channelList != null && xpp.getName().equalsIgnoreCase("Live")) {
					Channel channel = new Channel();
					channel.setChannelName(xpp.getAttributeValue(
							null, "name") != null ? xpp.getAttributeValue(
									null, "name") : "CCTV1");
					channel.setChannelUrl(xpp.getAttributeValue(null,
								"videoName"));
					channel.setCateName(xpp.getAttributeValue(
							null, "categoryName") != null ? xpp.getAttributeValue(
									null, "categoryName") : "CCTV");
					channelList.add(channel);
				}
				if (vodCateList != null && xpp.getName().equalsIgnoreCase("VodCategory")) {
					VodCate vodCate = new VodCate();
					vodCate.setVodCateName(xpp.getAttributeValue(
							null, "name") != null ? xpp.getAttributeValue(
									null, "name") : "成龙电影");
					vodCateList.add(vodCate);
				}
				// A film joins the most recently opened VodCategory, and a vod tag before any
				// category is skipped. Example: VodCategory A, vod x, VodCategory B, vod y puts x
				// in A and y in B.
				if (vodCateList != null && xpp.getName().equalsIgnoreCase("vod")) {
					int listSize = vodCateList.size();
					if (listSize > 0) {
						VodCate vodCate = vodCateList.get(listSize - 1);
						Film film = new Film();
						film.setFilmName(xpp.getAttributeValue(null, "name") != null ? xpp
								.getAttributeValue(null, "name") : "花");
						film.setIcon(xpp.getAttributeValue(null, "picName") != null ? xpp
								.getAttributeValue(null, "picName") : "");
						// Only one resource path is stored, and it is an empty string when
						// videoName is absent.
						List<String> resourcePaths = new ArrayList<String>();
						resourcePaths.add(xpp.getAttributeValue(null, "videoName") != null ? xpp
								.getAttributeValue(null, "videoName") : "");
						film.setResourcePaths(resourcePaths);
						film.setVodCateName(xpp.getAttributeValue(null, "type") != null ? xpp
								.getAttributeValue(null, "type") : "类型");
						film.setStar(xpp.getAttributeValue(null, "star") != null ? xpp
								.getAttributeValue(null, "star") : "主演");
						film.setDirector(xpp.getAttributeValue(null, "director") != null ? xpp
								.getAttributeValue(null, "director") : "导演");
						film.setYear(xpp.getAttributeValue(null, "year") != null ? xpp
								.getAttributeValue(null, "year") : "年份");
						film.setIntroduction(xpp.getAttributeValue(
								null, "introduce") != null ? xpp.getAttributeValue(
										null, "introduce") : "影片介绍");
						// Duration defaults to 100 when time is absent. A non-integer time makes
						// parseInt throw, which is logged here, so setDuration is skipped and
						// parsing goes on with the next tag.
						try {
							long duration = 100;
							if (xpp.getAttributeValue(null, "time") != null) {
								duration = Integer.parseInt(xpp.getAttributeValue(null, "time"));
							}
							film.setDuration(duration);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}

						// The film list is created with the first film and set back after each
						// add, so this works whether or not the category already had a list.
						List<Film> filmList = vodCate.getFilmList();
						if (filmList == null) {
							filmList = new ArrayList<Film>();
						}
						filmList.add(film);
						vodCate.setFilmList(filmList);
					}
				}
				if (deptList != null && xpp.getName().equalsIgnoreCase("HealthStyle")) {
					Dept dept = new Dept();
					dept.setDeptName(xpp.getAttributeValue(
							null, "name") != null ? xpp.getAttributeValue(
									null, "name") : "妇科");
					deptList.add(dept);
				}
				// Doctor fields are read even when no department exists yet, but the doctor is
				// then dropped. Otherwise the doctor joins the last HealthStyle department.
				if (deptList != null && xpp.getName().equalsIgnoreCase("Doctor")) {
					DoctorInfo doctorInfo = new DoctorInfo();
					doctorInfo.setDoctorName(xpp.getAttributeValue(null, "doctorName") != null ? xpp
							.getAttributeValue(null, "doctorName") : "医生姓名");
					doctorInfo.setImgUrl(xpp.getAttributeValue(null, "picName") != null ? xpp
							.getAttributeValue(null, "picName") : "");
					doctorInfo.setVideoUrl(xpp.getAttributeValue(null,
							"videoName") != null ? xpp.getAttributeValue(null,
							"videoName") : "");
					doctorInfo.setDoctorType(xpp.getAttributeValue(null, "doctorType") != null ? xpp
							.getAttributeValue(null, "doctorType") : "1");
					doctorInfo.setDoctorTitle(xpp.getAttributeValue(null, "doctorTitle") != null ? xpp
							.getAttributeValue(null, "doctorTitle") : "主任");
					doctorInfo.setIntroduction(xpp.getAttributeValue(null, "introduce") != null ? xpp
							.getAttributeValue(null, "introduce") : "影片介绍");

					int listSize = deptList.size();
					if (listSize > 0) {
						Dept dept = deptList.get(listSize - 1);
						List<DoctorInfo> doctorInfoList = dept.getDoctorInfoList();
						if (doctorInfoList == null) {
							doctorInfoList = new ArrayList<DoctorInfo>();
						}
						doctorInfoList.add(doctorInfo);
						dept.setDoctorInfoList(doctorInfoList);
					}
				}
				if (infoCateList != null && xpp.getName().equalsIgnoreCase("InfoCate")) {
					InfoCate infoCate = new InfoCate();
					infoCate.setName(xpp.getAttributeValue(null, "name") != null ? xpp
							.getAttributeValue(null, "name") : "AAA");
					// Categories and items both get the fixed category value 2, and items carry
					// only a picture path and an empty remark.
					infoCate.setCategory(2);
					infoCateList.add(infoCate);
				}
				if (infoCateList != null && xpp.getName().equalsIgnoreCase("InfoItem")) {
					InfoItem infoItem = new InfoItem();
					infoItem.setResourcePath(xpp.getAttributeValue(
							null, "picName") != null ? xpp.getAttributeValue(null,
									"picName") : "");
					infoItem.setCategory(2);
					infoItem.setRemark("");

					int listSize = infoCateList.size();
					if (listSize > 0) {
						InfoCate infoCate = infoCateList.get(listSize - 1);
						List<InfoItem> infoItems = infoCate.getInfoItemList();
						if (infoItems == null) {
							infoItems = new ArrayList<InfoItem>();
						}
						infoItems.add(infoItem);
						infoCate.setInfoItemList(infoItems);
					}
				}
				if (questionnaireList != null && xpp.getName().equalsIgnoreCase("Questionnaire")) {
					// Each Questionnaire tag builds two Questionnaire objects. The outer one,
					// added to the list, carries the name and id. The inner one, wrapped in an
					// InterfaceQuestionnaire, also carries the start and end words and is the
					// object that later receives questions.
					Questionnaire questionnaire = new Questionnaire();
					questionnaire.setName(xpp.getAttributeValue(null, "name") != null ? xpp
							.getAttributeValue(null, "name") : "AAA");
					questionnaire.setId("1");

					InterfaceQuestionnaire interfaceQuestionnaire = new InterfaceQuestionnaire();
					Questionnaire mQuestionnaire = new Questionnaire();
					mQuestionnaire.setId("1");
					mQuestionnaire.setName(xpp.getAttributeValue(null, "name") != null ? xpp
							.getAttributeValue(null, "name") : "AAA");
					mQuestionnaire.setStartWord(xpp.getAttributeValue(null,"startWord") != null ? xpp
							.getAttributeValue(null, "startWord") : "开始语");
					mQuestionnaire.setEndWord(xpp.getAttributeValue(null, "endWord") != null ? xpp
							.getAttributeValue(null, "endWord") : "介绍语");
					interfaceQuestionnaire.setQuestionnaire(mQuestionnaire);

					questionnaire.setInterfaceQuestionnaire(interfaceQuestionnaire);
					questionnaireList.add(questionnaire);
				}
				if (questionnaireList != null && xpp.getName().equalsIgnoreCase("Question")) {
					Question question = new Question();
					// Every question, option, eating period, dish type and dish gets the fixed id
					// 1, so ids do not tell entries apart.
					question.setId("1");;
					question.setQuestion(xpp.getAttributeValue(null, "question") != null ? xpp
							.getAttributeValue(null, "question") : "");
					// optionType defaults to 1 and haveTo to 0. Unlike the film duration, these
					// parses are not caught, so a non-integer value ends the whole parse. The
					// constructor then logs it, and sections not yet reached stay null or partly
					// filled.
					question.setOptionType(xpp.getAttributeValue(null, "optionType") != null ? Integer
							.parseInt(xpp.getAttributeValue(null, "optionType")) : 1);
					question.setHaveTo(xpp.getAttributeValue(null, "haveTo") != null ? Integer
							.parseInt(xpp.getAttributeValue(null, "haveTo")) : 0);

					int listSize = questionnaireList.size();
					if (listSize > 0) {
						// Questions go to the inner questionnaire of the last Questionnaire tag,
						// reached through getInterfaceQuestionnaire().getQuestionnaire().
						Questionnaire questionnaire = questionnaireList.get(listSize - 1)
								.getInterfaceQuestionnaire().getQuestionnaire();
						List<Question> questionList = questionnaire.getQuestionList();
						if (questionList == null) {
							questionList = new ArrayList<Question>();
						}
						questionList.add(question);
						questionnaire.setQuestionList(questionList);
					}
				}
				if (questionnaireList != null && xpp.getName().equalsIgnoreCase("QuestionOption")) {
					QuestionOption questionOption = new QuestionOption();
					questionOption.setId("1");;
					questionOption.setOption(xpp.getAttributeValue(null, "option") != null ? xpp
							.getAttributeValue(null, "option") : "");

					int listSize = questionnaireList.size();
					if (listSize > 0) {
						// An option attaches to the last question of the last questionnaire's
						// inner object. With no questionnaire yet, or an empty question list, the
						// option is dropped.
						List<Question> questionList = questionnaireList.get(listSize - 1)
								.getInterfaceQuestionnaire().getQuestionnaire().getQuestionList();
						int qSize = questionList.size();
						if (qSize > 0) {
							Question question = questionList.get(qSize - 1);
							List<QuestionOption> questionOptionList = question.getQuestionOptionList();
							if (questionOptionList == null) {
								questionOptionList = new ArrayList<QuestionOption>();
							}
							questionOptionList.add(questionOption);
							question.setQuestionOptionList(questionOptionList);
						}
					}
				}
				// Eating periods, dish types and dishes are flat lists with empty-string defaults,
				// and nothing here links them to each other.
				if (eatingPeriodList != null && xpp.getName().equalsIgnoreCase("EatingPeriod")) {
					EatingPeriod eatingPeriod = new EatingPeriod();
					eatingPeriod.setId("1");
					eatingPeriod.setName(xpp.getAttributeValue(null, "name") != null ? xpp
							.getAttributeValue(null, "name") : "");
					eatingPeriod.setPeriod(xpp.getAttributeValue(null, "period") != null ? xpp
							.getAttributeValue(null, "period") : "");
					eatingPeriodList.add(eatingPeriod);
				}
				if (dishesTypeList != null && xpp.getName().equalsIgnoreCase("DishesType")) {
					DishesType dishesType = new DishesType();
					dishesType.setId("1");
					dishesType.setDishesTypeName(xpp.getAttributeValue(null,
							"dishesTypeName") != null ? xpp.getAttributeValue(
									null, "dishesTypeName") : "");
					dishesTypeList.add(dishesType);
				}
				if (dishesList != null && xpp.getName().equalsIgnoreCase("Dishes")) {
					Dishes dishes = new Dishes();
					dishes.setId("1");
					dishes.setDishesName(xpp.getAttributeValue(null,
							"dishesName") != null ? xpp.getAttributeValue(
									null, "dishesName") : "");
					dishes.setDishesInformation(xpp.getAttributeValue(null,
							"dishesInformation") != null ? xpp.getAttributeValue(
									null, "dishesInformation") : "");
					// The price is kept as the raw attribute text and is not parsed.
					dishes.setDishesPrice(xpp.getAttributeValue(null,
							"dishesPrice") != null ? xpp.getAttributeValue(
									null, "dishesPrice") : "");
					dishes.setImgPath(xpp.getAttributeValue(null,
							"imgPath") != null ? xpp.getAttributeValue(
									null, "imgPath") : "");
					dishesList.add(dishes);
				}
			}
			// The loop ends at END_DOCUMENT. An XmlPullParserException from malformed XML leaves
			// the method and is handled by the constructor.
			eventType = xpp.next();
		}

		slideInputStream.close();
	}

	/**
	 * 判断是否单机版
	 */
	public static boolean isSingleTv() {
		// The configuration is read only on the first call and cached as 1 or 0, so later changes
		// to the single-version setting are not seen.
		if (sIsSingleTv == -1) {
			ConfigurationManager config = (ConfigurationManager) ManagerProvider
					.getManager(ManagerProvider.CONFIGMANAGER);
			sIsSingleTv = config.getSingleVersion() ? 1 : 0;
		}
		return sIsSingleTv == 1;
	}

	public static boolean isSingleTvAndActive(){
		// Standalone mode counts as active only when external storage reports MEDIA_MOUNTED.
		return isSingleTv() && Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}

/*
 * Shows a questionnaire with one question per ViewPager page, stores the user's choices on each
 * Question and submits the chosen option ids. init builds the detail-request callback and the
 * auto-advance handler. getWebDataPageUrlSuccess then fills the pages either from the netType JSON
 * or from a GET request; when that request errors, a cached copy is used instead. Each page builds
 * radio buttons or check boxes from the question's options and restores earlier answers. The
 * change listeners store option indexes as strings in Question.ans and rebuild optionIdList from
 * every question. Submitting sends those ids and logs the questionnaire id, so a later press shows
 * a repeat-submit notice instead.
 */
package cn.renleno.www.player.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.ResultModel;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceAnswer;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaire;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Question;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.QuestionOption;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Questionnaire;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseFragment;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.helper.ResourceUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.QuestionnaireSubmitLogDb;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.global.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own listener for radio groups, check boxes and the submit button; the two
 * onCheckedChanged overloads are told apart by parameter type.
 */
public class DialogQuestionnaireFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * File name appended to workDirectory(); the last parsed questionnaire detail is serialized
	 * here and read back when the detail request errors.
	 */
	private static final String INTERFACEQUESTIONNAIRE = "/interfaceQuestionnaire.txt";
	/**
	 * Replaced by each successful parse; submit reads its id and the check-box listener reads its
	 * end word.
	 */
	private Questionnaire questionnaire;
	/**
	 * Same list the adapter shows; page positions and view tags index into it, and answers are
	 * stored on its Question objects.
	 */
	private List<Question> questionList;
	private TextView tvtip;

	private UniversalViewPagerAdapter<Question> universalViewPagerAdapter;
	private TextView tv_question_title;

	private ViewPager mViewPager;

	/**
	 * Created on the first selection, so while it is null the submit button treats the
	 * questionnaire as not started.
	 */
	private InterfaceAnswer interfaceAnswer;//提交数据的实体内容
	/**
	 * Holds the option ids of every current answer; it is cleared and rebuilt across all questions
	 * on each selection change, and submit refuses it when empty.
	 */
	private List<String> optionIdList;
	private TextView start_text;
	private Button start_button;
	//数据请求接口回调
	private SimpleCallBack<String> callback;
	/**
	 * Last questionnaire request URL; onError checks it for GetQuestionnaireDetail to decide
	 * whether to load the cached file.
	 */
	private String url;
	private LinearLayout ll_questionnaire;
	/**
	 * Page index last reported by onPageScrolled; onPageSelected checks the question at this index
	 * and sends the pager back to it.
	 */
	private int outPosition = 0;//viewPagerOutPosition
	/**
	 * Message what used by the radio-group listener; pending ones are removed before a new one is
	 * queued, so only the latest advance runs.
	 */
	private static final int MVIEWPAGERCURRENT = 1001;//viewPager自动轮播
	private Handler handler;//轮播handler
	/**
	 * Answer list of the question changed last, shared as a scratch reference by both change
	 * listeners.
	 */
	private List<String> ansStrings = null;
	LinearLayout start_ll;

	@SuppressLint("ValidFragment")
	public DialogQuestionnaireFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init runs before initView and before the adapter is created, so the netType branch of
		// getWebDataPageUrlSuccess finds universalViewPagerAdapter null and falls through to the
		// network request.
		RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.tv_questionnaire, container, false);
		//init data
		init();
		//init View
		main = initView(main);
		initViewPagerAdapter();
        initOnPageSelected();
		return main;

	}
    //页面切换监听，必答题未答时停留在当前页
	private void initOnPageSelected() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
				// ViewPager reports the index of the first visible page here, so while swiping
				// forward from page 2 this stays 2 until page 3 fully takes over.
				outPosition = i;//position
				if (outPosition < 0)
					outPosition = 0;
				if (outPosition > questionnaire.getQuestionList().size())
					outPosition = questionnaire.getQuestionList().size() - 1;
			}

			@Override
			public void onPageSelected(int i) {
				// Does nothing before a questionnaire with questions is loaded; if the question at
				// outPosition is required (haveTo 1) and has no answer, a toast is shown and the
				// pager returns to it.
				if (questionnaire != null && questionnaire.getQuestionList() != null && questionnaire.getQuestionList().size() != 0) {
					Question question = questionnaire.getQuestionList().get(outPosition);
					if ((question.getAns() == null || question.getAns().size() == 0)
							&& question.getHaveTo() == 1) {
                       //required questions
						Utils.showToast(getActivity(),getActivity().getResources().getString(R.string.stringrequiredquestions));
						mViewPager.setCurrentItem(outPosition, true);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}
    //ViewPager的adapter
	private void initViewPagerAdapter() {
		// Each page uses the query layout; the starting data is null and setDatas is called once a
		// questionnaire is parsed.
		universalViewPagerAdapter = new UniversalViewPagerAdapter<Question>(R.layout.query, getActivity(), null) {

			@Override
			public ViewHolder setContent(ViewHolder viewHolder, final Question data, ViewGroup container, int position) {
				TextView tView = (TextView) viewHolder.getItemView().findViewById(R.id.tv);
				LinearLayout checkBox_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.checkBox_ll);
				RadioGroup radioGroup = (RadioGroup) viewHolder.getItemView().findViewById(R.id.radioGroup1);
				radioGroup.setOnCheckedChangeListener(DialogQuestionnaireFragment.this);
				radioGroup.clearCheck();
				//Question
				if (questionList != null) {
					if (data.getHaveTo() == 1) {
						// For required questions the text starts with " * ", and the span over
						// characters 0 to 3 colors that prefix red; page 0 of 4 reads " * 问题(1/4):
						// " followed by the question.
						String s_question =
								" * 问题(" + (position + 1) + "/" + questionList.size() + "):  " + (data.getQuestion() != null ? data.getQuestion() : "");
						SpannableStringBuilder style = new SpannableStringBuilder(s_question);
						style.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tView.setText(style);
					} else {
						tView.setText("问题(" + (position + 1) + "/" + questionList.size() + "):  " + data.getQuestion());
					}

					List<QuestionOption> questionOptionList = data.getQuestionOptionList();
					if (questionOptionList != null && questionOptionList.size() != 0) {
						// optionType 1 is rendered as single choice with radio buttons; every
						// other value gets check boxes.
						if (data.getOptionType() == 1) {
							if (radioGroup.getVisibility() != View.VISIBLE)
								radioGroup.setVisibility(View.VISIBLE);
							for (int i = 0; i < questionOptionList.size(); i++) {
								RadioButton radioButton = new RadioButton(getActivity());
								RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT
								);
								radioButton.setPadding(ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding));
								radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ResourceUtil.getDimen(R.dimen.question_item_text_size)));
								radioButton.setTypeface(Typeface.DEFAULT_BOLD);//字体加强
								radioButton.setButtonDrawable(null); //去除原先的选择框
								radioButton.setBackground(getResources().getDrawable(R.drawable.radio_button_question_bgk));//设置自身的背景
								//设置字体颜色
								radioButton.setTextColor(getResources().getColorStateList(R.color.white));
								// Margins are raw pixel values, while padding and text size come
								// from dimension resources.
								layoutParams.setMargins(40, 30, 0, 0);
								radioButton.setLayoutParams(layoutParams);
								radioGroup.addView(radioButton, layoutParams);
								radioButton.setText(
										(!TextUtils.isEmpty(questionOptionList.get(i).getOption()))?" "+questionOptionList.get(i).getOption(): "");
								//回显选中的问题，这里加空判断
								List<String> ans = data.getAns();
								if(ans != null) {
									for (String an : ans) {
										int bco = i;
										if (!TextUtils.isEmpty(an) && an.equals(bco + "")) {
											radioButton.setChecked(true);
											radioButton.requestFocus();
										}
									}
								}
								radioButton.setVisibility(View.VISIBLE);

							}
							//save viewPagerPosition
							radioGroup.setTag(position);
						} else {
							checkBox_ll.setVisibility(View.VISIBLE);
							//checkBox Answer
							for (int i = 0; i < questionOptionList.size(); i++) {
								CheckBox checkBox= new CheckBox(getActivity());
								// The box is added first because addView gives it the parent's
								// default LinearLayout params; the cast below relies on that.
								checkBox_ll.addView(checkBox);
								checkBox.setOnCheckedChangeListener(DialogQuestionnaireFragment.this);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
								checkBox.setTypeface(Typeface.DEFAULT_BOLD);
								//设置字体大小
								checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,(ResourceUtil.getDimen(R.dimen.question_item_text_size)));
								//设置字体颜色
								checkBox.setTextColor(getResources().getColorStateList(R.color.white));
								checkBox.setButtonDrawable(null); //去除原先的checkBox
								checkBox.setBackground(getResources().getDrawable(R.drawable.check_box_question_bgk));//设置自身的背景
								checkBox.setPadding(ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding),
										ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding));
								layoutParams.setMargins(40, 30, 0, 0);
								layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
								layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								checkBox.setLayoutParams(layoutParams);
								QuestionOption  questionOption = questionOptionList.get(i);
								checkBox.setText(!TextUtils.isEmpty(questionOption.getOption()) ? " "+questionOption.getOption() : "");
								//回显选中的问题，这里加空判断
								List<String> ans = data.getAns();
								if(ans != null) {
									// Stops at the first match: with answers ["0","2"], option 0
									// matches "0" and breaks, whereas continuing would let "2"
									// reach the else branch and uncheck it.
									for (String an : ans) {
										int bco = i;
										if (!TextUtils.isEmpty(an) && an.equals(bco + "")) {
											checkBox.setChecked(true);
											checkBox.requestFocus();
											break;
										}else{
                                          checkBox.setChecked(false);
										}
									}
								}
								checkBox.setVisibility(View.VISIBLE);
								// Read back in onCheckedChanged(CompoundButton, boolean):
								// tag_first is the question's page index and tag_second the option
								// index.
								checkBox.setTag(R.id.tag_first, position);
								checkBox.setTag(R.id.tag_second, i);
							}
						}
					}
				}
				return viewHolder;
			}
		};
		mViewPager.setAdapter(universalViewPagerAdapter);
	}

	/**
	 * Looks up the views used by the other methods and wires the submit button to onClick.
	 */
	private RelativeLayout initView(RelativeLayout main) {
		//查找布局中的控件
		start_ll = (LinearLayout) main.findViewById(R.id.start_ll);
		ll_questionnaire = (LinearLayout) main.findViewById(R.id.ll_questionnaire);
		start_text = (TextView) main.findViewById(R.id.start_text);
		start_button = (Button) main.findViewById(R.id.start_button);
		tv_question_title = (TextView) main.findViewById(R.id.tv_question_title);
		Button btnSubmit = (Button) main.findViewById(R.id.btn_submit);//commit
		btnSubmit.setOnClickListener(this);
		tvtip = (TextView) main.findViewById(R.id.tv_tip);
		mViewPager = (ViewPager) main.findViewById(R.id.id_viewPager);
		//屏幕宽度
		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		return main;
	}
	/**
	 * Creates the detail-request callback and the auto-advance handler, then starts loading with
	 * the URL from getWebDataPageUrl() and the data provider's device id.
	 */
	private void init() {
		callback = new SimpleCallBack<String>() {

			@Override
			public void onFailure(Request request, Exception e) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
				PlayerLogWriter.getLogWriter().log(e);
			}

			@Override
			public void onSuccess(Request request, Response response, String s, String md5) {
				// Only responses whose URL contains GetQuestionnaireDetail are parsed; a parse
				// failure is logged and sets questionnaire to null, leaving the pages unchanged.
				if (!TextUtils.isEmpty(s)) {
					String url = request.url().toString();
					// Stored because onError gets no request. The detail request also stores its URL
					// when it is sent, so a first request that fails still reads the cache.
					DialogQuestionnaireFragment.this.url = url;
					if (url.contains("GetQuestionnaireDetail")) {
						InterfaceQuestionnaire interfaceQuestionnaire = null;
						try {
							interfaceQuestionnaire = GSONHelper.getInstance().fromJson(s, InterfaceQuestionnaire.class);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
						questionnaire = interfaceQuestionnaire != null ? interfaceQuestionnaire.getQuestionnaire() : null;
						if (universalViewPagerAdapter != null && questionnaire != null) {
							// A successful parse is cached to disk so onError can rebuild the
							// pages from it later.
							SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
							if (!TextUtils.isEmpty(questionnaire.getName()))
								tv_question_title.setText(questionnaire.getName());
							if (!TextUtils.isEmpty(questionnaire.getStartWord())) {
							}
							questionList = questionnaire.getQuestionList();
							if (questionList != null && questionnaire.getQuestionList().size() != 0)
								universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
						}
					}
				}
			}

			@Override
			public void onError(Response response, int code, Exception e) {
				if (!TextUtils.isEmpty(url) && url.contains("GetQuestionnaireDetail")) {
					InterfaceQuestionnaire interfaceQuestionnaire = null;
					try {
						interfaceQuestionnaire = (InterfaceQuestionnaire) SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRE, new TypeToken<InterfaceQuestionnaire>() {
						}.getType());
					} catch (Exception e1) {
						PlayerLogWriter.getLogWriter().log(e1);
					}
					questionnaire = interfaceQuestionnaire != null ? interfaceQuestionnaire.getQuestionnaire() : null;
					if (universalViewPagerAdapter != null && questionnaire != null) {
						SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
						if (!TextUtils.isEmpty(questionnaire.getName()))
							tv_question_title.setText(questionnaire.getName());
						questionList = questionnaire.getQuestionList();
						if (questionList != null && questionnaire.getQuestionList().size() != 0)
							universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
					}
				}
				Toast.makeText(getActivity(), "获取数据出错,请重试", Toast.LENGTH_SHORT).show();
			}
		};
		// Receives the page index queued by the radio-group listener and moves there only while it
		// is inside questionList, so with 4 questions answering page 3 queues 4 and the pager
		// stays put.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int viewPagerCurrentPosition = (int) msg.obj;
				if (mViewPager != null && viewPagerCurrentPosition < questionList.size())
					mViewPager.setCurrentItem(viewPagerCurrentPosition, true);
				return false;
			}
		});
		//请求WebData地址
		getWebDataPageUrlSuccess(getWebDataPageUrl(), DataProviderUtil.getInstance().getDataProvider().getDeviceId());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Returns without action until questions exist and the view carries both the page and
		// option tags.
		if (questionList != null && buttonView.getTag(R.id.tag_first) != null && buttonView.getTag(R.id.tag_second) != null) {
			int position = (int) buttonView.getTag(R.id.tag_first);
			int i = (int) buttonView.getTag(R.id.tag_second);
			//问题选择
			if (isChecked) {
				// The first checked option creates interfaceAnswer and optionIdList.
				if (interfaceAnswer == null) {
					interfaceAnswer = new InterfaceAnswer();
					optionIdList = new ArrayList<String>();
				}
				optionIdList.clear();
				ansStrings = questionList.get(position).getAns();
				if(ansStrings == null) ansStrings = new ArrayList<>();
				// Checking option 2 of a question whose answers are ["0"] gives ["0","2"].
				ansStrings.add("" + i);
				questionList.get(position).setAns(ansStrings);
			}else {//cancel question selected
				optionIdList.clear();
				Question question = questionList.get(position);
				List<String> ans = question.getAns();
				// Removes by string value, not by position, so unchecking option 2 turns ["0","2"]
				// into ["0"].
				if (ans != null && ans.size() != 0)
					ans.remove("" + i);
				else {
					questionList.get(position).setAns(null);
				}
			}

			// Maps each stored index to its option's id and counts the questions that have a
			// non-empty answer list.
			int answeredCount = 0;
			for (Question q : questionList) {
				List<String> ans = q.getAns();
				if (ans != null && ans.size() != 0) {
					for (String an : ans) {
						if (!TextUtils.isEmpty(an)) {
							optionIdList.add(q.getQuestionOptionList().get(Integer.parseInt(an)).getId());
						}
					}
					answeredCount++;
				}
			}
			// When all questions are answered, the end word is shown if set, else a fixed
			// thank-you text; with 3 of 5 answered the tip reads "您已完成  3  题,未完成  2  题".
			if (answeredCount == questionList.size()) {
				if (questionnaire != null && !TextUtils.isEmpty(questionnaire.getEndWord())) {
					tvtip.setText(questionnaire.getEndWord());
				}else{
					tvtip.setText("您已完成全部问卷调查,谢谢合作");
				}
			} else {
				tvtip.setText("您已完成  "+answeredCount+"  题,未完成  "+(questionList.size()-answeredCount)+"  题");
			}
		}

	}

	/**
	 * Finds the index of the checked button among the group's children, replaces the question's
	 * answers with that single index, rebuilds optionIdList and the progress tip, then queues a
	 * move to the next page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (questionList != null && group.getTag() != null) {
			int position = (int) group.getTag();
			int i = 0;
			//遍历选中项
			while (i < group.getChildCount()) {
				RadioButton radioButton = (RadioButton) group.getChildAt(i);
				if (checkedId == radioButton.getId()) {
					if (interfaceAnswer == null) {
						//处理提交数据
						interfaceAnswer = new InterfaceAnswer();
						optionIdList = new ArrayList<String>();
					}
					optionIdList.clear();
					// A fresh list means a single-choice answer holds exactly one index.
					ansStrings = new ArrayList<>();
					ansStrings.add(i + "");
					questionList.get(position).setAns(ansStrings);
					//遍历查询答了几道题
					int answeredCount = 0;
					for (Question q : questionList) {
						List<String> ans = q.getAns();
						if (ans != null && ans.size() != 0) {
							for (String an : ans) {
								if (!TextUtils.isEmpty(an)) {
									optionIdList.add(q.getQuestionOptionList().get(Integer.parseInt(an)).getId());
								}
							}
							answeredCount++;
						}
					}
					// The fixed completion text is used here; only the check-box listener shows
					// the end word.
					if (answeredCount == questionList.size()) {
							tvtip.setText("您已完成全部问卷调查,谢谢合作");
					} else {
						tvtip.setText("您已完成  "+answeredCount+"  题,未完成  "+(questionList.size()-answeredCount)+"  题");
					}
					break;
				}
				i++;
			}
			//Auto MViewPage
			int viewPagerCurrentPosition = ((int) group.getTag()) + 1;
			if (handler != null) {
				handler.removeMessages(MVIEWPAGERCURRENT);
				Message message = Message.obtain();
				message.what = MVIEWPAGERCURRENT;
				message.obj = viewPagerCurrentPosition;
				handler.sendMessageDelayed(message, 500);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Submitting is refused if the questionnaire id is already logged; otherwise at least
			// one selected option id is required.
			case R.id.btn_submit:
				//判断题目是否做过
				if (interfaceAnswer != null && !TextUtils.isEmpty(questionnaire.getId()) && QuestionnaireSubmitLogDb.getInstance(getActivity()).isExist(questionnaire.getId())){
					Toast.makeText(getActivity(), "您刚刚完成该问卷,请不要重复提交，谢谢合作", Toast.LENGTH_SHORT).show();
				}else if (interfaceAnswer != null && optionIdList != null && optionIdList.size() != 0) {
					//数据处理
					if (!TextUtils.isEmpty(netType)) {//数据解析
						Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
						getActivity().finish();
						return;
					}
					if (!TextUtils.isEmpty(webDataPageUrl)) {//webdata
						// The answer JSON goes straight into the query string of a GET to
						// webDataPageUrl, along with the device id.
						interfaceAnswer.setOptionId(optionIdList);
						interfaceAnswer.setQuestionnaireId(questionnaire.getId());
						String uploadValue = GSONHelper.getInstance().toJson(interfaceAnswer);
						String deviceId = SystemService.getDeviceId(getActivity());
						String url = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=SubmitQuestionnaireAnswer&InterfaceAnswer=" + uploadValue + "&DeviceId=" + deviceId;
						SweetAlertUtil.getInstance().showProgressDialog(getActivity(), "正在提交,请稍后...");
						OkHttpHelper.getInstance().get(url, new SimpleCallBack<ResultModel>() {

							@Override
							public void onFailure(Request request, Exception e) {
								SweetAlertUtil.getInstance().dismissDialog();
								Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(Request request, Response response, ResultModel resultModel, String md5) {
								try {
									SweetAlertUtil.getInstance().dismissDialog();
									// Only a result with the flag set logs the id in
									// QuestionnaireSubmitLogDb, which the repeat check above
									// reads, and closes the activity; any other result shows the
									// server's text.
									if (resultModel != null && resultModel.isFlag()) {
										Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
										//存入数据库
										QuestionnaireSubmitLogDb.getInstance(getActivity()).insert(questionnaire.getId());
										getActivity().finish();
									} else if (resultModel != null) {
										Toast.makeText(getActivity(), resultModel.getText(), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {

								}
							}

							@Override
							public void onError(Response response, int code, Exception e) {
								SweetAlertUtil.getInstance().dismissDialog();
								Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (optionIdList == null || optionIdList.size() == 0)
						Toast.makeText(getActivity(), "请先做题,然后再提交", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Folder under the configured work directory that holds the cached questionnaire file.
	 */
	private String workDirectory() {
		return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tv/questionnaire/fragment";
	}
	//数据解析
	public void getWebDataPageUrlSuccess(String webDataPageUrl, String deviceId) {
		// If netType holds questionnaire JSON and the adapter exists, the pages come from it and
		// the method returns; a parse error clears netType, so later steps, including submit, take
		// the network path.
		try {
			if (!TextUtils.isEmpty(netType)) {
				try {
					InterfaceQuestionnaire interfaceQuestionnaire = GSONHelper.getInstance().fromJson(netType, InterfaceQuestionnaire.class);
					questionnaire = interfaceQuestionnaire.getQuestionnaire();
					if (universalViewPagerAdapter != null && questionnaire != null) {
						if (!TextUtils.isEmpty(questionnaire.getName()))
							tv_question_title.setText(questionnaire.getName());
						// The start-word panel is shown once, with a button that hides it.
						if (!TextUtils.isEmpty(questionnaire.getStartWord()) && start_ll.getVisibility() != View.VISIBLE) {
							start_ll.setVisibility(View.VISIBLE);
							start_text.setText(questionnaire.getStartWord());
							start_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									start_ll.setVisibility(View.GONE);
								}
							});
						}
						questionList = questionnaire.getQuestionList();
						if (questionList != null && questionnaire.getQuestionList().size() != 0)
							universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
						return;
					}
				} catch (Exception e) {
					netType = null;
				}
			}
		} catch (Exception e) {
			netType = null;
		}
		//网络解析
		if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(idValue))
			return;
		//url
		webDataPageUrl += "?responderId=WardMediaQuestionnaire&action=GetQuestionnaireDetail&QuestionnaireId=" + idValue + "&DeviceId=" + deviceId;
		// Reached only when the base URL, device id and idValue are all non-empty; an idValue of 7
		// adds "&QuestionnaireId=7&DeviceId=" plus the device id.
		url = webDataPageUrl;
		OkHttpHelper.getInstance().get(webDataPageUrl, callback);
	}
}

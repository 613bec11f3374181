/*
 * Shows a questionnaire one question per page in a ViewPager, records the chosen options and
 * submits them to the server as a GET request. The questionnaire comes from JSON passed in through
 * setNetType, or else it is fetched by id from the server and cached to a file, which is read back
 * when a later response errors. The page listeners, the radio and checkbox listeners and the
 * submit handler all share questionList, optionIdList and interfaceAnswer. Each answer change
 * rebuilds optionIdList from every question's stored option indices, and submit sends that list.
 * setIdValue and setNetType must be called before onCreateView, because loading starts from inside
 * it.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.QuestionnaireSubmitLogTable;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.ToastUtil;
import cn.renleno.www.player.widget.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The fragment is its own listener for radio groups, checkboxes and the submit button, so the
 * shared answer state is reached through its fields.
 */
public class DialogQuestionnaireFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * File name appended to workDirectory() for the cached questionnaire JSON.
     */
    private static final String INTERFACEQUESTIONNAIRE = "/interfaceQuestionnaire.txt";

    private ViewPager mViewPager;
    private LinearLayout ll_questionnaire;
    private Button start_button;
    private TextView tv_question_title, start_text;
    /**
     * Questions of the loaded questionnaire. Each question's getAns() holds the chosen option
     * indices as strings, for example ["0","2"].
     */
    private List<Question> questionList;
    private Questionnaire questionnaire;
    /**
     * Created on the first answer and given the questionnaire id. In onClick, a non-null value
     * also means at least one option was chosen at some point.
     */
    private InterfaceAnswer interfaceAnswer;
    private UniversalViewPagerAdapter<Question> universalViewPagerAdapter;
    private SimpleCallBack<String> callback;
    private TextView tvtip;
    /**
     * Option ids of every chosen option across all questions. It is cleared and refilled on each
     * answer change and becomes the submitted payload.
     */
    private List<String> optionIdList;
    /**
     * Moves the pager to a later page after a delay. It is created in init, so it exists only
     * after onCreateView.
     */
    private Handler handler;
    /**
     * Last questionnaire request URL. onError checks it to tell whether the failed call was a
     * detail load.
     */
    private String url;

    /**
     * Id of the questionnaire to fetch. Without it, getWebDataPageUrlSuccess sends no request.
     */
    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    protected String idValue;
    /**
     * When not empty, it is parsed as questionnaire JSON instead of loading from the server.
     * Submit then finishes the activity without sending anything.
     */
    protected String netType;
    /**
     * Last position reported by onPageScrolled. onPageSelected reads it as the page being left.
     */
    private int outPosition = 0;
    /**
     * Answer list most recently edited by a radio or checkbox handler.
     */
    private List<String> ansStrings = null;

    /**
     * Must be set before onCreateView so the local JSON path is taken instead of a network load.
     */
    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * Base server URL read in the constructor. It is used only to build the submit request.
     */
    private String webDataPageUrl;

    /**
     * Reads the web URL from the server manager when the fragment is created, so a later change to
     * that URL does not affect submission.
     */
    public DialogQuestionnaireFragment() {
        super();
        ServerManager mServerManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        webDataPageUrl = mServerManager.getWebUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: initView finds the pager and text views, and initViewPagerAdapter
        // needs the pager. The listener is added after the data load has started.
        RelativeLayout main = (RelativeLayout) inflator.inflate(R.layout.tv_questionnaire, container, false);
        // init runs after initView and initViewPagerAdapter, so the view fields and the adapter
        // already exist while init executes.
        main = initView(main);
        initViewPagerAdapter();
        init();
        initOnPageSelected();
        return main;
    }

    /**
     * Stops the user from leaving a required question unanswered by snapping the pager back to it.
     */
    private void initOnPageSelected() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // When paging forward, position stays at the left page until the scroll ends, so
                // outPosition holds the page being left when onPageSelected fires.
                outPosition = position;
                if (outPosition < 0) {
                    outPosition = 0;
                }

                if (outPosition > questionnaire.getQuestionList().size()) {
                    outPosition = questionnaire.getQuestionList().size() - 1;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (questionnaire == null || questionnaire.getQuestionList() == null || questionnaire.getQuestionList().size() == 0) {
                    return;
                }
                // A required question must be answered before leaving its page
                Question question = questionnaire.getQuestionList().get(outPosition);
                // A null answer list and an empty one both count as unanswered, for example after
                // every checkbox has been unchecked.
                if ((question.getAns() == null || question.getAns().size() == 0) && question.getHaveTo() == 1) {
                    ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.stringrequiredquestions));
                    // Swiping from required question 2 with no answer fires onPageSelected, and
                    // the pager is sent back to page 2.
                    mViewPager.setCurrentItem(outPosition, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds each page's views from its Question. Option buttons are created in code on every
     * bind, and saved answers are restored onto them.
     */
    private void initViewPagerAdapter() {

        universalViewPagerAdapter = new UniversalViewPagerAdapter<Question>(R.layout.query, getActivity(), null) {
            @Override
            public ViewHolder setContent(ViewHolder viewHolder, Question data, ViewGroup container, final int position) {
                TextView tView = viewHolder.getItemView().findViewById(R.id.tv);
                LinearLayout checkBox_ll = viewHolder.getItemView().findViewById(R.id.checkBox_ll);
                RadioGroup radioGroup = viewHolder.getItemView().findViewById(R.id.radioGroup1);
                // The listener is attached before clearCheck, so clearing also calls
                // onCheckedChanged. The tag check there decides whether that call touches the
                // answers.
                radioGroup.setOnCheckedChangeListener(DialogQuestionnaireFragment.this);
                radioGroup.clearCheck();
                if (questionList != null) {
                    if (data.getHaveTo() == 1) {
                        // The header reads position+1 over the question count. For example, the
                        // third of five questions shows 3/5.
                        String s_question = " * 问题(" + (position + 1) + "/" + questionList.size() + "):  " + (data.getQuestion() != null ? data.getQuestion() : "");
                        SpannableStringBuilder style = new SpannableStringBuilder(s_question);
                        // Colors the first three characters, the leading " * ", red to mark a
                        // required question.
                        style.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tView.setText(style);
                    } else {
                        tView.setText("问题(" + (position + 1) + "/" + questionList.size() + "):  " + data.getQuestion());
                    }
                    List<QuestionOption> questionOptionList = data.getQuestionOptionList();
                    if (null != questionOptionList && questionOptionList.size() != 0) {


                        // Option type 1 builds single-choice radio buttons in radioGroup1. Any
                        // other type builds checkboxes in checkBox_ll.
                        if (data.getOptionType() == 1) {
                            if (radioGroup.getVisibility() != View.VISIBLE) {
                                radioGroup.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < questionOptionList.size(); i++) {

                                RadioButton radioButton = new RadioButton(getActivity());
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                radioButton.setPadding(ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding));
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.question_item_text_size));
                                radioButton.setTypeface(Typeface.DEFAULT_BOLD);
                                radioButton.setButtonDrawable(null);
                                radioButton.setBackground(getResources().getDrawable(R.drawable.radio_button_question_bgk));
                                radioButton.setTextColor(getResources().getColorStateList(R.color.white));
                                layoutParams.setMargins(40, 30, 0, 0);
                                radioButton.setLayoutParams(layoutParams);
                                // RadioGroup gives an id to a child added without one. The radio
                                // listener compares these ids to find the option index.
                                radioGroup.addView(radioButton, layoutParams);
                                radioButton.setText(!TextUtils.isEmpty(questionOptionList.get(i).getOption()) ? " " + questionOptionList.get(i).getOption() : "");

                                // Restores a saved single answer. An answer of "1" checks the
                                // second button as it is built.
                                List<String> ans = data.getAns();
                                if (ans != null) {
                                    for (String an : ans) {
                                        if (!TextUtils.isEmpty(an)) {
                                            if (an.equals(i + "")) {
                                                radioButton.setChecked(true);
                                                radioButton.requestFocus();
                                            }
                                        }
                                    }

                                }

                                radioButton.setVisibility(View.VISIBLE);
                            }
                            // The tag is set only after the buttons are checked. If the group has
                            // no tag yet, checks made while restoring are ignored by the listener.
                            radioGroup.setTag(position);
                        } else {
                            checkBox_ll.setVisibility(View.VISIBLE);
                            for (int i = 0; i < questionOptionList.size(); i++) {
                                CheckBox checkBox = new CheckBox(getActivity());

                                // The checkbox is added first so that LinearLayout gives it
                                // default LayoutParams. The cast and setMargins below need those
                                // params to exist.
                                checkBox_ll.addView(checkBox);
                                checkBox.setOnCheckedChangeListener(DialogQuestionnaireFragment.this);

                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();

                                checkBox.setTypeface(Typeface.DEFAULT_BOLD);
                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.question_item_text_size));
                                checkBox.setTextColor(getResources().getColorStateList(R.color.white));
                                checkBox.setButtonDrawable(null);
                                checkBox.setBackground(getResources().getDrawable(R.drawable.check_box_question_bgk));
                                checkBox.setPadding(ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding), ResourceUtil.getDimen(R.dimen.dialog_question_check_box_question_padding));
                                layoutParams.setMargins(40, 30, 0, 0);
                                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                checkBox.setLayoutParams(layoutParams);
                                QuestionOption questionOption = questionOptionList.get(i);
                                checkBox.setText(!TextUtils.isEmpty(questionOption.getOption()) ? " " + questionOption.getOption() : "");

                                // Restores multi-choice answers for this option. Tags are still
                                // unset here, so setChecked does not feed back into the answer
                                // lists.
                                List<String> ans = data.getAns();
                                if (ans != null) {
                                    for (String an : ans) {
                                        if (!TextUtils.isEmpty(an)) {
                                            if (an.equals(i + "")) {
                                                checkBox.setChecked(true);
                                                checkBox.requestFocus();
                                                break;
                                            }
                                        }
                                        checkBox.setChecked(false);
                                    }
                                }
                                checkBox.setVisibility(View.VISIBLE);
                                // tag_first is the question position and tag_second is the option
                                // index. The checkbox listener reads both.
                                checkBox.setTag(R.id.tag_first, position);
                                checkBox.setTag(R.id.tag_second, i);
                            }

                        }

                    }

                }

                return viewHolder;
            }
        };


        // The adapter starts with no data. setDatas fills it once a questionnaire has been parsed.
        mViewPager.setAdapter(universalViewPagerAdapter);
    }

    private LinearLayout start_ll;

    /**
     * Looks up the views, wires the submit button, and returns the same root view it was given.
     */
    private RelativeLayout initView(RelativeLayout main) {
        start_ll = main.findViewById(R.id.start_ll);
        ll_questionnaire = main.findViewById(R.id.ll_questionnaire);
        start_text = main.findViewById(R.id.start_text);
        start_button = main.findViewById(R.id.start_button);
        tv_question_title = main.findViewById(R.id.tv_question_title);
        Button btnSubmit = main.findViewById(R.id.btn_submit);
        // Submit goes through onClick, matched by the btn_submit id.
        btnSubmit.setOnClickListener(this);
        tvtip = main.findViewById(R.id.tv_tip);
        mViewPager = main.findViewById(R.id.id_viewPager);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        return main;
    }

    /**
     * Builds the network callback and the paging handler, then starts loading the questionnaire.
     * It runs during onCreateView, so idValue and netType must already be set.
     */
    private void init() {
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);

            }

            @Override
            public void onSuccess(Request request, Response response, String result, String listType, String listItem) {

                // An empty body leaves the current page content unchanged.
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                String url = request.url().toString();
                // Stores the request URL so a later onError can see which kind of request was
                // made.
                DialogQuestionnaireFragment.this.url = url;


                // Only questionnaire detail responses are handled. Responses to other requests are
                // ignored.
                if (url.contains("GetQuestionnaireDetail")) {
                    InterfaceQuestionnaire interfaceQuestionnaire = null;
                    try {
                        interfaceQuestionnaire = GSONHelper.getInstance().fromJson(result, InterfaceQuestionnaire.class);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    if (interfaceQuestionnaire == null) {
                        return;
                    }
                    questionnaire = interfaceQuestionnaire.getQuestionnaire();
                    if (universalViewPagerAdapter != null && null != questionnaire) {
                        // Cache the questionnaire so it can be restored when the request fails
                        SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
                        if (!TextUtils.isEmpty(questionnaire.getName())) {
                            tv_question_title.setText(questionnaire.getName());
                        }
                        TextUtils.isEmpty(questionnaire.getStartWord());
                        // The pager gets data only when the question list is not empty, so a
                        // questionnaire with no questions keeps the pages blank.
                        questionList = questionnaire.getQuestionList();
                        if (questionList != null && questionnaire.getQuestionList().size() != 0) {
                            universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
                        }
                    }
                }


            }

            @Override
            public void onError(Response response, int code, Exception e) {

                // This checks the url field, not the response, so it depends on
                // getWebDataPageUrlSuccess having set it before sending.
                if (!TextUtils.isEmpty(url) && url.contains("GetQuestionnaireDetail")) {
                    InterfaceQuestionnaire interfaceQuestionnaire = null;
                    try {
                        interfaceQuestionnaire = (InterfaceQuestionnaire) SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRE, new TypeToken<InterfaceQuestionnaire>() {
                        }.getType());
                    } catch (Exception e1) {
                        PlayerLogWriter.getLogWriter().log(e1);
                    }
                    if (interfaceQuestionnaire != null) {
                        questionnaire = interfaceQuestionnaire.getQuestionnaire();
                        if (universalViewPagerAdapter != null && null != questionnaire) {
                            SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
                            if (!TextUtils.isEmpty(questionnaire.getName())) {
                                tv_question_title.setText(questionnaire.getName());
                            }
                            questionList = questionnaire.getQuestionList();
                            if (questionList != null && questionnaire.getQuestionList().size() != 0) {
                                universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
                            }
                        }
                    }
                }

                // The error toast shows even after cached data has been restored.
                Toast.makeText(getActivity(), "获取数据出错,请重试", Toast.LENGTH_SHORT).show();
            }
        };

        // Moves the pager to the page carried in the message
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message message) {
                // message.obj carries the target page index sent by the radio handler.
                int viewPagerCurrentPosition = (int) message.obj;
                // Indices past the last question are ignored. Answering the last of 5 questions
                // sends 5, so the pager stays on page index 4.
                if (mViewPager != null && viewPagerCurrentPosition < questionList.size()) {
                    mViewPager.setCurrentItem(viewPagerCurrentPosition, true);
                }
                return false;
            }
        });
        ServerManager mServerManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // Passes the current server URL and device id. The JSON in netType is tried first inside
        // the call.
        getWebDataPageUrlSuccess(mServerManager.getWebUrl(), DataProvider.getInstance().getDeviceId());

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (questionList == null) {
            return;
        }
        // Boxes without both tags are ignored, which covers checks made while setContent restores
        // answers.
        if (null == compoundButton.getTag(R.id.tag_first) || null == compoundButton.getTag(R.id.tag_second)) {
            return;
        }

        int selectquestionposition = (int) compoundButton.getTag(R.id.tag_first);


        int positionokCount = (int) compoundButton.getTag(R.id.tag_second);

        if (b) {
            // Created on the first checked option, so submit can tell that answering has started.
            if (null == interfaceAnswer) {
                interfaceAnswer = new InterfaceAnswer();
                interfaceAnswer.setQuestionnaireId(questionnaire.getId());
                optionIdList = new ArrayList<>();
            }

            optionIdList.clear();
            ansStrings = questionList.get(selectquestionposition).getAns();
            if (null == ansStrings) {
                ansStrings = new ArrayList<>();
            }
            // A multi-choice answer grows by one index per checked box. Checking options 0 then 2
            // gives ["0","2"].
            ansStrings.add("" + positionokCount);
            questionList.get(selectquestionposition).setAns(ansStrings);

        } else {
            optionIdList.clear();

            Question question = questionList.get(selectquestionposition);

            List<String> ans = question.getAns();

            if (ans != null && ans.size() != 0) {
                // Removes by string value, not by position. Unchecking option 2 turns ["0","2"]
                // into ["0"].
                ans.remove("" + positionokCount);


            } else {
                questionList.get(selectquestionposition).setAns(null);
            }
        }


        // Rebuild the selected option ids and count the answered questions
        int count = 0;
        for (Question question : questionList) {
            List<String> ans = question.getAns();
            if (ans != null) {
                if (ans.size() == 0) {
                    continue;
                }
                for (String an : ans) {
                    if (!TextUtils.isEmpty(an)) {
                        // Each stored index is turned back into an option id. "2" maps to the id
                        // of the third option.
                        optionIdList.add(question.getQuestionOptionList().get(Integer.parseInt(an)).getId());
                    }
                }
                count += 1;
            }

        }

        // count is the number of questions with a non-empty answer list. With 2 of 3 answered, the
        // tip shows 2 done and 1 left.
        if (count == questionList.size()) {
            if (null != questionnaire && !TextUtils.isEmpty(questionnaire.getEndWord())) {
                tvtip.setText(questionnaire.getEndWord());
            } else {
                tvtip.setText("您已完成全部问卷调查,谢谢合作");
            }
        } else {
            tvtip.setText("您已完成  " + count + "  题,未完成  " + (questionList.size() - count) + "  题");
        }


    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        if (questionList == null) {
            return;
        }
        if (null == radioGroup.getTag()) {
            return;
        }

        int selectquestionposition = (int) radioGroup.getTag();


        // The child's position in the group is the option index. If no child matches the checked
        // id, the answers are left as they are.
        for (int positionokCount = 0; positionokCount < radioGroup.getChildCount(); positionokCount++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(positionokCount);
            int id = radioButton.getId();
            if (i == id) {


                if (null == interfaceAnswer) {
                    interfaceAnswer = new InterfaceAnswer();
                    interfaceAnswer.setQuestionnaireId(questionnaire.getId());
                    optionIdList = new ArrayList<>();
                }

                optionIdList.clear();
                // A new single-element list replaces any earlier choice, so only the latest
                // selection is kept.
                ansStrings = new ArrayList<>();
                ansStrings.add("" + positionokCount);
                questionList.get(selectquestionposition).setAns(ansStrings);


                int count = 0;
                for (Question question : questionList) {
                    List<String> ans = question.getAns();
                    if (ans != null) {
                        if (ans.size() == 0) {
                            continue;
                        }
                        for (String an : ans) {
                            if (!TextUtils.isEmpty(an)) {
                                optionIdList.add(question.getQuestionOptionList().get(Integer.parseInt(an)).getId());
                            }
                        }
                        count += 1;
                    }

                }

                if (count == questionList.size()) {
                    tvtip.setText("您已完成全部问卷调查,谢谢合作");
                } else {
                    tvtip.setText("您已完成  " + count + "  题,未完成  " + (questionList.size() - count) + "  题");
                }
                break;
            }
        }
        // Advance to the next question after a short delay
        int viewPagerCurrentPosition = selectquestionposition + 1;
        if (handler != null) {
            // Drops any pending move, so only the most recent selection sets the target page. 1001
            // equals MVIEWPAGERCURRENT.
            handler.removeMessages(1001);
            android.os.Message message = android.os.Message.obtain();
            message.what = MVIEWPAGERCURRENT;
            message.obj = viewPagerCurrentPosition;
            handler.sendMessageDelayed(message, 500);
        }


    }

    /**
     * what code for the delayed page move message.
     */
    private static final int MVIEWPAGERCURRENT = 1001;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:

                // The local submit log stops a second submission of the same questionnaire id,
                // even after a new session.
                if (null != interfaceAnswer && !TextUtils.isEmpty(questionnaire.getId())) {
                    if (QuestionnaireSubmitLogTable.getInstance(getActivity()).isExist(interfaceAnswer.getQuestionnaireId())) {
                        Toast.makeText(getActivity(), "您刚刚完成该问卷,请不要重复提交，谢谢合作", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }


                // Submitting needs at least one chosen option id. Otherwise control falls through
                // to the prompt below.
                if (interfaceAnswer != null && optionIdList != null && optionIdList.size() != 0) {
                    // With local questionnaire JSON, success is shown and the activity closes
                    // without any request.
                    if (!TextUtils.isEmpty(netType)) {
                        Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        return;
                    }

                    if (TextUtils.isEmpty(webDataPageUrl)) {
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    interfaceAnswer.setOptionId(optionIdList);
                    String uploadValue = GSONHelper.getInstance().toJson(interfaceAnswer);
                    String deviceId = SystemService.getDeviceId(getActivity());
                    // The answer is serialized as JSON and placed in the query string along with
                    // the device id.
                    final String url = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=SubmitQuestionnaireAnswer&InterfaceAnswer=" + uploadValue + "&DeviceId=" + deviceId;
                    SweetAlertUtil.getInstance().showProgressDialog(getActivity(), "正在提交,请稍后...");
                    // The progress dialog shown above is dismissed in every callback branch.
                    OkHttpHelper.getInstance().get(url, new SimpleCallBack<ResultModel>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            SweetAlertUtil.getInstance().dismissDialog();
                            Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(Request request, Response response, ResultModel resultModel, String listType, String listItem) {
                            try {
                                SweetAlertUtil.getInstance().dismissDialog();
                                // Only a non-null result with a true flag counts as accepted. A
                                // server-supplied message is shown otherwise.
                                if (resultModel != null && resultModel.isFlag()) {
                                    Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
                                    // Logs the id so the duplicate check above blocks a second
                                    // submit.
                                    QuestionnaireSubmitLogTable.getInstance(getActivity()).insert(questionnaire.getId());
                                    getActivity().finish();
                                } else {
                                    if (resultModel != null) {
                                        Toast.makeText(getActivity(), resultModel.getText(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
                                    }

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
                    return;
                }

                // Reached when nothing has been chosen, or when every chosen box was unchecked
                // again.
                if (optionIdList == null || optionIdList.size() == 0) {
                    Toast.makeText(getActivity(), "请先做题,然后再提交", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Directory under the configured work directory that holds the cached questionnaire file.
     */
    private String workDirectory() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory() + "/tv/questionnaire/fragment";
    }

    /**
     * Loads the questionnaire, first from netType JSON and otherwise from the server by idValue.
     * The server response arrives in the shared callback.
     */
    public void getWebDataPageUrlSuccess(String webDataPageUrl, String deviceId) {
        try {
            if (!TextUtils.isEmpty(netType)) {
                try {
                    // Bad JSON throws, which clears netType below and falls through to the network
                    // load.
                    InterfaceQuestionnaire interfaceQuestionnaire = GSONHelper.getInstance().fromJson(netType, InterfaceQuestionnaire.class);
                    questionnaire = interfaceQuestionnaire.getQuestionnaire();
                    if (universalViewPagerAdapter != null && null != questionnaire) {
                        if (!TextUtils.isEmpty(questionnaire.getName())) {
                            tv_question_title.setText(questionnaire.getName());
                        }
                        // An intro panel with the start text is shown only in this local path. Its
                        // button hides the panel.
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
                        if (questionList != null && questionnaire.getQuestionList().size() != 0) {
                            universalViewPagerAdapter.setDatas(questionnaire.getQuestionList());
                        }
                        // Returns only after a questionnaire was parsed and shown. A null
                        // questionnaire or adapter falls through to the network load.
                        return;
                    }
                } catch (Exception e) {
                    // Clearing netType also makes a later submit go to the server instead of
                    // closing right away.
                    netType = null;
                }
            }
        } catch (Exception e) {
            netType = null;
        }

        // The URL, device id and questionnaire id must all be present. Otherwise no request is
        // sent and the pages stay empty.
        if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(idValue)) {
            return;
        }
        // This reassigns the parameter, which shadows the field, so the base URL field used for
        // submission keeps its value.
        webDataPageUrl = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaireDetail&QuestionnaireId=" + idValue + "&DeviceId=" + deviceId;
        // Recorded before sending, so onError can check whether this detail load failed.
        url = webDataPageUrl;
        OkHttpHelper.getInstance().get(webDataPageUrl, callback);

    }

}

/*
 * Shows a hospital questionnaire as a scrolling list of questions, keeps the patient's answers
 * inside the Question objects themselves, and posts them back to the web server. On view creation
 * the views are looked up, the adapter is built, and then the questionnaire is loaded either by
 * parsing the JSON held in netType or by a GET request for idValue to the server URL read in the
 * constructor. Binding a row builds radio buttons, check boxes or a text box according to the
 * question's option type, and tags them with the row index so the shared listeners can write each
 * choice back into questionList. Submit counts the answered questions, turns stored option indices
 * into option ids, warns when some are unanswered, and then posts the answers or, when netType is
 * set, just closes.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.AnswerModel;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceAnswer2;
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
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter2;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

//医院调查问卷布局
public class DialogQuestionnaireFragment2 extends Fragment implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * File name appended to workDirectory(); the parsed questionnaire response is serialized there
     * after each successful detail request.
     */
    private static final String INTERFACEQUESTIONNAIRE = "/interfaceQuestionnaire.txt";

    /**
     * Base server URL, read once in the constructor. Both the GET detail URL and the POST submit
     * URL are built by appending a query string to it; when it is empty, loading stops and submit
     * shows a network error toast.
     */
    private String webDataPageUrl;

    private static final int MVIEWPAGERCURRENT = 1001;

    /**
     * Questionnaire being shown, set from the netType JSON or from the server response. Its id is
     * sent with the answers and written to the submit log after a successful post.
     */
    private Questionnaire questionnaire;

    /**
     * Id of the questionnaire to request. It must be set before the view is created, because
     * onCreateView runs the load at once; an empty value stops the network request.
     */
    protected String idValue;

    /**
     * When non-empty this holds the questionnaire JSON itself: loading parses it instead of
     * calling the server, and submit only shows the success toast and closes without posting. A
     * parse failure resets it to null so the network path is used.
     */
    protected String netType;

    /**
     * Questions shown by the adapter. Listeners index it by the adapter's content position, so it
     * must match the rows on screen. Answers live in each Question: ans holds chosen option
     * indices as strings such as "0" or "2", answerContent holds typed text.
     */
    private List<Question> questionList;
    private UniversalRecyclerAdapter2 universalRecyclerAdapter;
    private TextView shut_down;
    private RecyclerView rv_question_list;
    /**
     * Number of answered questions, recomputed on each submit click and shown in the warning
     * dialog.
     */
    private int alreadyAnswerCount;
    private TextView tv_question_title;
    /**
     * Callback for the questionnaire detail GET, created in init before the request is issued.
     */
    private SimpleCallBack<String> callback;
    /**
     * URL of the last request that returned a non-empty body.
     */
    private String url;

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * The server URL is captured at construction, so a URL change after the fragment is created is
     * not seen by this instance.
     */
    public DialogQuestionnaireFragment2() {
        ServerManager mServerManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        webDataPageUrl = mServerManager.getWebUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.tv_questionnaire2, container, false);
        // init runs after initView and initRecyclerView. Code reached from init that touches
        // tv_question_title or the list first checks that universalRecyclerAdapter is non-null.
        main = initView(main);
        initRecyclerView();
        init();
        return main;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Adapter with content, header and footer layouts and no initial data. Rows are rebuilt
        // from scratch on each bind because a recycled holder can still carry the controls of
        // another question.
        universalRecyclerAdapter = new UniversalRecyclerAdapter2<Question>
                (R.layout.query2, R.layout.item_header_recycle, R.layout.item_footer_recycle, getActivity(), null) {
            @Override
            public void setContentBinder(ViewHolder viewHolder, Question data, int positionInContent, int position) {
                final TextView tView = (TextView) viewHolder.getItemView().findViewById(R.id.tv);
                final LinearLayout checkBox_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.checkBox_ll);
                // Option views are created dynamically below, so leftovers from the previous
                // question on this holder must be removed first.
                checkBox_ll.removeAllViews();
                RadioGroup radioGroup = (RadioGroup) viewHolder.getItemView().findViewById(R.id.radioGroup1);
                //先清空以前的数据
                radioGroup.setTag(null);
                radioGroup.setOnCheckedChangeListener(DialogQuestionnaireFragment2.this);
                // The tag was cleared and the listener set before clearCheck, so the check-change
                // callback clearCheck can fire finds no tag and returns without overwriting the
                // answer of the question this holder showed before.
                radioGroup.clearCheck();
                radioGroup.removeAllViews();

                final LinearLayout question_answer_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.question_answer_ll);
                question_answer_ll.removeAllViews();
                tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // Until the questionnaire has loaded, rows keep only their cleared controls.
                if (questionList == null) {
                    return;
                }
                // Required questions get a "* " prefix and the first three characters are coloured
                // red; for the first of ten questions the text is "* 1/10. ..." and the span
                // covers "* 1".
                if (data.getHaveTo() == 1) {
                    String s_question = "* " + (positionInContent + 1) + "/" + questionList.size() + ". " + (data.getQuestion() != null ? data.getQuestion() : "");
                    SpannableStringBuilder style = new SpannableStringBuilder(s_question);
                    style.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tView.setText(style);
                } else {
                    tView.setText((positionInContent + 1) + "/" + questionList.size() + ". " + data.getQuestion());
                }
                // Option type 1 is single choice with radio buttons, 2 is multiple choice with
                // check boxes, 3 is free text; other values leave the row with only its title.
                if (data.getOptionType() == 1) {
                    if (radioGroup.getVisibility() != View.VISIBLE) {
                        radioGroup.setVisibility(View.VISIBLE);
                    }
                    List<QuestionOption> questionOptionList = data.getQuestionOptionList();
                    if (questionOptionList == null || questionOptionList.isEmpty()) {
                        return;
                    }
                    // One radio button per option; the loop index i is the value stored in ans for
                    // that option.
                    for (int i = 0; i < questionOptionList.size(); i++) {
                        RadioButton radioButton = new RadioButton(getActivity());
                        // The button is added before its layout params are read, because the group
                        // creates the LinearLayout-compatible params on addView; read earlier,
                        // they would be null.
                        radioGroup.addView(radioButton);

                        //设置margin
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        //设置文字颜色
                        radioButton.setTextColor(getResources().getColorStateList(R.color.button_text));
                        layoutParams.setMargins(50, 10, 0, 0);
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setText(!TextUtils.isEmpty(questionOptionList.get(i).getOption()) ? " " + questionOptionList.get(i).getOption() : "");
                        List<String> ans = data.getAns();
                        if (ans != null) {
                            for (String an : ans) {
                                // Restores a previous choice by comparing stored indices with this
                                // button's index, e.g. ans ["1"] checks the second button.
                                if (!TextUtils.isEmpty(an) && an.equals(i + "")) {
                                    radioButton.setChecked(true);
                                }
                            }

                        }
                        radioButton.setVisibility(View.VISIBLE);

                    }
                    //给RadioGroup打tag
                    radioGroup.setTag(positionInContent);
                } else if (data.getOptionType() == 2) {
                    if (checkBox_ll.getVisibility() != View.VISIBLE) {
                        checkBox_ll.setVisibility(View.VISIBLE);
                    }
                    List<QuestionOption> questionOptionList = data.getQuestionOptionList();
                    if (questionOptionList == null || questionOptionList.isEmpty()) {
                        return;
                    }
                    // One check box per option; index i is stored in ans when the box is ticked.
                    for (int i = 0; i < questionOptionList.size(); i++) {
                        CheckBox checkBox = new CheckBox(getActivity());
                        checkBox_ll.addView(checkBox);
                        checkBox.setOnCheckedChangeListener(DialogQuestionnaireFragment2.this);
                        //设置margin
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        //设置文字颜色
                        checkBox.setTextColor(getResources().getColorStateList(R.color.button_text));
                        layoutParams.setMargins(50, 10, 0, 0);
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        checkBox.setLayoutParams(layoutParams);
                        QuestionOption questionOption = questionOptionList.get(i);
                        checkBox.setText(!TextUtils.isEmpty(questionOption.getOption()) ? " " + questionOption.getOption() : "");
                        List<String> ans = data.getAns();
                        if (ans != null) {
                            // Each stored index is compared with i; on a match the box is ticked
                            // and the loop stops, otherwise the box is left unticked.
                            for (String an : ans) {
                                if (!TextUtils.isEmpty(an) && an.equals(i + "")) {
                                    checkBox.setChecked(true);//此处会触发checkBox的监听事件
                                    checkBox.requestFocus();//请求焦点,防止显示过渡错误
                                    break;
                                }
                                checkBox.setChecked(false);
                            }
                        }
                        checkBox.setVisibility(View.VISIBLE);
                        //分别给CheckBox打2个tag
                        checkBox.setTag(R.id.tag_first, positionInContent);
                        checkBox.setTag(R.id.tag_second, i);
                    }
                } else if (data.getOptionType() == 3) {
                    if (question_answer_ll.getVisibility() != View.VISIBLE) {
                        question_answer_ll.setVisibility(View.VISIBLE);
                    }
                    // A new text box is created on each bind; its tag carries the row position so
                    // the watcher knows which question to update.
                    final EditText textView = new EditText(getActivity());
                    textView.setMinLines(5);
                    textView.setHint("请在这里输入...(最多200字)");
                    textView.setGravity(Gravity.TOP);
                    textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    textView.setSingleLine(false);
                    textView.setHorizontallyScrolling(false);
                    //设置文字颜色
                    textView.setTextColor(getResources().getColorStateList(R.color.button_text));
                    //设置padding
                    textView.setPadding(2, 2, 2, 2);
                    //设置背景
                    textView.setBackgroundResource(R.drawable.shape_editor_bg);
                    textView.setTag(R.id.tag_first, positionInContent);
                    // Caps input at 200 characters, the limit the hint announces.
                    textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                    // Text is filled before the watcher is attached, so this first fill does not
                    // write back into the question.
                    textView.setText(questionList.get(positionInContent).getAnswerContent());
                    question_answer_ll.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    //监听是否修改文本输入框内容
                    textView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Typed text is stored straight into the question at the tagged
                            // position on every change, so it survives scrolling and rebinding.
                            if (questionList != null && textView.getTag(R.id.tag_first) != null) {
                                int position = (Integer) textView.getTag(R.id.tag_first);
                                questionList.get(position).setAnswerContent(textView.getText().toString());
                            }
                        }
                    });
                    // Setting the text again after the watcher is attached writes the same stored
                    // content back through afterTextChanged.
                    String ans = data.getAnswerContent();
                    textView.setText(ans);
                }
            }

            //设置头部
            @Override
            public void setHeaderBind(ViewHolder viewHolder, int positionInHeaders, int position) {
                super.setHeaderBind(viewHolder, positionInHeaders, position);
                // The header is filled only once a questionnaire has loaded; it shows a fixed
                // greeting in HTML markup through the holder's setText.
                if (questionnaire != null) {
                    String startWord = questionnaire.getStartWord();
                    String string = "<p class=\"f_title\">尊敬的病友及家属:\n" +
                            "          <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您好,感谢您对我们的信任与支持，此次调查需要向您及家属了解一些有关我院各科室的医疗服务情况，恳请您参与此次调查，并提出宝贵的意见。请在相应选项上打“√”\n" +
                            "          <br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;祝您早日康复！\n" +
                            "        </p>";
                    if (!TextUtils.isEmpty(string)) {
                        viewHolder.setText(R.id.start, string);
                        viewHolder.setItemVisibility(View.VISIBLE);
                    } else {
                        viewHolder.setItemVisibility(View.GONE);
                    }
                }

            }

            //设置尾部布局
            @Override
            public void setFooterBind(ViewHolder viewHolder, int positionInFooters, int position) {
                super.setFooterBind(viewHolder, positionInFooters, position);
                String endWord = questionnaire != null ? questionnaire.getEndWord() : "";
                endWord = "";
                viewHolder.setText(R.id.end, endWord);
                viewHolder.setItemVisibility(View.VISIBLE);
                // The submit button lives in the footer row, and its clicks go to this fragment's
                // onClick.
                viewHolder.setOnClickListener(R.id.btn_submit, DialogQuestionnaireFragment2.this);

            }
        };
        rv_question_list.setAdapter(universalRecyclerAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        rv_question_list.setLayoutManager(linearLayoutManager);
    }

    /**
     * Looks up the views and, in landscape, pads the text area by 15% of screen width on each
     * side; on a 1920 by 1080 screen that is 288 px left and right.
     */
    private RelativeLayout initView(RelativeLayout main) {
        rv_question_list = (RecyclerView) main.findViewById(R.id.rv_question_list);
        shut_down = (TextView) main.findViewById(R.id.shut_down);
        shut_down.setOnClickListener(this);
        tv_question_title = (TextView) main.findViewById(R.id.tv_question_title);
        LinearLayout ll_questionnaire_word = (LinearLayout) main.findViewById(R.id.ll_questionnaire_word);
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        if (size.y < size.x) {
            ll_questionnaire_word.setPadding((int) (size.x * 0.15f), 0, (int) (size.x * 0.15f), 0);
        }
        return main;
    }

    /**
     * Builds the detail callback and then starts loading; the callback must exist before
     * getWebDataPageUrlSuccess may pass it to the GET request.
     */
    private void init() {
        //请求数据
        callback = new SimpleCallBack<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                // Network failure shows a toast and logs the exception; the list stays empty.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String content, String msg, String md5) {
                // An empty body is ignored, leaving the current questionnaire in place.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                String url = request.url().toString();
                DialogQuestionnaireFragment2.this.url = url;
                // Only responses to the detail request are handled here.
                if (url.contains("GetQuestionnaireDetail")) {
                    InterfaceQuestionnaire interfaceQuestionnaire = null;
                    try {
                        interfaceQuestionnaire = GSONHelper.getInstance().fromJson(content, InterfaceQuestionnaire.class);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    // A body that fails to parse is logged and otherwise ignored.
                    if (interfaceQuestionnaire == null) {
                        return;
                    }
                    questionnaire = interfaceQuestionnaire.getQuestionnaire();
                    // questionnaire is assigned before this check, so it is kept even when the
                    // adapter is missing and nothing is shown.
                    if (universalRecyclerAdapter == null || questionnaire == null) {
                        return;
                    }
                    // The full response object is saved to the work directory before the views are
                    // updated.
                    SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
                    //问卷名
                    if (!TextUtils.isEmpty(questionnaire.getName())) {
                        tv_question_title.setText(questionnaire.getName());
                    }

                    questionList = questionnaire.getQuestionList();

                    // A questionnaire with no questions sets the title but leaves the list rows
                    // unchanged.
                    if (questionList == null || questionList.size() == 0) {
                        return;
                    }
                    universalRecyclerAdapter.changeData(questionnaire.getQuestionList());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(getActivity(), "获取数据出错,请重试", Toast.LENGTH_SHORT).show();
            }

        };
        // Loading uses the device id from DataProvider; the submit URL takes its device id from
        // SystemService instead.
        getWebDataPageUrlSuccess(webDataPageUrl, DataProvider.getInstance().getDeviceId());
    }

    /**
     * Handles check box ticks. Both tags are needed, so calls during binding, before the tags are
     * set, are ignored. Ticking adds the index once and unticking removes it: ticking options 2
     * then 0 gives ["2","0"], and unticking 2 leaves ["0"].
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag(R.id.tag_first) == null || buttonView.getTag(R.id.tag_second) == null) {
            return;
        }
        int position = (int) buttonView.getTag(R.id.tag_first);
        int i = (int) buttonView.getTag(R.id.tag_second);
        if (isChecked) {
            List<String> ansStrings = questionList.get(position).getAns();
            // A question with no answers yet gets a new list, which setAns stores below.
            if (ansStrings == null) {
                ansStrings = new ArrayList<>();
            }
            if (!ansStrings.contains(i + "")) {
                ansStrings.add(i + "");
            }
            questionList.get(position).setAns(ansStrings);
        } else {
            Question question = questionList.get(position);
            List<String> ans = question.getAns();
            if (ans != null && ans.size() != 0) {
                ans.remove(i + "");
            }
        }
    }

    //计算已经作答的题数量
    private int calculateAnswerCount() {
        int count = 0;
        for (Question q : questionList) {
            List<String> ans = q.getAns();
            if (ans == null || ans.isEmpty()) {
                if (TextUtils.isEmpty(q.getAnswerContent())) {
                    continue;
                }
            }
            count++;
        }
        return count;
    }

    //制造InterfaceAnswer2
    private InterfaceAnswer2 makeInterfaceAnswer2() {
        InterfaceAnswer2 interfaceAnswer2 = new InterfaceAnswer2();
        List<AnswerModel> answerModels = new ArrayList<>();
        for (Question q : questionList) {
            AnswerModel answerModel = new AnswerModel();
            answerModel.setQuestionId(q.getId());
            List<String> optionIdList = new ArrayList<>();
            List<String> ans = q.getAns();
            // Text is sent only when no option is chosen; with options chosen, any answerContent
            // is left out.
            if (ans == null || ans.isEmpty()) {
                if (!TextUtils.isEmpty(q.getAnswerContent())) {
                    answerModel.setAnswerContent(q.getAnswerContent());
                }
            } else {

                for (String an : ans) {
                    if (TextUtils.isEmpty(an)) {
                        continue;
                    }
                    // Stored indices are turned into option ids by position in the question's
                    // option list, e.g. ans ["0","2"] sends the ids of the first and third
                    // options.
                    optionIdList.add(q.getQuestionOptionList().get(Integer.parseInt(an)).getId());
                }
            }
            answerModel.setOptionIds(optionIdList);
            answerModels.add(answerModel);
        }
        interfaceAnswer2.setAnswerList(answerModels);
        interfaceAnswer2.setQuestionnaireId(questionnaire.getId());
        return interfaceAnswer2;
    }

    // 当点击的是单选框的时候,就向对应的问题记录这个选项
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (questionList == null) {
            return;
        }
        // Groups still being bound have no tag and are skipped, so restoring a choice does not
        // rewrite ans.
        if (group.getTag() == null) {
            return;
        }
        int position = (int) group.getTag();
        // After clearCheck the checked id is -1 and matches no child, so the stored answer is left
        // as it was.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (checkedId == radioButton.getId()) {
                List<String> ansStrings = questionList.get(position).getAns();
                if (ansStrings == null) {
                    ansStrings = new ArrayList<>();
                }
                ansStrings.clear();
                ansStrings.add(i + "");
                questionList.get(position).setAns(ansStrings);
                return;
            }
        }
    }

    // 当点击的是提交button
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.shut_down:
                // The close button ends the hosting activity, dropping any unsent answers.
                getActivity().finish();
                break;
            case R.id.btn_submit:
                // With no questions loaded the count is 0 and no payload is built.
                alreadyAnswerCount = questionList == null ? 0 : calculateAnswerCount();
                final InterfaceAnswer2 interfaceAnswer2 = questionList == null ? null : makeInterfaceAnswer2();
                boolean isEmpty = questionnaire == null || TextUtils.isEmpty(questionnaire.getId());
                // Without loaded questions submit shows a prompt to answer first and returns.
                if (interfaceAnswer2 == null || questionList == null) {
                    if (alreadyAnswerCount == 0) {
                        Toast.makeText(getActivity(), "请先做题,然后再提交", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // When every question is answered the answers are sent at once; otherwise a
                // warning shows the counts, e.g. 7 of 10 gives 7 done and 3 left, and only the
                // confirm button submits.
                if (alreadyAnswerCount == questionList.size()) {
                    submitAnswers(interfaceAnswer2);
                } else {
                    SweetAlertUtil.getInstance().showWarningDialog(getActivity(), "您已完成  " + alreadyAnswerCount + "  题," +
                                    "未完成  " + (questionList.size() - alreadyAnswerCount) + "  题,是否继续提交？",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Cancelling only closes the warning, leaving the answers in
                                    // place for more editing.
                                    SweetAlertUtil.getInstance().dismissDialog();
                                }
                            },
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    submitAnswers(interfaceAnswer2);
                                }
                            });

                }
                break;
        }
    }

    //提交答案
    private void submitAnswers(InterfaceAnswer2 interfaceAnswer2) {

        if (!TextUtils.isEmpty(netType)) {
            Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        if (TextUtils.isEmpty(webDataPageUrl)) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The answers are sent as JSON in a single form field named InterfaceAnswer2.
        String uploadValue = GSONHelper.getInstance().toJson(interfaceAnswer2);
        String deviceId = SystemService.getDeviceId(getActivity());
        String url = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=SubmitQuestionnaireAnswer2&DeviceId=" + deviceId;
        Map<String, String> param = new HashMap<String, String>();
        param.put("InterfaceAnswer2", uploadValue);
        //弹出提示对话框
        SweetAlertUtil.getInstance().showProgressDialog(getActivity(), "正在提交,请稍后...");
        OkHttpHelper.getInstance().post(url, param, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String result, String msg, String md5) {
                try {
                    SweetAlertUtil.getInstance().dismissDialog();
                    // The questionnaire id is recorded in the submit log table before the activity
                    // closes; an exception anywhere in this block skips the remaining steps.
                    QuestionnaireSubmitLogTable.getInstance(getActivity()).insert(questionnaire.getId());
                    Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
                    //问卷提交完成,退出调查问卷
                    getActivity().finish();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Directory inside the configured work directory where the fetched questionnaire is
     * serialized.
     */
    private String workDirectory() {
        ConfigurationManager manager = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER));
        return manager.getWorkDirectory() + "/tv/questionnaire/fragment";
    }

    /**
     * Loads the questionnaire. When netType holds JSON, it is parsed and shown directly and the
     * method returns. If parsing throws, netType is cleared, and if the adapter or questionnaire
     * is null, control falls through; either way the GET below is tried. The parameters shadow the
     * fields of the same names.
     */
    public void getWebDataPageUrlSuccess(String webDataPageUrl, String deviceId) {
        try {
            if (!TextUtils.isEmpty(netType)) {
                try {
                    InterfaceQuestionnaire interfaceQuestionnaire = null;
                    interfaceQuestionnaire = GSONHelper.getInstance().fromJson(netType, InterfaceQuestionnaire.class);
                    // A JSON result without a questionnaire object throws here and is caught
                    // below, which clears netType.
                    questionnaire = interfaceQuestionnaire.getQuestionnaire();
                    if (universalRecyclerAdapter != null && questionnaire != null) {
                        //问卷名
                        if (!TextUtils.isEmpty(questionnaire.getName())) {
                            tv_question_title.setText(questionnaire.getName());
                        }
                        String startWord = questionnaire.getStartWord();

                        questionList = questionnaire.getQuestionList();

                        if (questionList != null && questionnaire.getQuestionList().size() != 0) {
                            universalRecyclerAdapter.changeData(questionnaire.getQuestionList());
                        }
                        return;
                    }
                } catch (Exception e) {
                    netType = null;
                }
            }
        } catch (Exception e) {
            netType = null;
        }
        // Each missing input, whether URL, device id or questionnaire id, silently skips the
        // request, leaving the list empty.
        if (TextUtils.isEmpty(webDataPageUrl)) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        if (TextUtils.isEmpty(idValue)) {
            return;
        }

        // For id 5 and device D the query is
        // ?responderId=WardMediaQuestionnaire&action=GetQuestionnaireDetail&QuestionnaireId=5&DeviceId=D
        // appended to the base URL.
        String requestUrl = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaireDetail&QuestionnaireId=" + idValue + "&DeviceId=" + deviceId;
        OkHttpHelper.getInstance().get(requestUrl, callback);
    }
}

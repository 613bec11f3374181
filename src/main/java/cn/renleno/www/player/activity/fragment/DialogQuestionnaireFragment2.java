/*
 * Loads a questionnaire and shows it in a RecyclerView: a header greeting, one row per question,
 * and a footer with a submit button. The questions come either from JSON already held in netType
 * or from a GetQuestionnaireDetail GET request, whose callback fills questionnaire and
 * questionList and passes the list to the adapter. While each row is bound, listeners are attached
 * to its radio buttons, checkboxes or text box, and these write the user's choices back into the
 * Question objects by position. On submit, the answers are counted, mapped to option ids and
 * posted as JSON after a confirmation step if some are missing; in netType mode the fragment just
 * finishes instead of posting. onCreateView must find the views before building the adapter, and
 * build the adapter before init starts loading.
 */
package cn.renleno.www.player.activity.fragment;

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
import cn.renleno.www.player.activity.base.BaseFragment;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.QuestionnaireSubmitLogDb;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter2;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 问卷
 */
public class DialogQuestionnaireFragment2 extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Recomputed on every submit click; a question counts as answered when it has at least one
     * selected option index or non-empty text, and the total is compared with questionList.size()
     * to decide whether to ask for confirmation.
     */
    private int alreadyAnswerCount;
    private RecyclerView rv_question_list;
    private UniversalRecyclerAdapter2 universalRecyclerAdapter;
    private TextView shut_down;
    private static final int MVIEWPAGERCURRENT = 0x3e9;
    /**
     * Set by whichever load path succeeds; the header, footer, payload builder and submit-log
     * insert all read it.
     */
    private Questionnaire questionnaire;
    private SimpleCallBack<String> callback;
    /**
     * Positions stored in view tags index into this list, and the row listeners write selections
     * (getAns) and free text (getAnswerContent) into its Question objects, which are read back at
     * submit time.
     */
    private List<Question> questionList;
    private TextView tv_question_title;

    /**
     * Appended to workDirectory() to form the file where a successfully parsed detail response is
     * serialized.
     */
    private static final String INTERFACEQUESTIONNAIRE = "/interfaceQuestionnaire.txt";
    /**
     * Holds the request URL of the latest non-empty response handled by callback.
     */
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment returns the view and the framework
        // attaches it.
        RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.tv_questionnaire2, container, false);
        // initView must run first so that rv_question_list exists when initRecyclerView sets its
        // adapter, and the adapter must exist before init, because the load callbacks only fill
        // the list when universalRecyclerAdapter is non-null.
        main = initView(main);
        initRecyclerView();
        init();
        return main;
    }

    private void initRecyclerView() {
        // The three layouts are the content row, the header and the footer; the adapter starts
        // with null data and only gets questions through changeData once a questionnaire has
        // loaded.
        universalRecyclerAdapter = new UniversalRecyclerAdapter2<Question>(R.layout.query2, R.layout.item_header_recycle, R.layout.item_footer_recycle, getActivity(), null) {
            @Override
            public void setHeaderBind(ViewHolder viewHolder, int positionInHeaders, int position) {
                super.setHeaderBind(viewHolder, positionInHeaders, position);
                // Before a questionnaire has loaded, the header's visibility is left as it is.
                if (questionnaire != null) {
                    String startWord = questionnaire.getStartWord();
                    // The header shows a fixed greeting in markup, passed to setText as is;
                    // because the string is non-empty, the header is made visible whenever
                    // questionnaire is set.
                    startWord = "<p class=\"f_title\">尊敬的病友及家属:\n" +
                            "          <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您好,感谢您对我们的信任与支持，此次调查需要向您及家属了解一些有关我院各科室的医疗服务情况，恳请您参与此次调查，并提出宝贵的意见。请在相应选项上打“√”\n" +
                            "          <br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;祝您早日康复！\n" +
                            "        </p>";
                    if (!TextUtils.isEmpty(startWord)) {
                        viewHolder.setText(R.id.start, startWord);
                        viewHolder.setItemVisibility(View.VISIBLE);
                    } else {
                        viewHolder.setItemVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void setFooterBind(ViewHolder viewHolder, int positionInFooters, int position) {
                super.setFooterBind(viewHolder, positionInFooters, position);
                // The footer text is set to an empty string, and btn_submit clicks are routed to
                // this fragment's onClick.
                String endWord = questionnaire.getEndWord();
                endWord = "";
                viewHolder.setText(R.id.end, endWord);
                viewHolder.setItemVisibility(View.VISIBLE);
                viewHolder.setOnClickListener(R.id.btn_submit, DialogQuestionnaireFragment2.this);
            }

            @Override
            public void setContentBinder(ViewHolder viewHolder, Question data, int positionInContent, int position) {
                // Rows are recycled, so every dynamically added child, check state and tag from
                // the previous question is cleared before the row is rebuilt for this one.
                TextView tView = (TextView) viewHolder.getItemView().findViewById(R.id.tv);
                LinearLayout checkBox_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.checkBox_ll);
                checkBox_ll.removeAllViews();
                RadioGroup radioGroup = (RadioGroup) viewHolder.getItemView().findViewById(R.id.radioGroup1);
                radioGroup.setOnCheckedChangeListener(DialogQuestionnaireFragment2.this);
                // The listener is attached before clearCheck; clearCheck reports checkedId -1,
                // which matches no child, so the model is not touched. The tag is then nulled so
                // that the echo below cannot write into the model either.
                radioGroup.clearCheck();
                radioGroup.removeAllViews();
                radioGroup.setTag(null);
                LinearLayout question_answer_ll = (LinearLayout) viewHolder.getItemView().findViewById(R.id.question_answer_ll);
                question_answer_ll.removeAllViews();
                //设置大小
                tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                if (questionList != null) {
                    // A getHaveTo() of 1 marks a required question, which gets a red marker. For
                    // example, question 3 of 10 reads "* 3/10. text", and the span over characters
                    // 0 to 3 colors "* 3"; for question 12 it covers "* 1".
                    if (data.getHaveTo() == 1) {
                        //必答
                        String s_question = "* " + (positionInContent + 1) + "/" + questionList.size() + ". " + (data.getQuestion() != null ? data.getQuestion() : "");
                        SpannableStringBuilder style = new SpannableStringBuilder(s_question);
                        style.setSpan(new ForegroundColorSpan(Color.RED), 0, 3, Spannable
                                .SPAN_EXCLUSIVE_INCLUSIVE);
                        tView.setText(style);
                    } else {
                        //非必答
                        tView.setText((positionInContent + 1) + "/" + questionList.size() + ". " + data.getQuestion());
                    }
                    // optionType 1 builds radio buttons, 2 builds checkboxes and 3 builds a
                    // free-text box; for any other value, only the title is shown.
                    if (data.getOptionType() == 1) {
                        //单选题
                        if (radioGroup.getVisibility() != View.VISIBLE) {
                            radioGroup.setVisibility(View.VISIBLE);
                        }
                        List<QuestionOption> questionOptionList = data.getQuestionOptionList();
                        if (questionOptionList != null && !questionOptionList.isEmpty()) {
                            for (int i = 0; i < questionOptionList.size(); i++) {
                                // One button is built per option, and the option's list index i,
                                // stored as a string, is the answer value written to getAns.
                                RadioButton radioButton = new RadioButton(getActivity());
                                radioGroup.addView(radioButton);
                                ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
                                // The cast holds because a RadioGroup's children get
                                // LinearLayout.LayoutParams subclasses once added; -2 is
                                // WRAP_CONTENT.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                radioButton.setTextColor(getResources().getColorStateList(R.color.button_text));
                                params.setMargins(50, 10, 0, 0);
                                params.width = -2;
                                params.height = -2;
                                radioButton.setLayoutParams(params);
                                // A leading space separates the label from the button graphic;
                                // options with empty text get no label.
                                radioButton.setText(!TextUtils.isEmpty(questionOptionList.get(i).getOption()) ? " " + questionOptionList.get(i).getOption() : "");
                                List<String> ans = data.getAns();
                                // Echo: a button is pre-checked when the stored answers contain
                                // its index as a string, e.g. ans ["2"] checks the third button.
                                if (ans != null) {
                                    for (String an : ans) {
                                        if (!TextUtils.isEmpty(an) && an.equals(i + "")) {
                                            //回显
                                            radioButton.setChecked(true);
                                        }
                                    }
                                }
                                radioButton.setVisibility(View.VISIBLE);
                            }
                            // The position tag is set only after every button has been added and
                            // echoed, so onCheckedChanged(RadioGroup, int) ignores the echo-driven
                            // checks and acts only on the user's choices.
                            radioGroup.setTag(positionInContent);
                        }
                    } else if (data.getOptionType() == 2) {
                        //多选题
                        if (checkBox_ll.getVisibility() != View.VISIBLE) {
                            checkBox_ll.setVisibility(View.VISIBLE);
                        }
                        List<QuestionOption> questionOptionList = data.getQuestionOptionList();
                        if (questionOptionList != null && !questionOptionList.isEmpty()) {
                            for (int i = 0; i < questionOptionList.size(); i++) {
                                // Each checkbox is new, so its tags are still null when setChecked
                                // is called during the echo; onCheckedChanged(CompoundButton,
                                // boolean) therefore returns early and leaves the model unchanged
                                // until the tags are set below.
                                CheckBox checkBox = new CheckBox(getActivity());
                                checkBox_ll.addView(checkBox);
                                checkBox.setOnCheckedChangeListener(DialogQuestionnaireFragment2.this);
                                ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                checkBox.setTextColor(getResources().getColorStateList(R.color.button_text));
                                params.setMargins(50, 10, 0, 0);
                                params.width = -2;
                                params.height = -2;
                                checkBox.setLayoutParams(params);
                                QuestionOption questionOption = questionOptionList.get(i);
                                checkBox.setText(!TextUtils.isEmpty(questionOption.getOption()) ? " " + questionOption.getOption() : "");
                                List<String> ans = data.getAns();
                                if (ans != null) {
                                    for (String an : ans) {
                                        // A checkbox ends up checked if any stored entry equals
                                        // its index: with ans ["0","2"] and i=2, the "0" entry
                                        // unchecks it, then "2" checks it and breaks the loop.
                                        if (!TextUtils.isEmpty(an) && an.equals(i + "")) {
                                            //回显
                                            checkBox.setChecked(true);
                                            checkBox.requestFocus();
                                            break;
                                        }
                                        checkBox.setChecked(false);
                                    }
                                }
                                checkBox.setVisibility(View.VISIBLE);
                                // tag_first holds the question position and tag_second the option
                                // index; onCheckedChanged reads both to update the right answer
                                // list.
                                checkBox.setTag(R.id.tag_first, positionInContent);
                                checkBox.setTag(R.id.tag_second, i);
                            }
                        }
                    } else if (data.getOptionType() == 3) {
                        //问答题
                        if (question_answer_ll.getVisibility() != View.VISIBLE) {
                            question_answer_ll.setVisibility(View.VISIBLE);
                        }
                        // A fresh multi-line EditText is built on every bind, limited to 200
                        // characters and tagged with the question position.
                        EditText textView = new EditText(getActivity());
                        textView.setMinLines(5);
                        textView.setHint("请在这里输入...(最多200字)");
                        textView.setGravity(Gravity.TOP);
                        textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        textView.setSingleLine(false);
                        textView.setHorizontallyScrolling(false);
                        textView.setTextColor(getResources().getColorStateList(R.color.button_text));
                        textView.setPadding(2, 2, 2, 2);
                        textView.setBackgroundResource(R.drawable.shape_editor_bg);
                        textView.setTag(R.id.tag_first, positionInContent);
                        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                        // This text is set before the watcher is attached, so it does not write
                        // back into the model.
                        textView.setText(questionList.get(positionInContent).getAnswerContent());
                        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                        question_answer_ll.addView(textView, -1, -2);
                        textView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The position is read from the view's tag, and each edit replaces
                                // that question's answerContent with the full current text.
                                if (questionList != null && textView.getTag(R.id.tag_first) != null) {
                                    int position = (int) textView.getTag(R.id.tag_first);
                                    questionList.get(position).setAnswerContent(textView.getText().toString());
                                }
                            }
                        });
                        String ans = data.getAnswerContent();
                        // Setting the text again now that the watcher is attached triggers
                        // afterTextChanged, which stores the same content back into the tagged
                        // question.
                        textView.setText(ans);
                    }
                }
            }
        };
        rv_question_list.setAdapter(universalRecyclerAdapter);
        // A default LinearLayoutManager lays the header, questions and footer out as a vertical
        // list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_question_list.setLayoutManager(linearLayoutManager);
    }

    private RelativeLayout initView(RelativeLayout main) {
        rv_question_list = (RecyclerView) main.findViewById(R.id.rv_question_list);
        shut_down = (TextView) main.findViewById(R.id.shut_down);
        shut_down.setOnClickListener(this);
        tv_question_title = (TextView) main.findViewById(R.id.tv_question_title);
        LinearLayout ll_questionnaire_word = (LinearLayout) main.findViewById(R.id.ll_questionnaire_word);
        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        // In landscape, the content block gets 15% of the screen width as padding on each side;
        // for example, a 1920x1080 display gives 288 px left and right.
        if (p.y < p.x) {
            ll_questionnaire_word.setPadding((int) (p.x * 0.15f), 0, (int) (p.x * 0.15f), 0);
        }
        return main;
    }

    private void init() {
        // This callback is only used by the GET in getWebDataPageUrlSuccess; the submit POST has
        // its own callback.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A failed request only shows a toast and logs the exception; the list stays
                // empty.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String s, String md5) {
                if (!TextUtils.isEmpty(s)) {
                    String url2 = request.url().toString();
                    url = url2;
                    // Only responses whose URL contains GetQuestionnaireDetail are handled; a JSON
                    // parse error is logged and the response is dropped.
                    if (url2.contains("GetQuestionnaireDetail")) {
                        InterfaceQuestionnaire interfaceQuestionnaire = null;
                        try {
                            interfaceQuestionnaire = GSONHelper.getInstance().fromJson(s, InterfaceQuestionnaire.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                        if (interfaceQuestionnaire == null) {
                            return;
                        }
                        questionnaire = interfaceQuestionnaire.getQuestionnaire();
                        if (universalRecyclerAdapter != null && (questionnaire != null)) {
                            // The parsed response is serialized under the work directory before
                            // the view is updated.
                            SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRE, interfaceQuestionnaire);
                            if (!TextUtils.isEmpty(questionnaire.getName())) {
                                tv_question_title.setText(questionnaire.getName());
                            }
                            questionList = questionnaire.getQuestionList();
                            if (questionList != null) {
                                // An empty question list does not reach changeData, so the adapter
                                // keeps its previous data, which is null on first load.
                                if (questionList != null && questionList.size() != 0) {
                                    universalRecyclerAdapter.changeData(questionnaire.getQuestionList());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // An error response only produces a retry toast.
                Toast.makeText(getActivity(), "获取数据出错,请重试", Toast.LENGTH_SHORT).show();
            }
        };
        // The base URL comes from getWebDataPageUrl() and the device id from the data provider;
        // loading starts as soon as the view is built.
        getWebDataPageUrlSuccess(getWebDataPageUrl(), DataProviderUtil.getInstance().getDataProvider().getDeviceId());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checkboxes of multi-choice rows carry both tags, and only once binding has
        // finished, so echo-time calls fall through here.
        if (buttonView.getTag(R.id.tag_first) != null && buttonView.getTag(R.id.tag_second) != null) {
            int position = (int) buttonView.getTag(R.id.tag_first);
            int i = (int) buttonView.getTag(R.id.tag_second);
            // A checked option adds its index once, so repeated events never duplicate it; a
            // missing answer list is created and stored back on the question.
            if (isChecked) {
                List<String> ansStrings = questionList.get(position).getAns();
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
                    // Because the argument is a String, this removes the matching element "i"
                    // rather than the element at position i.
                    ans.remove(i + "");
                }
            }
        }
    }

    /**
     * For example, with 10 questions where 6 have a selected option and 1 has typed text, the
     * result is 7; a question with only an empty string in answerContent does not count.
     */
    private int calculateAnswerCount() {
        int a = 0;
        for (Question q : questionList) {
            List<String> ans = q.getAns();
            if ((ans != null && !ans.isEmpty()) || !TextUtils.isEmpty(q.getAnswerContent())) {
                ++a;
            }
        }
        return a;
    }

    /**
     * Every question yields an AnswerModel, even when unanswered, in which case its optionIds is
     * an empty list; stored indices become option ids, e.g. ans ["1"] becomes the id of the second
     * option in getQuestionOptionList().
     */
    private InterfaceAnswer2 makeInterfaceAnswer2() {
        InterfaceAnswer2 interfaceAnswer2 = new InterfaceAnswer2();
        List<AnswerModel> answerModels = new ArrayList<>();
        for (Question q : questionList) {
            AnswerModel answerModel = new AnswerModel();
            answerModel.setQuestionId(q.getId());
            List<String> optionIdList = new ArrayList<>();
            List<String> ans = q.getAns();
            if (ans != null && !ans.isEmpty()) {
                for (String an : ans) {
                    if (!TextUtils.isEmpty(an)) {
                        optionIdList.add(q.getQuestionOptionList().get(Integer.parseInt(an)).getId());
                    }
                }
            } else if (!TextUtils.isEmpty(q.getAnswerContent())) {
                answerModel.setAnswerContent(q.getAnswerContent());
            }
            answerModel.setOptionIds(optionIdList);
            answerModels.add(answerModel);
        }
        interfaceAnswer2.setAnswerList(answerModels);
        interfaceAnswer2.setQuestionnaireId(questionnaire.getId());
        return interfaceAnswer2;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A null tag means the row is being rebound (cleared or echoing), so such events are
        // ignored.
        if (questionList == null || group.getTag() == null) {
            return;
        }
        int position = (int) group.getTag();
        // The checked button is found by comparing child ids with checkedId, and its child index
        // becomes the answer; the list is cleared first so a single-choice question holds exactly
        // one index.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (checkedId == radioButton.getId()) {
                //选中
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The count is taken before the payload is built, and is used both for the
                // direct-submit check and for the dialog text.
                alreadyAnswerCount = calculateAnswerCount();
                final InterfaceAnswer2 interfaceAnswer2 = makeInterfaceAnswer2();
                if (interfaceAnswer2 != null && !TextUtils.isEmpty(questionnaire.getId())) {
                }
                if (interfaceAnswer2 != null && questionList != null) {
                    // If every question is answered, the payload is submitted at once; otherwise a
                    // warning shows the counts, e.g. 7 done and 3 left out of 10, and submission
                    // happens only if the user confirms, while cancel only closes the dialog.
                    if (alreadyAnswerCount == questionList.size()) {
                        //直接提交
                        submitAnswers(interfaceAnswer2);
                    } else {
                        SweetAlertUtil.getInstance().showWarningDialog(getActivity(), "您已完成  " + alreadyAnswerCount + "  题,未完成  " + (questionList.size() - alreadyAnswerCount) + "  题,是否继续提交？", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                SweetAlertUtil.getInstance().dismissDialog();
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                submitAnswers(interfaceAnswer2);
                            }
                        });
                    }
                } else if (alreadyAnswerCount == 0) {
                    Toast.makeText(getActivity(), "请先做题,然后再提交", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shut_down:
                // The close button finishes the hosting activity without submitting.
                getActivity().finish();
                break;
        }
    }

    private void submitAnswers(final InterfaceAnswer2 interfaceAnswer2) {
        // When the questionnaire came from netType JSON, nothing is uploaded; the user just sees
        // the thank-you toast and the activity finishes.
        if (!TextUtils.isEmpty(netType)) {
            Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Without a base URL, the submission stops with a network error toast.
        if (TextUtils.isEmpty(webDataPageUrl)) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole answer set is sent as JSON in the form field InterfaceAnswer2, with the action
        // and the device id taken from SystemService in the query string.
        String uploadValue = GSONHelper.getInstance().toJson(interfaceAnswer2);
        String deviceId = SystemService.getDeviceId(getActivity());
        String url = webDataPageUrl + "?responderId=WardMediaQuestionnaire&action=SubmitQuestionnaireAnswer2&DeviceId=" + deviceId;
        Map<String, String> param = new HashMap<String, String>();
        param.put("InterfaceAnswer2", uploadValue);
        // The progress dialog is dismissed in each of the three callbacks below.
        SweetAlertUtil.getInstance().showProgressDialog(getActivity(), "正在提交,请稍后...");
        OkHttpHelper.getInstance().post(url, param, new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(getActivity(), "提交失败,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String s, String md5) {
                try {
                    // After a successful post, the questionnaire id is recorded in
                    // QuestionnaireSubmitLogDb before the activity finishes; an exception in any
                    // of these steps is caught and nothing more is done.
                    SweetAlertUtil.getInstance().dismissDialog();
                    QuestionnaireSubmitLogDb.getInstance(getActivity()).insert(questionnaire.getId());
                    Toast.makeText(getActivity(), "提交成功,谢谢评价", Toast.LENGTH_SHORT).show();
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

    private String workDirectory() {
        // The cache directory is a fixed subpath of the configured work directory.
        ConfigurationManager cmMgr = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return cmMgr.getWorkDirectory() + "/tv/questionnaire/fragment";
    }

    public void getWebDataPageUrlSuccess(String cloudWebDataPageUrl, String deviceId) {
        try {
            // When netType holds JSON, it is parsed into the questionnaire and the method returns
            // without any network call; if parsing throws, netType is cleared so both loading and
            // submitting use the network path. It also falls through to the request if the parsed
            // questionnaire or the adapter is null.
            if (!TextUtils.isEmpty(netType)) {
                try {
                    InterfaceQuestionnaire interfaceQuestionnaire = GSONHelper.getInstance().fromJson(netType, InterfaceQuestionnaire.class);
                    questionnaire = interfaceQuestionnaire.getQuestionnaire();
                    if (universalRecyclerAdapter != null && (questionnaire != null)) {
                        if (!TextUtils.isEmpty(questionnaire.getName())) {
                            tv_question_title.setText(questionnaire.getName());
                        }
                        if (!TextUtils.isEmpty(questionnaire.getStartWord())) {
                        }
                        questionList = questionnaire.getQuestionList();
                        if (questionList != null) {
                            if (questionnaire.getQuestionList() != null && questionnaire.getQuestionList().size() != 0) {
                                universalRecyclerAdapter.changeData(questionnaire.getQuestionList());
                            }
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
        // A request is made only when the base URL, the device id and idValue are all non-empty;
        // otherwise the list stays empty and no message is shown.
        if (TextUtils.isEmpty(cloudWebDataPageUrl) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(idValue)) {
            return;
        }
        // The query names the responder, the GetQuestionnaireDetail action, the questionnaire id
        // from idValue and the device id; callback recognizes the response by that action name.
        String webDataPageUrl = cloudWebDataPageUrl + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaireDetail&QuestionnaireId=" + idValue + "&DeviceId=" + deviceId;
        OkHttpHelper.getInstance().get(webDataPageUrl, callback);
    }
}

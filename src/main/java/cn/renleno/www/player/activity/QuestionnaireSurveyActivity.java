/*
 * Shows a numbered questionnaire list and opens DialogActivity for the clicked entry, passing its
 * id and its embedded questionnaire as JSON. The list comes from one of three sources: a JSON
 * string in the "net_type" extra, a GET request sent once the base activity reports the web data
 * page address, or a file saved under the work directory after the last successful request. A
 * non-empty net_type makes the network and file paths return early. Each path that finishes hides
 * the progress bar and shows either the list or the no-data text. The list is hidden while an
 * insert plays and shown again afterwards.
 */
package cn.renleno.www.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaire;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaires;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Questionnaire;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BackMainPageBaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 调查问卷界面
 */
public class QuestionnaireSurveyActivity extends BackMainPageBaseActivity {
    // 序列化问卷列表(本地文件)
    private static final String INTERFACEQUESTIONNAIRESLIST = "/InterfaceQuestionnairesList.txt";
    private RecyclerView questionnaires_list;// 问卷列表
    private TextView questionnaires_tvNoData; // 无数据
    private ProgressBar questionnaires_progressbar;// 进度条

    private LinearLayoutManager linearLayoutManager;
    private UniversalRecyclerAdapter<Questionnaire> universalRecyclerAdapter;
    /**
     * Row whose title was last marked selected, so the next click can clear it. It starts at row
     * 0.
     */
    private int outPosition = 0; // 记录上一次点击的位置
    /**
     * One callback, built in init, serves every request sent from getWebDataPageUrlSuccess.
     */
    private SimpleCallBack<String> callback;
    /**
     * Address of the last request. onError reads it to decide whether to fall back to the saved
     * file.
     */
    private String url;
    /**
     * Set only from a non-empty "net_type" extra. While it is non-empty, both web-address
     * callbacks return without loading.
     */
    private String netType = null; // 问卷列表数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_survey);
        // init must run first so netType and callback exist. initView finds questionnaires_list,
        // which the adapter and layout manager are attached to. The click listener needs the
        // adapter that initRecyclerView creates.
        init();
        initView();
        initRecyclerView();
        initRecyclerViewListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The player window stays PlayerActivity (this screen is no IPlayerWindow in this version).
        notSetTimeB = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // The listener removes itself on its first call, so it fires once per registration.
            // onStart runs on each return to the foreground, so a non-empty netType sends 11101
            // again after each return.
            questionnaires_list.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            questionnaires_list
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            if (!TextUtils.isEmpty(netType)) {// 只适用第一次单独加载
                                // Sent only after the list has been laid out, so any handling that
                                // fills the list runs against a measured view.
                                mNetHandler.sendEmptyMessage(11101);
                            }

                        }
                    });
        } catch (Exception e) {
            // Clearing netType lets the network and file paths load the list instead.
            netType = null;
        }
    }


    private void initRecyclerViewListener() {
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Questionnaire>() {

            @Override
            public void onItemClick(View view, int position, Questionnaire data) {

                // Rows scrolled out of view give null here and are skipped; their highlight is not
                // cleared.
                if (linearLayoutManager != null && linearLayoutManager.findViewByPosition(outPosition) != null) {
                    View viewByPosition = linearLayoutManager.findViewByPosition(outPosition);
                    viewByPosition.findViewById(R.id.questionnaire_text).setSelected(false);
                }

                TextView questionnaire_text = (TextView) view.findViewById(R.id.questionnaire_text);
                questionnaire_text.setSelected(true);

                // The new row becomes the one to clear on the next click, even when the click then
                // opens nothing.
                if (outPosition != position) {
                    outPosition = position;
                }

                // A row with no model or no id is highlighted but opens nothing.
                if (data == null || TextUtils.isEmpty(data.getId())) {
                    return;
                }

                Intent intent = new Intent(QuestionnaireSurveyActivity.this, DialogActivity.class);
                intent.putExtra("arg", "MODULE_QUESTIONNAIRE");
                intent.putExtra("id", data.getId());

                // 序列包含对象的问卷
                InterfaceQuestionnaire interfaceQuestionnaire = data.getInterfaceQuestionnaire();
                // Stays null when there is no embedded questionnaire or Gson throws, and that null
                // is still put in the "netType" extra.
                String jsonQuestionnaire = null;
                if (interfaceQuestionnaire != null) {
                    try {
                        jsonQuestionnaire = GSONHelper.getInstance().toJson(interfaceQuestionnaire);
                    } catch (Exception e) {
                    }
                }
                intent.putExtra("netType", jsonQuestionnaire);
                // Request code 101 identifies this launch.
                startActivityForResult(intent, 101);
            }
        });
    }

    private void initRecyclerView() {
        universalRecyclerAdapter = new UniversalRecyclerAdapter<Questionnaire>(R.layout.questionnaire_item, this, null) {
            @Override
            public void setContent(ViewHolder holder, Questionnaire model, int position) {
                TextView questionnaire_text = (TextView) holder.getItemView().findViewById(R.id.questionnaire_text);//问卷标题
                TextView questionnaire_id = (TextView) holder.getItemView().findViewById(R.id.questionnaire_id);//问卷序号

                // A null model leaves the row's texts as they were last bound.
                if (model != null) {
                    // 问卷序号
                    questionnaire_id.setText("   " + (position + 1) + "   ");
                    questionnaire_text.setText(model.getName());
                }

            }
        };
        questionnaires_list.setAdapter(universalRecyclerAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        questionnaires_list.setLayoutManager(linearLayoutManager);
        questionnaires_list.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL)); // 显示分割线
    }

    /**
     * 初始化组件
     */
    private void initView() {
        questionnaires_list = (RecyclerView) findViewById(R.id.questionnaires_list);
        questionnaires_tvNoData = (TextView) findViewById(R.id.questionnaires_tvNoData);
        questionnaires_progressbar = (ProgressBar) findViewById(R.id.questionnaires_progressbar);

        // 添加播放器组件
        FrameLayout framelayout_program_player = (FrameLayout) findViewById(R.id.framelayout_program_player);
        // programPlayer and textPlayer are inherited from the base activity and placed into this
        // layout's two frames.
        framelayout_program_player.addView(programPlayer);

        FrameLayout framelayout_text_player = (FrameLayout) findViewById(R.id.framelayout_text_player);
        framelayout_text_player.addView(textPlayer);
    }

    @Override
    protected void cInsert() {
        super.cInsert();

        try {
            // post queues the change on the view's UI thread, whichever thread calls cInsert.
            questionnaires_list.post(new Runnable() {
                @Override
                public void run() {
                    questionnaires_list.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    protected void noInset() {
        super.noInset();
        try {
            // Mirrors cInsert: the list becomes visible again once the insert ends.
            questionnaires_list.post(new Runnable() {
                @Override
                public void run() {
                    questionnaires_list.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
        }

    }

    private void init() {
        try {
            // An empty or missing extra leaves netType null, which enables the network path.
            String extra = getIntent().getStringExtra("net_type");
            if (!TextUtils.isEmpty(extra)) {
                netType = getIntent().getStringExtra("net_type");
            }
        } catch (Exception e) {
            netType = null;
        }
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A failed request hides the progress bar, shows the no-data text, toasts and
                // logs. It does not fall back to the saved file.
                if (questionnaires_progressbar.getVisibility() != View.GONE) {
                    questionnaires_progressbar.setVisibility(View.GONE);
                }
                if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
                    questionnaires_tvNoData.setVisibility(View.VISIBLE);
                }
                Toast.makeText(QuestionnaireSurveyActivity.this, getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String str, String sign) {
                // An empty body is ignored, so the progress bar stays visible.
                if (!TextUtils.isEmpty(str)) {
                    String requestUrl = request.url().toString();// 请求的url
                    // onError falls back to the cache only when url holds a GetQuestionnaires
                    // address. url is set here, and in onError from the failed response.
                    url = requestUrl;
                    // Only responses to the GetQuestionnaires action are parsed.
                    if (url.contains("GetQuestionnaires")) {
                        try {
                            InterfaceQuestionnaires interfaceQuestionnaires = GSONHelper.getInstance().fromJson(str, InterfaceQuestionnaires.class);
                            // Example: a list of 3 entries is saved and shown. A null or empty
                            // list shows the no-data text, and the previous file is kept.
                            if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null
                                    && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {

                                // Saved before display so that onError and
                                // getWebDataPageUrlDefeated can show the last good list.
                                SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, interfaceQuestionnaires.getQuestionnaireList()); // 序列化问卷列表-本地文件

                                universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                                if (questionnaires_progressbar.getVisibility() != View.GONE) {
                                    questionnaires_progressbar.setVisibility(View.GONE);
                                }
                                if (questionnaires_tvNoData.getVisibility() != View.GONE) {
                                    questionnaires_tvNoData.setVisibility(View.GONE);
                                }

                            } else {

                                if (questionnaires_progressbar.getVisibility() != View.GONE) {
                                    questionnaires_progressbar.setVisibility(View.GONE);
                                }
                                if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
                                    questionnaires_tvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            // A parse error is only logged; the progress bar and no-data text keep
                            // their current state.
                            PlayerLogWriter.getLogWriter().log(e);
                        }


                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                if (response != null && response.request() != null) {
                    // Without a response, url keeps the address of the last successful request.
                    url = response.request().url().toString();
                }

                // Only an error on the GetQuestionnaires request falls back to the saved list.
                // Other errors change nothing on screen.
                if (!TextUtils.isEmpty(url) && url.contains("GetQuestionnaires")) {// 获取问卷列表数据 接口
                    List<Questionnaire> outInterfaceQuestionnairesList = null;
                    try {
                        // Any read or parse error is logged and leaves the list null, which shows
                        // the no-data text below.
                        outInterfaceQuestionnairesList = (List<Questionnaire>) SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, new TypeToken<List<Questionnaire>>() {
                        }.getType());
                    } catch (Exception e1) {
                        PlayerLogWriter.getLogWriter().log(e1);
                    }

                    if (outInterfaceQuestionnairesList != null && outInterfaceQuestionnairesList.size() != 0) {
                        if (questionnaires_progressbar.getVisibility() != View.GONE) {
                            questionnaires_progressbar.setVisibility(View.GONE);
                        }
                        if (questionnaires_tvNoData.getVisibility() != View.GONE) {
                            questionnaires_tvNoData.setVisibility(View.GONE);
                        }

                        universalRecyclerAdapter.changeData(outInterfaceQuestionnairesList);
                    } else {

                        if (questionnaires_progressbar.getVisibility() != View.GONE) {
                            questionnaires_progressbar.setVisibility(View.GONE);
                        }
                        if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
                            questionnaires_tvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void singleTV() {
        try {
            // Parses the extra as the same structure the network returns. Any exception clears
            // netType and leaves the views unchanged.
            InterfaceQuestionnaires interfaceQuestionnaires = GSONHelper.getInstance().fromJson(netType, InterfaceQuestionnaires.class);
            if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null
                    && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
                universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                if (questionnaires_progressbar.getVisibility() != View.GONE) {
                    questionnaires_progressbar.setVisibility(View.GONE);
                }
                if (questionnaires_tvNoData.getVisibility() != View.GONE) {
                    questionnaires_tvNoData.setVisibility(View.GONE);
                }

            } else {

                if (questionnaires_progressbar.getVisibility() != View.GONE) {
                    questionnaires_progressbar.setVisibility(View.GONE);
                }
                if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
                    questionnaires_tvNoData.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            netType = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an insert plays, every key is consumed and nothing reaches the base class.
        if (insert) {// 插播
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void getWebDataPageUrlSuccess() {
        try {
            if (!TextUtils.isEmpty(netType)) {// 只适用第一次单独加载
                return;
            }
        } catch (Exception e) {
            netType = null;
        }
        // If either value is empty, no request is sent and the progress bar stays visible.
        if (!TextUtils.isEmpty(webDataPageUrl) && !TextUtils.isEmpty(deviceId)) {
            // With address A and device id D1, the request is A followed by
            // "?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=D1". The
            // action name is what onSuccess and onError match on.
            String requestUrl = webDataPageUrl
                    + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=" + deviceId;
            OkHttpHelper.getInstance().get(requestUrl, callback);
        }
    }

    @Override
    protected void getWebDataPageUrlDefeated() {
        try {
            if (!TextUtils.isEmpty(netType)) {// 只适用第一次单独加载
                return;
            }
        } catch (Exception e) {
            netType = null;
        }
        // Without a web address, the last saved list is shown, following the same rules as the
        // fallback in onError.
        List<Questionnaire> outInterfaceQuestionnairesList = null;
        try {
            outInterfaceQuestionnairesList = (List<Questionnaire>) SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, new TypeToken<List<Questionnaire>>() {
            }.getType());
        } catch (Exception e1) {
            PlayerLogWriter.getLogWriter().log(e1);
        }

        if (outInterfaceQuestionnairesList != null && outInterfaceQuestionnairesList.size() != 0) {
            if (questionnaires_progressbar.getVisibility() != View.GONE) {
                questionnaires_progressbar.setVisibility(View.GONE);
            }
            if (questionnaires_tvNoData.getVisibility() != View.GONE) {
                questionnaires_tvNoData.setVisibility(View.GONE);
            }

            universalRecyclerAdapter.changeData(outInterfaceQuestionnairesList);
        } else {

            if (questionnaires_progressbar.getVisibility() != View.GONE) {
                questionnaires_progressbar.setVisibility(View.GONE);
            }
            if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
                questionnaires_tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void tvModularToActivity(String msg) {


    }

    /**
     * 序列化工作目录
     */
    private String workDirectory() {// 工作目录/tv/questionnaire
        // Combined with the file name constant, the list is stored at the work directory plus
        // "/tv/questionnaire/InterfaceQuestionnairesList.txt".
        return ((ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()
                + "/tv/questionnaire";
    }
}

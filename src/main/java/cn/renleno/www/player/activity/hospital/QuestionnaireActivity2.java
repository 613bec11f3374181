/*
 * Shows a list of questionnaires and opens a dialog activity for the one the user picks. onCreate
 * first builds the shared HTTP callback, then the views and adapter, and only then loads data. The
 * list comes either from SingleTVManager or from a getQuestionnaires request. A successful
 * non-empty response is written to a cache file, and onError reads that file back. The fields url,
 * questionnaireCount and outPosition are shared between the callback, the click listener and
 * onActivityResult, and decide whether the activity closes after a dialog returns.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaire;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.InterfaceQuestionnaires;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Questionnaire;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 调查问卷列表界面
 */

public class QuestionnaireActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the return from DialogQuestionnaireActivity.
     */
    private static final int DIALOGQACTIVITY = 101;
    /**
     * File name appended to workDirectory(). It holds the last non-empty list from a successful
     * response and is read back only in onError.
     */
    private static final String INTERFACEQUESTIONNAIRESLIST = "/InterfaceQuestionnairesList.txt";
    private RecyclerView questionnaires_list;
    private TextView questionnaires_tvNoData;
    private ProgressBar questionnaires_progressbar;
    private TextView shut_down;
    private UniversalRecyclerAdapter<Questionnaire> universalRecyclerAdapter;
    private String url;
    private SimpleCallBack<String> callback;
    private int outPosition = 0;//记录当前选中的item的position,默认为零,用来查找此时处于选中的view
    private LinearLayoutManager linearLayoutManager;
    private int questionnaireCount = 0;//结合interfaceQuestionnaires.getQuestionnaireList()集合的大小来判断结束问卷调查activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below must keep their order. callback must exist before initData sends the
        // request, initView must bind questionnaires_list before initRecyclerView uses it, and the
        // item listener can only be set on the adapter once initRecyclerView has created it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_survey2);
        init();
        initView();
        initRecyclerView();
        initRecyclerViewListener();
        initData();
    }

    /**
     * Moves the selected highlight to the clicked row and opens that questionnaire. Every click
     * opens it, including a repeated click on the row already selected.
     */
    private void initRecyclerViewListener() {
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Questionnaire>() {
            @Override
            public void onItemClick(View view, int position, Questionnaire data) {
                // findViewByPosition returns null for a row that is not laid out, such as one
                // scrolled off screen, so the old highlight is cleared only while its view exists.
                // Before the first click outPosition is 0, so row 0 is the one un-highlighted.
                if (linearLayoutManager != null && linearLayoutManager.findViewByPosition(outPosition) != null) {
                    linearLayoutManager.findViewByPosition(outPosition).findViewById(R.id.questionnaire_text).setSelected(false);
                }
                ((TextView)view.findViewById(R.id.questionnaire_text)).setSelected(true);
                if (outPosition != position) {
                    outPosition = position;
                }
                startActivityByQuestionnaireData(data);
            }
        });
    }

    /**
     * Does nothing for a null item or an empty id. Otherwise it sends the id, a fixed "arg" value
     * and the item's InterfaceQuestionnaire as JSON in "netType". netType stays null when the item
     * has none or when serialization throws.
     */
    private void startActivityByQuestionnaireData(Questionnaire data) {
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            Intent intent = new Intent(QuestionnaireActivity2.this, DialogQuestionnaireActivity.class);
            intent.putExtra("arg", "MODULE_QUESTIONNAIRE_2");
            intent.putExtra("id", data.getId());
            InterfaceQuestionnaire interfaceQuestionnaire = data.getInterfaceQuestionnaire();
            String netType = null;
            if (interfaceQuestionnaire != null) {
                try {
                    netType = GSONHelper.getInstance().toJson(interfaceQuestionnaire);
                } catch (Exception e) {

                }
            }
            intent.putExtra("netType", netType);
            // The result arrives in onActivityResult under DIALOGQACTIVITY, which may then close
            // this list.
            startActivityForResult(intent, DIALOGQACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the dialog counts, whatever resultCode or data. With 0 or 1
        // questionnaires the list closes too. questionnaireCount is set from a network response or
        // in single-TV mode, so only lists shown from the cache leave it at 0.
        switch (requestCode) {
            case DIALOGQACTIVITY:
                if (questionnaireCount <= 1) {
                    finish();
                }
                break;
        }
    }

    private void initRecyclerView() {
        // The adapter starts with null data and is filled later through changeData by the callback
        // or initData.
        universalRecyclerAdapter = new UniversalRecyclerAdapter<Questionnaire>(R.layout.questionnaire_item2,
                QuestionnaireActivity2.this, null) {

            @Override
            public void setContent(ViewHolder viewHolder, Questionnaire data, int position) {
                TextView questionnaireTitle = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_text);
                TextView questionnaireId = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_id);
                if (data != null) {
                    // Rows are numbered from 1 with three spaces of padding on each side, so
                    // position 0 shows "   1   ".
                    questionnaireId.setText("   " + (position + 1) + "   ");
                    questionnaireTitle.setText(data.getName());
                }

            }
        };
        //设置适配器
        questionnaires_list.setAdapter(universalRecyclerAdapter);

        //设置布局管理器
        linearLayoutManager = new LinearLayoutManager(QuestionnaireActivity2.this);
        // Kept in a field so the click listener can find the previously selected row's view.
        questionnaires_list.setLayoutManager(linearLayoutManager);
        //添加分割线
        questionnaires_list.addItemDecoration(new DividerItemDecoration(QuestionnaireActivity2.this
                , LinearLayoutManager.VERTICAL));
    }

    private void initView() {
        questionnaires_list = (RecyclerView) findViewById(R.id.questionnaires_list);
        questionnaires_tvNoData = (TextView) findViewById(R.id.questionnaires_tvNoData);
        questionnaires_progressbar = (ProgressBar) findViewById(R.id.questionnaires_progressbar);
        shut_down = (TextView) findViewById(R.id.shut_down);
        // A click on shut_down reaches onClick below and finishes the activity.
        shut_down.setOnClickListener(this);
    }

    private void init() {
        // One callback serves every request sent through OkHttpHelper from this activity. Its
        // handlers hide the progress bar and show either the list or the no-data text.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // On failure the no-data text and a toast are shown and the exception is logged.
                // This path does not read the cache file; only onError does.
                if (questionnaires_progressbar.getVisibility() != View.GONE)
                    questionnaires_progressbar.setVisibility(View.GONE);
                if (questionnaires_tvNoData.getVisibility() != View.VISIBLE)
                    questionnaires_tvNoData.setVisibility(View.VISIBLE);
                Toast.makeText(QuestionnaireActivity2.this,
                        getResources().getString(R.string.hospital_questionnaire_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String responseStr, String tag, String msg) {
                // An empty body returns before any view changes, so the progress bar stays
                // visible.
                if (TextUtils.isEmpty(responseStr)) {
                    return;
                }
                String requestUrl = request.url().toString();
                // onError reads this field to tell which request failed; it is also set when the request is sent.
                url = requestUrl;
                // Only responses whose URL contains getQuestionnaires are handled here.
                if (requestUrl.contains("getQuestionnaires")) {
                    try {
                        InterfaceQuestionnaires interfaceQuestionnaires = GSONHelper.getInstance().fromJson(responseStr, InterfaceQuestionnaires.class);
                        // Only a non-empty list is cached and shown. The cache is written before
                        // the adapter changes, so an exception from parsing or from the write goes
                        // to the catch below, which only logs and leaves the views unchanged.
                        if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
                            SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, interfaceQuestionnaires.getQuestionnaireList());
                            universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                            // Recorded so that onActivityResult can decide whether to finish; a
                            // count of 1 or less closes the list after the dialog returns.
                            questionnaireCount = interfaceQuestionnaires.getQuestionnaireList().size();
                            if (questionnaires_progressbar.getVisibility() != View.GONE)
                                questionnaires_progressbar.setVisibility(View.GONE);
                            if (questionnaires_tvNoData.getVisibility() != View.GONE)
                                questionnaires_tvNoData.setVisibility(View.GONE);
                            // A lone questionnaire opens at once. When its dialog returns,
                            // questionnaireCount is 1, so the list finishes as well.
                            if (questionnaireCount == 1) {
                                startActivityByQuestionnaireData(interfaceQuestionnaires.getQuestionnaireList().get(0));
                            }
                        } else {
                            if (questionnaires_progressbar.getVisibility() != View.GONE)
                                questionnaires_progressbar.setVisibility(View.GONE);
                            if (questionnaires_tvNoData.getVisibility() != View.VISIBLE)
                                questionnaires_tvNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Falls back to the cached list only when the last request URL was
                // getQuestionnaires. This path never sets questionnaireCount, so it keeps its
                // previous value.
                if (!TextUtils.isEmpty(url) && url.contains("getQuestionnaires")) {
                    List<Questionnaire> outInterfaceQuestionnairesList = null;
                    try {
                        // The TypeToken supplies the generic List<Questionnaire> type, which
                        // cannot be given as a plain class. A missing or unreadable file is logged
                        // and leaves the list null, and the no-data text is shown.
                        outInterfaceQuestionnairesList = SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST,
                                new TypeToken<List<Questionnaire>>() {
                                }.getType());
                    } catch (Exception e1) {
                        PlayerLogWriter.getLogWriter().log(e1);
                    }
                    if (outInterfaceQuestionnairesList != null && outInterfaceQuestionnairesList.size() != 0) {
                        if (questionnaires_progressbar.getVisibility() != View.GONE)
                            questionnaires_progressbar.setVisibility(View.GONE);
                        if (questionnaires_tvNoData.getVisibility() != View.GONE)
                            questionnaires_tvNoData.setVisibility(View.GONE);
                        universalRecyclerAdapter.changeData(outInterfaceQuestionnairesList);
                    } else {
                        if (questionnaires_progressbar.getVisibility() != View.GONE)
                            questionnaires_progressbar.setVisibility(View.GONE);
                        if (questionnaires_tvNoData.getVisibility() != View.VISIBLE)
                            questionnaires_tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cache directory under the ConfigurationManager work directory with "/tv/questionnaire"
     * appended. The same path is used for the write in onSuccess and the read in onError.
     */
    private String workDirectory() {
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tv/questionnaire";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shut_down:
                finish();
                break;
        }
    }

    private void initData() {
        // Single-TV mode takes the list from SingleTVManager and records its count. It makes no
        // request, writes no cache and does not auto-open a lone questionnaire.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            InterfaceQuestionnaires interfaceQuestionnaires = null;
            try {
                interfaceQuestionnaires = singleTVManager.getInterfaceQuestionnaires();
                // If SingleTVManager returns null, reading its list throws. The catch only logs,
                // so the progress bar stays visible.
                if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
                    universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                    questionnaireCount = interfaceQuestionnaires.getQuestionnaireList().size();
                    if (questionnaires_progressbar.getVisibility() != View.GONE)
                        questionnaires_progressbar.setVisibility(View.GONE);
                    if (questionnaires_tvNoData.getVisibility() != View.GONE)
                        questionnaires_tvNoData.setVisibility(View.GONE);
                } else {
                    if (questionnaires_progressbar.getVisibility() != View.GONE)
                        questionnaires_progressbar.setVisibility(View.GONE);
                    if (questionnaires_tvNoData.getVisibility() != View.VISIBLE)
                        questionnaires_tvNoData.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
            // If getWebUrl() returns W, the request goes to W +
            // "/wm-api/wm/inpatient/getQuestionnaires?DeviceId=" + mDeviceId. When either value is
            // empty, no request is sent and the progress bar stays.
            String webDataPageUrl = mServerManager.getWebUrl() + "/wm-api/wm/inpatient/getQuestionnaires?DeviceId=" + mDeviceId;
            // Set before sending so that onError can tell this request apart even if no success
            // has recorded a URL yet.
            url = webDataPageUrl;
            OkHttpHelper.getInstance().get(webDataPageUrl, callback);
        }
    }
}

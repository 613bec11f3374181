/*
 * Lists the questionnaires for this device and opens a dialog screen for the one clicked. onCreate
 * builds the network callback first, then the views, adapter and click listener, and only then
 * calls initData. initData takes the list from the single-TV manager, or requests it from the
 * server with the device ID. A non-empty server list is shown and written to a cache file under
 * the work directory; after a request error that cache is read back and shown instead.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class QuestionnaireActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult when the questionnaire dialog is opened.
     */
    private static final int DIALOGQACTIVITY = 101;
    /**
     * File name added to workDirectory(); onSuccess writes this path and onError reads it.
     */
    private static final String INTERFACEQUESTIONNAIRESLIST = "/InterfaceQuestionnairesList.txt";   //缓存接口问卷列表

    private RecyclerView recyclerViewQuestions;
    private TextView tvNoDataQuestionnaires;
    /**
     * Last request URL recorded by the callbacks; onError reads the cache only when this is
     * non-empty.
     */
    private String url;
    private ProgressBar mProgressbarQuestion;
    /**
     * Index of the row marked as selected, so its highlight can be cleared when another row is
     * clicked; it starts at the first row.
     */
    private int outPosition = 0;
    private LinearLayoutManager linearLayoutManager;
    private UniversalRecyclerAdapter<Questionnaire> universalRecyclerAdapter;
    private SimpleCallBack<InterfaceQuestionnaires> questionCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_survey);
        // init must run before initData, which hands questionCallBack to the request, and
        // initRecyclerView needs the RecyclerView that initView finds.
        init();
        initView();
        initRecyclerView();
        initRecyclerViewListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 问卷列表点击监听
     */
    private void initRecyclerViewListener() {
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Questionnaire>() {
            @Override
            public void onItemClick(View view, int position, Questionnaire data) {
                // findViewByPosition returns null when the old row is not laid out, for example
                // after it scrolls away, and then clearing its highlight is skipped.
                if (linearLayoutManager != null && linearLayoutManager.findViewByPosition(outPosition) != null) {
                    linearLayoutManager.findViewByPosition(outPosition).findViewById(R.id.questionnaire_text).setSelected(false);
                }
                ((TextView) view.findViewById(R.id.questionnaire_text)).setSelected(true);
                if (outPosition != position) {
                    outPosition = position;
                }

                // The clicked row is highlighted even when it has no id; only the dialog launch is
                // skipped.
                if (data == null || TextUtils.isEmpty(data.getId())) {
                    return;
                }
                Intent intent = new Intent(QuestionnaireActivity.this, DialogQuestionnaireActivity.class);
                intent.putExtra("arg", "MODULE_QUESTIONNAIRE");
                intent.putExtra("id", data.getId());
                InterfaceQuestionnaire interfaceQuestionnaire = data.getInterfaceQuestionnaire();
                // Stays null when the item has no interface questionnaire or its JSON conversion
                // throws, and that null is still put in the intent.
                String netType = null;
                if (interfaceQuestionnaire != null) {
                    try {
                        netType = GSONHelper.getInstance().toJson(interfaceQuestionnaire);
                    } catch (Exception e) {
                    }
                }
                intent.putExtra("netType", netType);
                startActivityForResult(intent, DIALOGQACTIVITY);
            }
        });
    }

    private void initRecyclerView() {
        universalRecyclerAdapter = new UniversalRecyclerAdapter<Questionnaire>(R.layout.questionnaire_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, Questionnaire data, int position) {
                TextView questionnaireTitle = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_text);
                TextView questionnaireId = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_id);
                if (data != null) {
                    // The row number is 1-based with three spaces on each side; a null item sets
                    // neither text, so a reused row keeps what it showed before.
                    questionnaireId.setText("   " + (position + 1) + "   ");
                    questionnaireTitle.setText(data.getName());
                }
            }
        };
        recyclerViewQuestions.setAdapter(universalRecyclerAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewQuestions.setLayoutManager(linearLayoutManager);
        recyclerViewQuestions.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)); //设置分割线
    }

    private void initView() {
        recyclerViewQuestions = (RecyclerView) findViewById(R.id.questionnaires_list);
        tvNoDataQuestionnaires = (TextView) findViewById(R.id.questionnaires_tvNoData);
        mProgressbarQuestion = (ProgressBar) findViewById(R.id.questionnaires_progressbar);
    }

    private void init() {
        // Created once here and handed to the single request that initData makes.
        questionCallBack = new SimpleCallBack<InterfaceQuestionnaires>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Unlike onError, a failure does not fall back to the cache: it hides the progress
                // bar, shows the no-data text and a toast, and logs the exception.
                mProgressbarQuestion.setVisibility(View.GONE);
                tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                Toast.makeText(QuestionnaireActivity.this, QuestionnaireActivity.this.getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceQuestionnaires interfaceQuestionnaires, String msg, String md5) {
                // A null body returns before url is recorded and leaves the views as they are.
                if (interfaceQuestionnaires == null)
                    return;
                // Recorded on success and on error. onError uses it to decide whether reading the
                // cache is worthwhile.
                String url = request.url().toString();
                QuestionnaireActivity.this.url = url;
                try {
                    // Only a non-empty list is cached and shown; an empty or missing list shows
                    // the no-data text and leaves the cache file as it was, so onError can still
                    // fall back to the last good list.
                    if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
                        // Written before changeData, so if serialization throws, the catch skips
                        // both the adapter update and the view changes.
                        SerializeUtil.serialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, interfaceQuestionnaires.getQuestionnaireList());  //把列表写入本地缓存文件
                        universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.GONE);
                    } else {
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                //查询本地缓存
                if (response != null) {
                    // The failing response's URL counts too, so an error response allows the cache
                    // read even before any success.
                    QuestionnaireActivity.this.url = response.request().url().toString();
                }
                // When response is null and no earlier call stored url, the cache is not read and
                // the views are left unchanged.
                if (!TextUtils.isEmpty(QuestionnaireActivity.this.url)) {
                    List<Questionnaire> outInterfaceQuestionnairesList = null;
                    try {
                        // Read with a TypeToken that describes List<Questionnaire>; if deserialize
                        // throws, the exception is logged and the list stays null, which leads to
                        // the no-data branch.
                        outInterfaceQuestionnairesList = (List<Questionnaire>) SerializeUtil.deserialize(workDirectory() + INTERFACEQUESTIONNAIRESLIST, new TypeToken<List<Questionnaire>>() {
                        }.getType());
                    } catch (Exception exception) {
                        PlayerLogWriter.getLogWriter().log(exception);
                    }
                    if (outInterfaceQuestionnairesList != null && outInterfaceQuestionnairesList.size() != 0) {
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.GONE);
                        universalRecyclerAdapter.changeData(outInterfaceQuestionnairesList);
                    } else {
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    private String workDirectory() {
        // The configured work directory plus /tv/questionnaire, so the cache file is that
        // directory followed by /InterfaceQuestionnairesList.txt.
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/tv/questionnaire";
    }

    private void initData() {
        // In single-TV mode the list comes from SingleTVManager, with no request and no cache
        // write.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceQuestionnaires interfaceQuestionnaires = singleTVManager.getInterfaceQuestionnaires();
                if (interfaceQuestionnaires != null && interfaceQuestionnaires.getQuestionnaireList() != null && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
                    universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                    mProgressbarQuestion.setVisibility(View.GONE);
                    tvNoDataQuestionnaires.setVisibility(View.GONE);
                } else {
                    mProgressbarQuestion.setVisibility(View.GONE);
                    tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                PlayerLogWriter.getLogWriter().log(exception);
            }
        } else {
            // Without a server URL or device ID no request is made and the views are not changed.
            if (TextUtils.isEmpty(this.mServerManager.getWebUrl()) || TextUtils.isEmpty(mDeviceId))  //后台地址或设备ID为空
                return;
            // The device ID goes in the DeviceId query parameter; the outcome arrives at
            // questionCallBack's onSuccess, onFailure or onError.
            String webDataPageUrl = this.mServerManager.getWebUrl() + "/wm-api/wm/inpatient/getQuestionnaires?DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(webDataPageUrl, questionCallBack);
        }
    }
}

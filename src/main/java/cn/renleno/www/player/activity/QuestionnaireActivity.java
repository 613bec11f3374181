/*
 * Shows a list of questionnaires and opens the one the user picks in DialogQuestionnaireActivity.
 * onCreate builds the callback, binds the views, creates the adapter and its click listener, and
 * only then loads data, because both loading paths write to the adapter and to the progress and
 * no-data views. On a single-TV setup the list comes straight from SingleTVManager. Otherwise a
 * GET request is sent, and its callback shows the list and saves a non-empty one to a file under
 * the work directory. If the request errors, that file is read back and shown instead, and the url
 * field decides whether that fallback runs.
 */
package cn.renleno.www.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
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
 * 调查问卷展示
 */
public class QuestionnaireActivity extends BaseActivity {
    private RecyclerView recyclerViewQuestions;//问卷列表
    private UniversalRecyclerAdapter<Questionnaire> universalRecyclerAdapter;//适配器

    private ProgressBar mProgressbarQuestion;
    private TextView tvNoDataQuestionnaires;

    private String url;//请求的网址
    private SimpleCallBack<InterfaceQuestionnaires> questionCallBack;

    /**
     * Adapter position of the row last marked selected. It starts at 0, so the first click clears
     * row 0's selection if that row is laid out.
     */
    private int outPosition = 0;
    /**
     * File name appended to workDirectory(). onSuccess writes this file and onError reads it, so
     * both must build the same path.
     */
    private static final String INTERFACEQUESTIONNAIRESLIST = "/InterfaceQuestionnairesList.txt";

    private LinearLayoutManager linearLayoutManager;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_survey);
        // init must run before initData, which passes questionCallBack to the request.
        // initRecyclerView must run before initRecyclerViewListener, which registers on the
        // adapter that initRecyclerView creates.
        init();
        initView();
        initRecyclerView();
        initRecyclerViewListener();
        initData();
    }

    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onStart() {
        super.onStart();

    }

    /**
     * 初始化RecyclerView的item监听事件
     */
    private void initRecyclerViewListener() {
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Questionnaire>() {
            @Override
            public void onItemClick(final View view, int position, Questionnaire data) {
                //将上一条的id控件选中状态设置为false
                if (linearLayoutManager != null && linearLayoutManager.findViewByPosition(outPosition) != null) {
                    linearLayoutManager.findViewByPosition(outPosition)
                            .findViewById(R.id.questionnaire_text)
                            .setSelected(false);
                }
                //将点击条的id控件设置为选中状态
                ((TextView) view.findViewById(R.id.questionnaire_text)).setSelected(true);
                if (outPosition != position) {
                    outPosition = position;
                }
                // An item with no id opens nothing, although the selection still moves to it.
                if (data != null && !TextUtils.isEmpty(data.getId())) {
                    Intent intent = new Intent(QuestionnaireActivity.this, DialogQuestionnaireActivity.class);
                    // The dialog gets a module tag and the questionnaire id. Under netType it gets
                    // the item's InterfaceQuestionnaire as JSON, or null when there is none or
                    // serializing throws.
                    intent.putExtra("arg", "MODULE_QUESTIONNAIRE");
                    intent.putExtra("id", data.getId());
                    InterfaceQuestionnaire interfaceQuestionnaire = data.getInterfaceQuestionnaire();
                    String netType =null;
                    if (interfaceQuestionnaire != null) {
                        try {
                            netType = GSONHelper.getInstance().toJson(interfaceQuestionnaire);
                        }catch (Exception e){

                        }
                    }
                    intent.putExtra("netType", netType);
                    // Request code 101. Nothing in this class reads the result.
                    startActivityForResult(intent,101);
                }
            }
        });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // setContent numbers rows from 1 and shows the name. Position 0, for example, shows "   1
        // ", padded with three spaces on each side.
        universalRecyclerAdapter = new UniversalRecyclerAdapter<Questionnaire>(R.layout.questionnaire_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, Questionnaire data, int position) {
                TextView questionnaireTitle = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_text);
                TextView questionnaireId = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_id);
                if (data != null) {//为item控件赋值
                    questionnaireId.setText("   " + (position + 1) + "   ");
                    questionnaireTitle.setText(data.getName());
                }
            }
        };
        recyclerViewQuestions.setAdapter(universalRecyclerAdapter);
        // Kept in a field so the click listener can find the previously selected row by its
        // position.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewQuestions.setLayoutManager(linearLayoutManager);
        recyclerViewQuestions.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void initView() {
        recyclerViewQuestions = (RecyclerView) findViewById(R.id.questionnaires_list);
        tvNoDataQuestionnaires = (TextView) findViewById(R.id.questionnaires_tvNoData);
        mProgressbarQuestion = (ProgressBar) findViewById(R.id.questionnaires_progressbar);
    }

    private void init(){
        questionCallBack = new SimpleCallBack<InterfaceQuestionnaires>(){
            @Override
            public void onFailure(Request request, Exception e) {
                // A failed request only hides the progress bar, shows the no-data text, shows a
                // toast and logs the error. Unlike onError, it does not read the cache.
                mProgressbarQuestion.setVisibility(View.GONE);
                tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                Toast.makeText(QuestionnaireActivity.this,getResources().getString(R.string.hospital_questionnaire_channel_failure),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceQuestionnaires interfaceQuestionnaires, String md5) {
                if(interfaceQuestionnaires == null){
                    return;
                }
                // The request URL is stored when the request is made and again on success, so
                // onError can fall back to the cache even for the first request.
                String url = request.url().toString();
                QuestionnaireActivity.this.url = url;
                try {
                    // Only a non-empty list is saved and shown, so an empty or null list never
                    // overwrites the cached file and shows the no-data text instead.
                    if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList()!=null && interfaceQuestionnaires.getQuestionnaireList().size()!=0) {
                        // Saving comes before changeData. If serialize throws, the catch logs the
                        // error and the new list is not shown.
                        SerializeUtil.serialize( workDirectory()+INTERFACEQUESTIONNAIRESLIST,interfaceQuestionnaires.getQuestionnaireList());
                        universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.GONE);
                    } else {
                        mProgressbarQuestion.setVisibility(View.GONE);
                        tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // The fallback runs only once url is set. A missing or unreadable cache file is
                // logged, left as null and handled like an empty list, so the no-data text
                // appears.
                if (!TextUtils.isEmpty(url)) {
                    List<Questionnaire> outInterfaceQuestionnairesList = null;
                    try {
                        // The TypeToken passes the full List<Questionnaire> type, so the elements
                        // are read back as Questionnaire objects.
                        outInterfaceQuestionnairesList = (List<Questionnaire>) SerializeUtil.deserialize(workDirectory()+INTERFACEQUESTIONNAIRESLIST, new TypeToken<List<Questionnaire>>(){}.getType());
                    } catch (Exception ex) {
                        PlayerLogWriter.getLogWriter().log(ex);

                    }

                    if (outInterfaceQuestionnairesList!=null && outInterfaceQuestionnairesList.size()!=0) {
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
    private String workDirectory(){
        // The cache path is the configured work directory plus "/tv/questionnaire", giving
        // "<work>/tv/questionnaire/InterfaceQuestionnairesList.txt".
        return ((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/tv/questionnaire";
    }

    private void initData() {
        // Single-TV mode reads the list directly. It makes no request and writes no cache file.
        if(SingleTVManager.isSingleTv()){
            SingleTVManager singleTVManager = (SingleTVManager)ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try{
                InterfaceQuestionnaires interfaceQuestionnaires = singleTVManager.getInterfaceQuestionnaires();
                if (interfaceQuestionnaires!=null && interfaceQuestionnaires.getQuestionnaireList()!=null && interfaceQuestionnaires.getQuestionnaireList().size()!=0) {
                    universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
                    mProgressbarQuestion.setVisibility(View.GONE);
                    tvNoDataQuestionnaires.setVisibility(View.GONE);
                } else {
                    mProgressbarQuestion.setVisibility(View.GONE);
                    tvNoDataQuestionnaires.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        }else {
            // With no page URL or device id, the method returns before setting url or sending a
            // request, so neither callback runs and the views keep their layout state.
            if(TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)){
                return;
            }
            // For example, a page URL "<page>" and device id "D1" give
            // "<page>?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=D1".
            String url =getWebDataPageUrl() + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=" + mDeviceId;
            this.url = url;
            OkHttpHelper.getInstance().get(url, questionCallBack);
        }
    }
}

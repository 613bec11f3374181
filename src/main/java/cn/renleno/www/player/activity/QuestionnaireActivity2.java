/*
 * Lists questionnaires with a close button and can skip the list when there is only one
 * questionnaire. Data comes from SingleTVManager on a single-TV setup, or from a GET request whose
 * raw string response is parsed here with GSONHelper. A non-empty parsed list is cached to a file,
 * and onError reads that file back. The successful loads set questionnaireCount, which controls
 * two things: exactly one questionnaire from the network opens the dialog at once, and
 * onActivityResult finishes the activity after the dialog when the count is 0 or 1. Item clicks
 * and that automatic opening both go through startActivityByQuestionnaireData.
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

public class QuestionnaireActivity2 extends BaseActivity implements View.OnClickListener {

	private RecyclerView questionnaires_list;
	private TextView questionnaires_tvNoData;
	private ProgressBar questionnaires_progressbar;
	private TextView shut_down;

	private String url;
	/**
	 * Adapter position of the row last marked selected. It starts at 0.
	 */
	private int outPosition = 0;
	/**
	 * A successful network response or single-TV loading sets this count. After a cache
	 * fallback it stays 0, so onActivityResult finishes the activity after any dialog.
	 */
	private int questionnaireCount =0;
	private LinearLayoutManager linearLayoutManager;

	/**
	 * Typed as String, so onSuccess gets the raw body and parses it itself.
	 */
	private SimpleCallBack<String> callback;
	private UniversalRecyclerAdapter<Questionnaire> universalRecyclerAdapter;

	private static final String INTERFACEQUESTIONNAIRESLIST = "/InterfaceQuestionnairesList.txt";

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_survey2);
		// init must run before initData, which passes callback to the request. The adapter must
		// exist before initRecyclerViewListener registers on it.
		init();
		initView();
		initRecyclerView();
		initRecyclerViewListener();
		initData();
	}

	/**
	 * 初始化Item点击事件
	 */
	private void initRecyclerViewListener() {
		universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Questionnaire>() {
			@Override public void onItemClick(View view, int position, Questionnaire data) {
				//将上一条的id控件选中状态设置为false
				if (linearLayoutManager != null && linearLayoutManager.findViewByPosition(outPosition) != null) {
					linearLayoutManager.findViewByPosition(outPosition).findViewById(R.id.questionnaire_text).setSelected(false);
				}
				//将点击条的id控件设置为选中状态
				((TextView) view.findViewById(R.id.questionnaire_text)).setSelected(true);
				if (outPosition != position) {
					outPosition = position;
				}
				startActivityByQuestionnaireData(data);
			}
		});
	}

    private void startActivityByQuestionnaireData(Questionnaire data) {
        // A null item or one with an empty id opens nothing.
        if(data != null && !TextUtils.isEmpty(data.getId())){
            Intent intent = new Intent(QuestionnaireActivity2.this,DialogQuestionnaireActivity.class);
            // The dialog gets the tag "MODULE_QUESTIONNAIRE_2" and the id. Under netType it gets
            // the InterfaceQuestionnaire as JSON, or null when there is none or serializing
            // throws.
            intent.putExtra("arg","MODULE_QUESTIONNAIRE_2");
            intent.putExtra("id",data.getId());
            InterfaceQuestionnaire interfaceQuestionnaire = data.getInterfaceQuestionnaire();
            String netType = null;
            if (interfaceQuestionnaire != null) {
                try {
                    netType = GSONHelper.getInstance().toJson(interfaceQuestionnaire);
                }catch (Exception e){

                }
            }

            intent.putExtra("netType",netType);
            // onActivityResult matches this request code 101.
            startActivityForResult(intent,101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101){
            // For example, a count of 1 means the dialog opened automatically, so returning from
            // it closes this screen. A count of 3 keeps the list open for another pick. A count of
            // 0, as after a cache fallback, also closes it.
            if(questionnaireCount <= 1){
                QuestionnaireActivity2.this.finish();
            }
        }
    }

    private void initRecyclerView() {
		// Rows are numbered from 1, so position 0 shows "   1   ".
		universalRecyclerAdapter = new UniversalRecyclerAdapter<Questionnaire>(R.layout.questionnaire_item2, this, null) {
			@Override public void setContent(ViewHolder viewHolder, Questionnaire data, int position) {
				TextView questionnaireTitle = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_text);
				TextView questionnaireId = (TextView) viewHolder.getItemView().findViewById(R.id.questionnaire_id);
				if (data != null) {
					questionnaireId.setText("   " + (position + 1) + "   ");
					questionnaireTitle.setText(data.getName());
				}
			}
		};
		questionnaires_list.setAdapter(universalRecyclerAdapter);
		linearLayoutManager = new LinearLayoutManager(this);
		questionnaires_list.setLayoutManager(linearLayoutManager);
		questionnaires_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	}

	private void initView() {
		questionnaires_list = (RecyclerView) findViewById(R.id.questionnaires_list);
		questionnaires_tvNoData = (TextView) findViewById(R.id.questionnaires_tvNoData);
		questionnaires_progressbar = (ProgressBar) findViewById(R.id.questionnaires_progressbar);

		shut_down = (TextView) findViewById(R.id.shut_down);
		// A click on shut_down goes to onClick, which finishes the activity.
		shut_down.setOnClickListener(this);
	}

	private void init() {
		callback = new SimpleCallBack<String>() {
			@Override public void onFailure(Request request, Exception e) {
				// Each visibility is set only when it differs from the target, which ends in the
				// same state as setting it outright.
				if (questionnaires_progressbar.getVisibility() != View.GONE) {
					questionnaires_progressbar.setVisibility(View.GONE);
				}
				if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
					questionnaires_tvNoData.setVisibility(View.VISIBLE);
				}
				Toast.makeText(QuestionnaireActivity2.this, getResources().getString(R.string.hospital_questionnaire_channel_failure), Toast.LENGTH_SHORT).show();
				PlayerLogWriter.getLogWriter().log(e);
			}

			@Override public void onSuccess(Request request, Response response, String result, String md5) {
				// An empty body changes nothing, so url stays as initData set it.
				if (!TextUtils.isEmpty(result)) {
					String url = request.url().toString();
					QuestionnaireActivity2.this.url = url;
					// Only responses to a GetQuestionnaires URL are parsed. Any other response
					// reaching this callback is ignored.
					if(url.contains("GetQuestionnaires")){
						try {
							// Any parse failure, including a null parse result, ends in the catch
							// below and is only logged.
							InterfaceQuestionnaires interfaceQuestionnaires = GSONHelper.getInstance().fromJson(result, InterfaceQuestionnaires.class);
							if (universalRecyclerAdapter != null && interfaceQuestionnaires.getQuestionnaireList() != null && interfaceQuestionnaires.getQuestionnaireList().size() != 0) {
								// Saving comes before changeData. If serialize throws, the list is
								// not shown and questionnaireCount stays unchanged.
								SerializeUtil.serialize(workDirectory()+INTERFACEQUESTIONNAIRESLIST,interfaceQuestionnaires.getQuestionnaireList());
								universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
								// The count is set before the automatic opening, so it is already
								// in place when the dialog's result comes back.
								questionnaireCount = interfaceQuestionnaires.getQuestionnaireList().size();
								if (questionnaires_progressbar.getVisibility() != View.GONE) {
									questionnaires_progressbar.setVisibility(View.GONE);
								}
								if (questionnaires_tvNoData.getVisibility() != View.GONE) {
									questionnaires_tvNoData.setVisibility(View.GONE);
								}

								// 只有一份问卷时直接打开
								if(questionnaireCount == 1){
									// The only questionnaire opens without a click. When its
									// dialog returns with request code 101, onActivityResult
									// finishes this activity.
									startActivityByQuestionnaireData(interfaceQuestionnaires.getQuestionnaireList().get(0));
								}
							} else {
								if (questionnaires_progressbar.getVisibility() != View.GONE) {
									questionnaires_progressbar.setVisibility(View.GONE);
								}
								if (questionnaires_tvNoData.getVisibility() != View.VISIBLE) {
									questionnaires_tvNoData.setVisibility(View.VISIBLE);
								}
							}
						} catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
				}
			}

			@Override public void onError(Response response, int code, Exception e) {
				// This falls back to the cached list when a GetQuestionnaires request has been
				// issued and stored its URL.
				if(!TextUtils.isEmpty(url) && url.contains("GetQuestionnaires")){
					List<Questionnaire> outInterfaceQuestionnairesList = null;
					try {
						// The TypeToken passes the full List<Questionnaire> type, so the elements
						// are read back as Questionnaire objects.
						outInterfaceQuestionnairesList = (List<Questionnaire>) SerializeUtil.deserialize(workDirectory()+INTERFACEQUESTIONNAIRESLIST, new TypeToken<List<Questionnaire>>(){}.getType());
					} catch (Exception ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					}

					// The cached list is shown without updating questionnaireCount and without
					// opening anything automatically.
					if (outInterfaceQuestionnairesList!=null && outInterfaceQuestionnairesList.size()!=0) {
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

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private String workDirectory(){
		// The cache path is the configured work directory plus "/tv/questionnaire", followed by
		// the list file name.
		return ((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/tv/questionnaire";
	}

	@Override public void onClick(View v) {
		// shut_down is the only view registered with this listener, so it is the only case
		// handled.
		switch (v.getId()) {
			case R.id.shut_down:
				this.finish();
				break;
		}
	}


	private void initData() {
		// Single-TV mode reads the list directly. It makes no request and writes no cache file.
		if(SingleTVManager.isSingleTv()){
			SingleTVManager singleTVManager = (SingleTVManager)ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
			try{
				InterfaceQuestionnaires interfaceQuestionnaires = singleTVManager.getInterfaceQuestionnaires();
				// Single-TV data is shown as is and its count is recorded. No auto-open happens.
				if (universalRecyclerAdapter!=null && interfaceQuestionnaires!=null && interfaceQuestionnaires.getQuestionnaireList()!=null && interfaceQuestionnaires.getQuestionnaireList().size()!=0) {
					universalRecyclerAdapter.changeData(interfaceQuestionnaires.getQuestionnaireList());
					questionnaireCount = interfaceQuestionnaires.getQuestionnaireList().size();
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
			}catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
		}else {
			// With no page URL or device id, the method returns before setting url or sending a
			// request. The callbacks never run and questionnaireCount stays 0.
			if(TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)){
				return;
			}
			// For example, a page URL "<page>" and device id "D1" give
			// "<page>?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=D1".
			// That URL contains "GetQuestionnaires", which both onSuccess and onError check for.
			String url =getWebDataPageUrl() + "?responderId=WardMediaQuestionnaire&action=GetQuestionnaires&DeviceId=" + mDeviceId;
			this.url = url;
			OkHttpHelper.getInstance().get(url, callback);
		}
	}
}

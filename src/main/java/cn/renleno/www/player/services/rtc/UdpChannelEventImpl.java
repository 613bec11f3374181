/*
 * Takes UDP call, broadcast-speech and refresh events and runs each one on the thread of the
 * Handler passed to init, so every callback body runs there and not on the caller's thread. Call
 * events are routed by the local terminal code from ConfigurationManager. Nurse-board or corridor
 * terminals only toggle the call on screen and publish a call message over IPC. Other terminals
 * drive the light-up and LED helpers, open or close the call activity and write local call logs.
 * Speech events show a BroadcastDialog and start SpeechService when idle, and they reply through
 * UdpChannelClient. init must run before any event, since handler, config and context are read in
 * the callbacks.
 */
package cn.renleno.www.player.services.rtc;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.renleno.common.ipc.BundleKit;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.models.hospital.avc.sos.SosCallModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.LightUpHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.SosClickHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LedManager;
import cn.renleno.www.player.manager.hospital.CountdownLocalManager;
import cn.renleno.www.player.manager.hospital.CustomCallEventManager;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.manager.hospital.SpeechManager;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.providers.IAidlCommonImpl;
import cn.renleno.www.player.service.SpeechService;
import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.model.VisitManageModel;
import cn.renleno.www.player.services.rtc.parametermodel.ParameterModel;
import cn.renleno.www.player.services.rtc.parametermodel.VisitParameterModel;
import cn.renleno.www.player.utils.preferences.hospital.HospitalPreferences;
import cn.renleno.www.playercomponents.components.util.BroadcastDialog;
import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.player.widget.dialog.PromptingDialog;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bradarex.apprtc.CallState;

public class UdpChannelEventImpl implements UdpChannelEvent {
	/**
	 * Log tag for the logcat lines written by the call and speech callbacks.
	 */
	private static final String tag = UdpChannelEventImpl.class
			.getSimpleName();

	/**
	 * Set by init; used to start and stop services, build dialogs and toasts, and read string
	 * resources.
	 */
	private Context context;
	/**
	 * Non-null only while an incoming broadcast is being listened to. onUdpNewSpeech refuses a new
	 * broadcast while it is set. Every close path nulls it and resets the speech state to idle
	 * together.
	 */
	private BroadcastDialog broadcastDialog;
	/**
	 * Dismissed and set to null by cancelPromptingDialog once broadQueue has emptied.
	 */
	private PromptingDialog promptingDialog;
	/**
	 * May be null; every use in this class is guarded by a null check.
	 */
	private ProgramPlayer programPlayer;

	private ConfigurationManager config;

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static UdpChannelEventImpl mInstance;
	/**
	 * Calls whose descriptions are shown in the prompting dialog, matched by session id when a
	 * call is cancelled.
	 */
	private Vector<RtcCallModel> broadQueue = new Vector<RtcCallModel>();
	/**
	 * Every UDP callback posts its work to this handler instead of running it inline.
	 */
	private Handler handler;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private UdpChannelEventImpl() {

	}

	/**
	 * Tests for null outside the lock and again inside it, so the lock is taken only while the
	 * instance is still unset.
	 */
	public static UdpChannelEventImpl getInstance() {
		if (mInstance == null)
			synchronized (UdpChannelEventImpl.class) {
				if (mInstance == null) {
					mInstance = new UdpChannelEventImpl();
				}
			}
		return mInstance;
	}

	/**
	 * Stores the player, the handler and the context, and fetches the configuration manager whose
	 * terminal code every call callback checks.
	 */
	public void init(Context context,ProgramPlayer programPlayer, Handler handler) {
		this.programPlayer = programPlayer;
		this.handler = handler;
		this.config = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);

		this.context = context;
	}

	/**
	 * Restores the saved SOS call states from preferences into SosEventManager and creates the
	 * SosClickHelper instance; it relies on the context set by init.
	 */
	public void init2() {
		List<SosCallModel> sosCallModels = HospitalPreferences
				.getSosCallState();
		SosEventManager.getInstance(context).onInitSosCall(context,
				sosCallModels);
		SosClickHelper.getInstance(context);
	}

	@Override
	public void onUdpNewCall(final RtcCallModel rtcCallModel) {
		// A null model is ignored and nothing is posted.
		if (rtcCallModel != null) {
			handler.post(new Runnable() {

				public void run() {
					Log.i(tag, "onUdpNewCall==" + YhdjHelper.dealBedName(rtcCallModel.getBed())+"==="+rtcCallModel.getSessionId());

					// Unless this device is configured as call host 1, an auxiliary-machine
					// terminal drops calls that come from bed terminals.
					if (!SystemConfigUtil.isCallHost1()) {
						if (PlayerCode.isRtcBedTerminal(rtcCallModel
								.getCode())
								&& PlayerCode
										.isRtcAuxiliaryMachine(config.getCode())) {
							return;
						}
					}
					// Nurse-board or corridor terminals only display calls flagged to show there;
					// they never open the call activity or write a call log.
					if (PlayerCode.isRtcNurseBoardOrCorridorTerminal(config
							.getCode())) {
						if (rtcCallModel.isShowOnNurseBoardOrCorridorTerminal()) {
							if (programPlayer != null) {
								programPlayer.setNurseBoardCallShow(rtcCallModel,true);
							}
							IAidlCommonImpl.publishMsg(Action.PUBLISH_CALL_MSG.toString(),BundleKit.setValue(IAidlCommonImpl.getInstance().buildCallModel(rtcCallModel,true)));
						}
					} else {
						// Light-up and LED entries are added before the filters below, so a call
						// that one of those filters drops still has them recorded.
						LightUpHelper.getInstance().addLightUpData(context, rtcCallModel,config.getCode());
						LedManager.getInstance().ledAddCallInformation(context, rtcCallModel,config.getCode());

						// Filtering applies only to calls that are not specified calls. A bed
						// terminal receiving a bed or room call drops it when the nursing state is
						// idle, or when it is busy and isCallNursingMac is false. For example,
						// busy with nursing-mac enabled proceeds, while busy with it disabled
						// returns.
						if (!rtcCallModel.isSpecifiedCall()) {
							if (PlayerCode
									.isRtcBedTerminal(config.getCode())
									&& (PlayerCode
											.isRtcBedTerminal(rtcCallModel
													.getCode()) || PlayerCode
											.isRtcRoomTerminal(rtcCallModel
													.getCode()))) {
								if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE
										|| (CallState.getCurrentNursingState() == CallState.NURSING_STATE_BUSY && !SystemConfigUtil
												.isCallNursingMac()))
									return;

							}
							// A room terminal handles unspecified calls only when isCallRoom is
							// enabled.
							if (PlayerCode
									.isRtcRoomTerminal(config.getCode())) {
								if (!SystemConfigUtil.isCallRoom())
									return;
							}
						}
						onNewCall(rtcCallModel);

						// On isDiNeiKe boards, YhdjHelper.initAmplify is also called with the
						// "delay_dark_screen" key after the call is handled.
						if (BaseBoard.isDiNeiKe()) {
							YhdjHelper.initAmplify(context,
									"delay_dark_screen");
						}
					}
				}
			});			
		}
	}

	/**
	 * 护理呼叫只记录本地呼叫日志并刷新主机的呼叫记录,其他呼叫直接打开呼叫界面
	 * @param rtcCallModel
	 * @return
	 */
	public boolean onNewCall(RtcCallModel rtcCallModel) {

		// Nursing calls get a local launch log, and host terminals also refresh the player's
		// call-log list. The method returns true on every path.
		if (rtcCallModel.isNursingCall()) {
			PlayerInfoDbHelper.getInstance().insertLaunchCallLocalLog(
					rtcCallModel);
			if (PlayerCode.isRtcHostTerminal(config.getCode())) {
				if (rtcCallModel != null) {
					if (programPlayer != null)
						programPlayer.updateCallLog();
				}
			}
		} else {
			// The true flag opens the call screen for this call; the cancel, answer and expire
			// callbacks pass false for the same model.
			DataProvider.getInstance().startCallActivity(context,
					rtcCallModel, true);
		}
		return true;
	}

	@Override
	public void onUdpCallCancel(final RtcCallModel rtcCallModel) {

		handler.post(new Runnable() {

			public void run() {
				Log.i(tag, "onUdpCallCancel=="+YhdjHelper.dealBedName(rtcCallModel.getBed())+"==="+rtcCallModel.getSessionId());
				// On nurse-board or corridor terminals, cancelling only hides the call and
				// publishes it with the shown flag false.
				if (PlayerCode.isRtcNurseBoardOrCorridorTerminal(config.getCode())) {
					if (programPlayer != null) {
						programPlayer.setNurseBoardCallShow(rtcCallModel,false);
					}
					IAidlCommonImpl.publishMsg(Action.PUBLISH_CALL_MSG.toString(),BundleKit.setValue(IAidlCommonImpl.getInstance().buildCallModel(rtcCallModel,false)));
				} else {
					// Visit entries are the ones added in onUdpCallSpeaking on host terminals,
					// keyed by session id.
					if(rtcCallModel.isVisitCall()){
						VisitManager.getInstance().removeVisitManageModel(rtcCallModel.getSessionId());
					}
					DataProvider.getInstance().startCallActivity(context, rtcCallModel, false);
					
					// The hangup log is marked with status 3 and its remark cleared; the answered
					// path uses status 1 together with a remark.
					PlayerInfoDbHelper.getInstance().updateHangupCallLocalLog(
							rtcCallModel, 3);


					PlayerInfoDbHelper.getInstance().updateCallLogRemark(
							rtcCallModel.getSessionId(), "");

					if (programPlayer != null)
						programPlayer.updateCallLog();


					// Clears the light-up and LED entries added for this call in onUdpNewCall.
					LightUpHelper.getInstance().cancelLightUpData(context,
							rtcCallModel,config.getCode());
					LedManager.getInstance().ledCancelCallInformation(rtcCallModel,config.getCode());
				}
			}
		});

	}

	@Override
	public void onUdpCallAnswered(final RtcCallModel rtcCallModel) {
		handler.post(new Runnable() {

			public void run() {
				Log.i(tag, "onUdpCallAnswered=="+YhdjHelper.dealBedName(rtcCallModel.getBed())+"==="+rtcCallModel.getSessionId());
				if (PlayerCode.isRtcNurseBoardOrCorridorTerminal(config.getCode())) {
					if (programPlayer != null) {
						programPlayer.setNurseBoardCallShow(rtcCallModel,false);
					}
					IAidlCommonImpl.publishMsg(Action.PUBLISH_CALL_MSG.toString(),BundleKit.setValue(IAidlCommonImpl.getInstance().buildCallModel(rtcCallModel,false)));
				} else {
					DataProvider.getInstance().startCallActivity(context, rtcCallModel, false);


					// Starts from the default remark resource and replaces it with text naming the
					// answering device, but only when the parameter carries an answer device id
					// that is found in the player database.
					String remark=context.getResources().getString(R.string.remark);
					// The call parameter is read as ParameterModel through a Gson TypeToken; a
					// null result keeps the default remark.
					ParameterModel nursingCallParameterModel = rtcCallModel
							.getParameter(new TypeToken<ParameterModel>() {
							}.getType());

					if (nursingCallParameterModel != null) {

						String deviceId_d = nursingCallParameterModel.getAnswerDeviceId();
						PlayerInfo player=PlayerInfoDbHelper
								.getInstance().selectByDeviceId(
									deviceId_d);

						if (player != null) {
							remark="由 "+player.getDeviceDesc1(PlayerCode.getPlayerTypeName(player.getCode()))+" 应答;";
						}

					}
					
					// Status 1 plus the remark go into the local log before the call-log list is
					// refreshed.
					PlayerInfoDbHelper.getInstance().updateHangupCallLocalLog(
							rtcCallModel, 1);
					PlayerInfoDbHelper.getInstance().updateCallLogRemark(
							rtcCallModel.getSessionId(), remark);
					if (programPlayer != null)
						programPlayer.updateCallLog();

					LightUpHelper.getInstance().cancelLightUpData(context,
							rtcCallModel,config.getCode());
					LedManager.getInstance().ledCancelCallInformation(rtcCallModel,config.getCode());
				}
			}
		});

	}

	@Override
	public void onUdpCallAnswer(final RtcCallModel rtcCallModel) {
		handler.post(new Runnable() {

			@Override
			public void run() {			
				//提示该呼叫已由哪个终端应答
				final String showContent=PlayerInfoDbHelper.getInstance().getCallContentBySessionId(rtcCallModel.getSessionId());
				
				if(!TextUtils.isEmpty(showContent)){
					PlayerInfo player = PlayerInfoDbHelper.getInstance().selectByDeviceId(rtcCallModel.getDeviceId());
					if(player!=null){
						String remark="由 "+player.getDeviceDesc2(PlayerCode.getPlayerTypeName(player.getCode()))+" 应答/知晓;";
						Toast.makeText(context, "\""+showContent+"\""+remark, Toast.LENGTH_LONG).show();
					}
				}

				// Closes the call activity for every call type before the type-specific handling
				// below.
				DataProvider.getInstance().startCallActivity(context,
						rtcCallModel, false);

				// Only types 3, 4, 2 and 8 get extra handling; any other type only closes the
				// activity and clears LED data. For type 3, SosEventManager is notified only when
				// this device's own player record exists in the database.
				if (3 == rtcCallModel.getCallType()) {
					PlayerInfo player = PlayerInfoDbHelper.getInstance()
							.selectByDeviceId(DataProvider.getInstance().getDeviceId());
					if (player != null) {
						SosEventManager.getInstance(context).onSosCallAnswer(
								context, rtcCallModel);
					}
				} else if (4 == rtcCallModel.getCallType()) {
					// For type 4, an initialised CountdownDialog is told of the answer with the
					// session and device ids; otherwise the stored local countdown entry for the
					// session is removed.
					if (CountdownDialog.isInit) {
						CountdownDialog.getInstance().callAnswer(
								rtcCallModel.getSessionId(),
								rtcCallModel.getDeviceId());
					}else{
						CountdownLocalManager.getInstance().removeCountdownLocalByKey(rtcCallModel.getSessionId());
					}

				} else if (2 == rtcCallModel.getCallType()) {
					if (programPlayer != null) {
						YhdjHelper.backUp(programPlayer, rtcCallModel.getDeviceId());
					}
				}else if(8 == rtcCallModel.getCallType()){
					if(programPlayer!=null){
						CustomCallEventManager.getInstance().onCustomCallAnswer(context, rtcCallModel,programPlayer);
					}
				}
				// Only LED data is cleared here; the light-up entry is not touched, unlike in the
				// cancel and answered paths.
				LedManager.getInstance().ledCancelCallInformation(rtcCallModel,config.getCode());
			}
		});


	}

	@Override
	public void onUdpCallExpire(final RtcCallModel rtcCallModel) {
		handler.post(new Runnable() {

			public void run() {
				Log.i(tag, "onUdpCallExpire=="+YhdjHelper.dealBedName(rtcCallModel.getBed())+"==="+rtcCallModel.getSessionId());
				// The two PlayerLogWriter markers, 0 and 1, show in the log whether an expired
				// call reached the hide step on a nurse board.
				PlayerLogWriter.getLogWriter().log("onUdpCallExpire0=="+rtcCallModel.getSessionId()+"    "+rtcCallModel.getCallDesc());
				if (PlayerCode.isRtcNurseBoardOrCorridorTerminal(config.getCode())) {
					// Only calls that were flagged to show on the board are hidden and
					// republished.
					if (rtcCallModel.isShowOnNurseBoardOrCorridorTerminal()) {
						if (programPlayer != null) {
							PlayerLogWriter.getLogWriter().log("onUdpCallExpire1=="+rtcCallModel.getSessionId()+"    "+rtcCallModel.getCallDesc());
							programPlayer.setNurseBoardCallShow(rtcCallModel,false);
						}
						IAidlCommonImpl.publishMsg(Action.PUBLISH_CALL_MSG.toString(),BundleKit.setValue(IAidlCommonImpl.getInstance().buildCallModel(rtcCallModel,false)));
					}
				} else {
					// The visit entry is removed by session id whatever the call type, whereas the
					// cancel path first checks isVisitCall.
					VisitManager.getInstance().removeVisitManageModel(rtcCallModel.getSessionId());
					
					DataProvider.getInstance().startCallActivity(context,
							rtcCallModel, false);
					LightUpHelper.getInstance().cancelLightUpData(context,
							rtcCallModel,config.getCode());
					LedManager.getInstance().ledCancelCallInformation(rtcCallModel,config.getCode());
				}
			}
		});

	}

	@Override
	public void onUdpCallSpeaking(final RtcCallModel rtcCallModel) {
		handler.post(new Runnable() {
			public void run() {
				// Host terminals record a visit call once it starts speaking, storing the model
				// and its parameter parsed as VisitParameterModel under the session id. The cancel
				// and expire paths later remove that entry.
				if (rtcCallModel != null) {
					if (rtcCallModel.isVisitCall()) {
						if (PlayerCode.isRtcHostTerminal(config.getCode())) {
							VisitManageModel visitManageModel = new VisitManageModel();
							visitManageModel.setRtcCallModel(rtcCallModel);
							VisitParameterModel para = (VisitParameterModel) rtcCallModel
									.getParameter(new TypeToken<VisitParameterModel>() {
									}.getType());
							visitManageModel.setVisitParameterModel(para);
							VisitManager.getInstance().addVisitManageModel(
									rtcCallModel.getSessionId(),
									visitManageModel);
						}
					}
				}

			}
		});

	}
	
	/**
	 * Does nothing without a prompting dialog. Each queued call matching the session id causes the
	 * passed model to be removed from the queue and its description from the dialog. The dialog is
	 * dismissed and cleared once the queue is empty.
	 */
	public void cancelPromptingDialog(RtcCallModel rtcCallModel) {
		if (promptingDialog != null) {
			if (broadQueue.size() != 0) {
				for (int i = 0; i < broadQueue.size(); i++) {
					if (broadQueue.get(i).getSessionId()
							.equals(rtcCallModel.getSessionId())) {
						broadQueue.remove(rtcCallModel);
						if (promptingDialog != null) {
							promptingDialog.removeBedName(rtcCallModel
									.getCallDesc());
						}
					}
				}
			}
			if (broadQueue.size() == 0) {
				promptingDialog.dismiss();
				promptingDialog = null;
			}

		}
	}

	/**
	 * 收到广播:空闲时弹出广播界面并应答,否则回复忙
	 */
	@Override
	public void onUdpNewSpeech(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Without local player info the broadcast is ignored silently, with no busy reply.
				PlayerInfo player = DataProvider.getInstance().getLocalPlayerInfo();
				if (player == null)// 没有本机信息
					return;
				// A broadcast is accepted only with no open dialog, no speech in progress and an
				// idle call state. LISTENING is set before the dialog is shown, so a broadcast
				// arriving meanwhile gets the busy reply.
				if (broadcastDialog == null && !CallState.isSpeechState()
						&& CallState.isIdleCallState()) {// 当前不在广播中
					CallState.setCurrentSpeechState(CallState.SPEECH_STATE_LISTENING);
					broadcastDialog = new BroadcastDialog(context);
					broadcastDialog.setCanceledOnTouchOutside(false);
					// The cancel button sends SW_SPEECH_QUIT to the sender's IP, but only for
					// remote broadcasts. It then stops SpeechService, dismisses the dialog and
					// returns the speech state to idle.
					broadcastDialog
							.setCancelButtonListen(new BroadcastDialog.CancelBroadCastListen() {

								@Override
								public void outBroadcastButton() {
									if (broadcastDialog != null) {
										if (rtcSpeechModel != null
												&& !rtcSpeechModel
														.isLocalCall()) {
											// The model is copied by a Gson round trip, so
											// setPlayer changes only the copy sent back and not
											// the captured model.
											RtcSpeechModel speech = GSONHelper
													.getInstance()
													.fromJson(
															GSONHelper
																	.getInstance()
																	.toJson(rtcSpeechModel),
															new TypeToken<RtcSpeechModel>() {
															}.getType());
											speech.setPlayer(player);
											UdpSessionDescription udpSessionDes = new UdpSessionDescription(
													SessionDescriptionType.SW_SPEECH_QUIT,
													GSONHelper
															.getInstance()
															.toJson(speech));
											List<String> ips = new ArrayList<String>();
											ips.add(rtcSpeechModel.getIp());

											// The quit message uses the three-argument RtcMsgModel
											// constructor, while the answer and busy replies pass
											// an extra 0.
											RtcMsgModel rtcMsgModel = new RtcMsgModel(
													ips, udpSessionDes, null);
											UdpChannelClient.getInstance()
													.addSendRtcMsg(rtcMsgModel);
										}
										Intent speechService = new Intent(
												context, SpeechService.class);
										context.stopService(speechService);

										if (broadcastDialog != null) {
											broadcastDialog.dismiss();
											broadcastDialog = null;
											CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
										}
									}
								}

							});
					broadcastDialog.show();
					broadcastDialog.setTitleName(rtcSpeechModel.getName());
					try {
						// Starts SpeechService with the model as a Serializable extra, opens
						// SpeechManager, answers the sender with SW_SPEECH_ANSWER and turns the
						// speakerphone on. An exception is only printed, leaving the dialog shown
						// and the state at LISTENING.
						Intent speechService = new Intent(context,
								SpeechService.class);
						speechService.putExtra("rtcSpeechModel",
								(Serializable) rtcSpeechModel);
						context.startService(speechService);
						SpeechManager.getInstance().init(context);// 打开广播
						RtcSpeechModel speech = GSONHelper
								.getInstance()
								.fromJson(
										GSONHelper.getInstance()
												.toJson(rtcSpeechModel),
										new TypeToken<RtcSpeechModel>() {
										}.getType());
						speech.setPlayer(player);
						UdpSessionDescription udpSessionDescription = new UdpSessionDescription(
								SessionDescriptionType.SW_SPEECH_ANSWER,
								GSONHelper.getInstance().toJson(speech));
						List<String> ips = new ArrayList<String>();
						ips.add(rtcSpeechModel.getIp());

						RtcMsgModel rtcMsgModel = new RtcMsgModel(ips,
								udpSessionDescription, null, 0);
						UdpChannelClient.getInstance().addSendRtcMsg(
								rtcMsgModel);
						AudioManager audioManager = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						Log.d(tag, "isSpeakerphoneOn=true");
						audioManager.setSpeakerphoneOn(true);
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					// The busy reply goes only to the sender's IP and changes no local state.
					RtcSpeechModel speech = GSONHelper
							.getInstance()
							.fromJson(
									GSONHelper.getInstance().toJson(rtcSpeechModel),
									new TypeToken<RtcSpeechModel>() {
									}.getType());
					speech.setPlayer(player);
					UdpSessionDescription udpSessionDescription = new UdpSessionDescription(
							SessionDescriptionType.SW_SPEECH_BUSY,
							GSONHelper.getInstance().toJson(speech));
					List<String> ips = new ArrayList<String>();
					ips.add(rtcSpeechModel.getIp());
					RtcMsgModel rtcMsgModel = new RtcMsgModel(ips,
							udpSessionDescription, null, 0);
					UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
				}

			}
		});

	}

	@Override
	public void onUdpSpeechDone(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Unlike the expire path, a finished broadcast also releases SpeechManager before
				// the service stops and the dialog closes.
				SpeechManager.getInstance().release(context);
				Intent speechService = new Intent(context, SpeechService.class);
				context.stopService(speechService);
				if (broadcastDialog != null) {
					broadcastDialog.dismiss();
					broadcastDialog = null;
					CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
				}

			}
		});

	}

	@Override
	public void onUdpSpeechExpire(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Expiry stops the service and closes the dialog, resetting the speech state,
				// without calling SpeechManager.release.
				Intent speechService = new Intent(context, SpeechService.class);
				context.stopService(speechService);
				if (broadcastDialog != null) {
					broadcastDialog.dismiss();
					broadcastDialog = null;
					CallState.setCurrentSpeechState(CallState.SPEECH_STATE_IDLE);
				}

			}
		});

	}

	@Override
	public void onUdpSpeechAnswered(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The answered, busy and quit replies come from listeners; each is forwarded to
				// the player with the matching session type.
				if (programPlayer != null) {
					programPlayer.setBroadcastState(
							SessionDescriptionType.SW_SPEECH_ANSWER,
							rtcSpeechModel);
				}
			}
		});

	}

	@Override
	public void onUdpSpeechBusy(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (programPlayer != null) {
					programPlayer.setBroadcastState(
							SessionDescriptionType.SW_SPEECH_BUSY,
							rtcSpeechModel);
				}
			}
		});

	}

	@Override
	public void onUdpSpeechQuit(final RtcSpeechModel rtcSpeechModel) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (programPlayer != null) {
					programPlayer.setBroadcastState(
							SessionDescriptionType.SW_SPEECH_QUIT,
							rtcSpeechModel);
				}
			}
		});

	}

	@Override
	public void onUdpRefreshData() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Asks the player to reload its player info; the event carries no data of its own.
				if (programPlayer != null) {
					programPlayer.refreshPlayerInfo();
				}

			}
		});

	}
}

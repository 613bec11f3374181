/*
 * Runs one side of a voice broadcast. When launched with an intent carrying a speech model it
 * listens; when launched without extras it lets the user start speaking. Each mode announces
 * itself by queuing a session-description message on the shared UDP channel client: an answer when
 * listening, a call when speaking. The speech client is created once per activity. Its mode later
 * decides which closing message doneSpeech sends before finishing, and onDestroy releases it.
 */
package org.bradarex.apprtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.RtcSpeechModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.playercomponents.util.Constants;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.renleno.mutilspeaker.SpeechClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SpeechActivity extends Activity implements View.OnClickListener {

    private SpeechClient speechClient;
    private TextView tvShow;
    private Button btStart;
    private Button btStop;
    private Button btnReturn;

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Tracks whether the speaking client is running, 0 for stopped and 1 for started. Only the
     * start and stop buttons change it, so in listen mode it stays 0.
     */
    int state = 0; //0停止

    private String sessionId;
    /**
     * Holds the received session when listening, or one built from this device's player record
     * when speaking.
     */
    private RtcSpeechModel rtcSpeechModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplication();
        // Paired with the onDestroy call on the same data provider.
        DataProviderUtil.getInstance().getDataProvider().onCreate(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags turn on the screen and show the activity over the lock screen, so an
        // incoming broadcast is visible on an idle device.
        getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_speech);
        tvShow = (TextView)findViewById(R.id.tv_show);
        btStart = (Button)findViewById(R.id.btn_start);
        btStop = (Button)findViewById(R.id.btn_stop);
        btnReturn = (Button)findViewById(R.id.btn_return);

        Intent outIntent = getIntent();
        // Extras mean a broadcast is being received. With no extras the activity stays idle until
        // the start button creates a speaking client.
        if(outIntent != null && outIntent.getExtras() != null){
            Bundle extras = outIntent.getExtras();
            try {
                rtcSpeechModel = (RtcSpeechModel)extras.getSerializable("org.bradarex.apprtc.CALL_RTC_CALL_MODEL");
                speechClient = new SpeechClient(rtcSpeechModel, SpeechClient.WorkMode.LISTEN);
                tvShow.setText("广播来自"+rtcSpeechModel.getCallName()+"我正在收听中。。。");
                // Hiding start and stop keeps the speaking branch of onClick unreachable while
                // listening.
                btStart.setVisibility(View.INVISIBLE);
                btStop.setVisibility(View.INVISIBLE);

                //给服务器发xh
                UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_ANSWER, GSONHelper.getInstance().toJson(rtcSpeechModel));
                List<String> ips = new ArrayList<>();
                // The answer goes only to the broadcaster's own address, taken from the received
                // model.
                ips.add(rtcSpeechModel.getIp());
                RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
                UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);

            }catch (Exception error){
                // Any failure reading the model or building the client ends the activity before
                // the click listeners are attached.
                finish();
                return;
            }

        }
        btStart.setOnClickListener(this);
        btStop.setOnClickListener(this);
        btnReturn.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // doneSpeech already calls finish; the superclass call still runs afterwards.
        doneSpeech(rtcSpeechModel);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(speechClient != null){
            // The field is cleared so later null checks, such as those in doneSpeech, see no
            // client.
            speechClient.free();
            speechClient = null;
        }
        DataProviderUtil.getInstance().getDataProvider().onDestroy(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_return){
            //停止传递，返回上一级别
            doneSpeech(rtcSpeechModel);
        }

        if(v.getId() == R.id.btn_stop){
            // Stop acts only while started and keeps the client, so a later start reuses it
            // instead of announcing a new session.
            if(state == 1){
                state = 0;
                speechClient.stop();
            }
        }

        if(v.getId() == R.id.btn_start){
            if(state == 0){
                state = 1;
                // The model, the call message and the speaking client are built only on the first
                // start.
                if(speechClient == null){
                    tvShow.setText("我正在广播中。。。");
                    PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                    String playerInfoStr = GSONHelper.getInstance().toJson(playerInfo);
                    // Serializing the player record and parsing it back as a speech model carries
                    // over every field whose JSON name matches.
                    rtcSpeechModel = GSONHelper.getInstance().fromJson(playerInfoStr, new TypeToken<RtcSpeechModel>(){}.getType());
                    rtcSpeechModel.setCallName("医护主机1");
                    rtcSpeechModel.setCastIp(Constants.MULTI_BROADCAST_IP);
                    rtcSpeechModel.setCastPort(Constants.MULTI_BROADCAST_PORT);
                    // A fresh random id marks each new broadcast session.
                    rtcSpeechModel.setSessionId(UUID.randomUUID().toString());
                    //触发服务器的udp广播。知道有人在跟找广播
                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_CALL, GSONHelper.getInstance().toJson(rtcSpeechModel));
                    List<String> ips = new ArrayList<>();
                    ips.add("192.168.1.5");
                    RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                    speechClient = new SpeechClient(rtcSpeechModel, SpeechClient.WorkMode.SPEAK);
                }
                speechClient.start();
            }
        }
    }


    public void doneSpeech(RtcSpeechModel rtcSpeechModel){
        //给服务器发一个结束广播的请求，若是自己有在发送才服务器发
        //并跳出当前支持。
        if (speechClient != null && speechClient.getMode() == SpeechClient.WorkMode.SPEAK &&  rtcSpeechModel != null) {
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_DONE, GSONHelper.getInstance().toJson(rtcSpeechModel));
            List<String> ips = new ArrayList<>();
            ips.add("192.168.1.5");
            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
        }
        if (speechClient != null && speechClient.getMode() == SpeechClient.WorkMode.LISTEN &&  rtcSpeechModel != null) {
            //发送结束信号给服务器
            RtcSpeechModel rtcSpeechModelNew = GSONHelper.getInstance().fromJson(GSONHelper.getInstance().toJson(rtcSpeechModel), new TypeToken<RtcSpeechModel>() {}.getType());
            PlayerInfo  playerInfo =  PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
            rtcSpeechModelNew.setPlayer(playerInfo);
            UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_SPEECH_QUIT, GSONHelper.getInstance().toJson(rtcSpeechModelNew));
            List<String> ips = new ArrayList<>();
            // The quit notice goes back to the broadcaster's address, mirroring the answer sent in
            // onCreate.
            ips.add(rtcSpeechModel.getIp());
            RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
            UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
        }
        finish();
    }

}

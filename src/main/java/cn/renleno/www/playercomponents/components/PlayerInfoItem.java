/*
 * A display element that shows one labelled value, or a status banner, chosen by the element's
 * "bindcontent" setting. setElement reads the styling and the binding from the element data,
 * registers the view as an observer, and fills the value from the data provider or from the
 * player-info database record for this device. Later updates come in three ways: updatePlayerInfo
 * posts a handler message that re-reads the database; updateObserver pushes a department name;
 * setNursingShowState edits the "nursingstate" banner and speaks it. setElement must run before
 * play and the update methods, because it sets type, which they all branch on. play, pause and
 * stop only change visibility and state, and doDraw uses that state to decide whether to copy the
 * view onto a canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IPlayerInfoItemObserver;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.bradarex.apprtc.CallState;

/**
 * The view holds two layers: a full-size background image, and a horizontal row with a label text
 * and a value text on top of it.
 */
public class PlayerInfoItem extends BaseElementView implements IPlayerInfoItemObserver {
    private Context context;
    private ImageView mBackground;
    private LinearLayout playerLayout;
    private TextView playerNameText;
    private TextView playerValueText;

    /**
     * Only STOPED is checked, by doDraw; NONE, PLAYING and PAUSED all let drawing go ahead.
     */
    private State state = State.NONE;
    private ProgramPlayer programPlayer;

    private String room;

    private EvaluateTTSUtil ttsUtil;
    /**
     * Message codes for handler: updatePlayerInfo sends UPDATEPLAYERINFO, and a tap on a "bed"
     * value sends UPDATA_ALL.
     */
    private final int UPDATEPLAYERINFO = 1;
    private final int UPDATA_ALL = 2;


    /**
     * These style flags keep their defaults only until setElement parses the element data.
     */
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private String position = "left";

    public PlayerInfoItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        mBackground = new ImageView(this.context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        // The background is added before the text row, so the row is drawn over it.
        addView(mBackground, layoutParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        playerLayout = new  LinearLayout(this.context);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);
        playerLayout.setLayoutParams(params);

        playerNameText = new TextView(this.context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        playerNameText.setLayoutParams(paramsItemName);
        playerNameText.setGravity(Gravity.CENTER_VERTICAL);

        playerValueText = new TextView(this.context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0, 0, 0, 0);
        playerValueText.setLayoutParams(paramsItemValue);
        playerValueText.setGravity(Gravity.CENTER_VERTICAL);

        // The label goes in first, so each line reads label, then value, from the start edge.
        playerLayout.addView(playerNameText);
        playerLayout.addView(playerValueText);
        addView(playerLayout);

    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // This registration lets updateObserver receive pushes; release removes it.
        DataProviderUtil.getInstance().getDataProvider().addIPlayerInfoItemObserver(this);

        ElementData data = element.getElementData();

        try {
            // Boolean.parseBoolean returns false for null or for anything other than "true" in any
            // case, so a missing key turns the style off.
            bold = Boolean.parseBoolean(data.get("bold"));
            italic = Boolean.parseBoolean(data.get("italic"));
            underline = Boolean.parseBoolean(data.get("underline"));
            strikeout = Boolean.parseBoolean(data.get("strikeout"));
            position = data.get("position");
        } catch (Exception ex) {

        }

        // Kept for the UPDATA_ALL handler case, which asks this player to refresh.
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        try {
            Typeface font = Typeface.SANS_SERIF;
            // Starts from the normal style of SANS_SERIF and ORs the flags in, so bold plus italic
            // gives Typeface.BOLD_ITALIC (1 | 2 = 3).
            int style = font.getStyle();
            if (bold)
                style = style | Typeface.BOLD;
            if (italic)
                style = style | Typeface.ITALIC;

            playerNameText.setTypeface(Typeface.create(font, style));
            playerNameText.getPaint().setUnderlineText(underline);
            playerNameText.getPaint().setStrikeThruText(strikeout);

            playerValueText.setTypeface(Typeface.create(font, style));
            playerValueText.getPaint().setUnderlineText(underline);
            playerValueText.getPaint().setStrikeThruText(strikeout);
            // The match ignores case; any value other than "center" or "right" aligns the row
            // left.
            if (position.equalsIgnoreCase("center")) {
                playerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                playerLayout.setGravity(Gravity.RIGHT);
            } else {
                playerLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception ex) {

        }

        try {
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {
        }

        // With an empty binding no text, colour or background is applied, and the view keeps the
        // bare layout built by initView.
        if (!TextUtils.isEmpty(type)) {

            setTextProp(element.getElementData());
            setItemBack();


            // "ip" and "deviceId" are filled once from the data provider; every other binding is
            // read from the database record for this device id and routed through setItemContent.
            if (type.equals("ip")) {
                playerValueText.setText(DataProviderUtil.getInstance().getDataProvider().getDeviceIp());
            } else if (type.equals("deviceId")) {
                playerValueText.setText(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
            } else {
                PlayerInfo playerInfos = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                if (playerInfos != null) {
                    room = playerInfos.getRoom();
                    setItemContent(playerInfos);
                }
            }

        }


    }

    /**
     * Sets the background colour first, then loads an image file over it. The path is the data
     * provider's file prefix plus the "background" value, and the image is loaded only if that
     * file exists. It is resized to the element's width and height, and FIT_XY stretches it to the
     * view.
     */
    public void setItemBack() {
        String src = element.getElementData().get("background");
        try {
            // Color.parseColor throws on null or unknown strings; the catch leaves the background
            // transparent.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    private String type;
    private String textLine;
    /**
     * Applies the text settings to both text views. Defaults are white text at size 40, used when
     * "textColor" or "fontSize" is missing or does not parse. type must already be non-null here,
     * because it is compared without a null check.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception ex) {
        }

        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }

        try{
            // An empty or missing "textLine" falls back to "multiLine", the normal wrapping
            // behaviour.
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine))
                textLine = "multiLine";
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // The label of a "nursingstate" item is left empty so that setNursingShowState can fill it
        // with status phrases.
        if (!type.equals("nursingstate"))
            playerNameText.setText(displayText);
        if (type.equals("bed")) {
            playerValueText.setClickable(true);
            playerValueText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing before sending keeps at most one UPDATA_ALL pending, so quick
                    // repeated taps trigger one refresh.
                    handler.removeMessages(UPDATA_ALL);
                    handler.sendEmptyMessage(UPDATA_ALL);
                }
            });
        }

        playerNameText.setTextColor(textColor);
        playerNameText.setTextSize(fontSize);
        playerValueText.setTextColor(textColor);
        playerValueText.setTextSize(fontSize);
        // The single-line modes change only the value text; the label always keeps the default
        // wrapping.
        if ("multiLine".equalsIgnoreCase(textLine)){
        } else if ("singleLineTruncate".equalsIgnoreCase(textLine)){
            playerValueText.setSingleLine();
            playerValueText.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("singleLineMarquee".equalsIgnoreCase(textLine)){
            playerValueText.setSingleLine();
            playerValueText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 loops the marquee forever, and TextView scrolls a marquee only
            // while the view is selected or focused, hence setSelected(true).
            playerValueText.setMarqueeRepeatLimit(-1);
            playerValueText.setSelected(true);
        }
    }


    @Override
    public void play() {
        bringToFront();
        this.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(type))
            ;
        else {
            if (type.equals("nursingstate")) {
                // The TTS helper is created only here and only for "nursingstate", so startSpeak
                // is silent for every other binding and before play runs.
                ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
                // Hidden while the nursing, backup and custom-call states are all idle. Otherwise
                // the label text saved by setNursingShowState is restored, so the banner survives
                // a replay.
                if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE && CallState
                    .getCurrentBackupState() == CallState.BACKUP_STATE_IDLE && CallState.getCurrentCustomCallState() == CallState.CUSTOM_CALL_STATE_IDLE)
                    this.setVisibility(View.GONE);
                else {
                    playerNameText.setText(SharedPreferencesHelper.loadPlayerInfoItem(this.context));
                    this.setVisibility(View.VISIBLE);
                }
            }
        }

        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Besides hiding the view, STOPED makes doDraw skip drawing.
        this.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {

                LayoutParams param = getLayoutParams();

                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();

                int[] location = new int[2];
                getLocationInWindow(location);

                Rect destRect = new Rect(location[0], location[1], location[0] + element.width, location[1] + element.height);
                Rect srcRect = new Rect(0, 0, element.width, element.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();

                setDrawingCacheEnabled(false);
                setDrawingCacheEnabled(false);
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void release() {
        // Unregisters from the data provider before tearing down, so no observer pushes reach this
        // view after its children are gone.
        DataProviderUtil.getInstance().getDataProvider().removeIPlayerInfoItemObserver(this);
        if(ttsUtil != null){
            ttsUtil.shutdown();
        }
        removeAllViews();
    }



    /**
     * Copies the record field that matches the binding into the value text. "ip", "deviceId",
     * "deptName" and "nursingstate" have no branch here, so database refreshes leave them
     * unchanged. A null record or empty binding does nothing.
     */
    public void setItemContent(PlayerInfo playerInfo){
        if(!TextUtils.isEmpty(type)){
            if (playerInfo != null) {
                if (type.equals("name"))
                    playerValueText.setText(playerInfo.getName());
                else if (type.equals("code")) {
                    playerValueText.setText(playerInfo.getCode());
                } else if (type.equals("ward")) {
                    playerValueText.setText(playerInfo.getWard());
                } else if (type.equals("room")) {
                    playerValueText.setText(playerInfo.getRoom());
                } else if (type.equals("bed")) {
                    playerValueText.setText(playerInfo.getBed());
                } else if (type.equals("roombed")) {
                    // Runs only when the code is "WM_7". The bed text is a comma-separated list of
                    // integers, and each part is trimmed before it is parsed, so "3, 1,5" shows
                    // "1床一5床" (min, then max). A non-numeric part is skipped. An empty bed
                    // leaves bedList untouched, so the previous range stays on screen.
                    if (!TextUtils.isEmpty(playerInfo.getCode()) && playerInfo.getCode().equals("WM_7")) {
                        if (!TextUtils.isEmpty(playerInfo.getBed())){
                            String[] bedArr = playerInfo.getBed().split(",");
                            if (bedList.size() != 0)
                                bedList.clear();
                            for (int i = 0; i < bedArr.length; i++) {
                                try {
                                    bedList.add(Integer.parseInt(bedArr[i].trim()));
                                } catch (NumberFormatException e) {
                                    ComponentLogWriter.getLogWriter().log(e);
                                }
                            }
                        }
                        if (bedList.size() != 0) {
                            int max = Collections.max(bedList);
                            int min = Collections.min(bedList);
                            playerValueText.setText(min + "床一" + max + "床");
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs only for a "nursingstate" binding and updates the label as a space-separated list of
     * active phrases. The nursing, backup and custom-call blocks run in that order, and each
     * applies only when its flag is true. An event state of 1 adds a phrase and speaks it; any
     * other value speaks the exit phrase, removes the phrase and hides the view if nothing is
     * left. Each block saves the trimmed label for play to restore.
     */
    public void setNursingShowState(boolean isNursing,int nuringEventState,boolean isBackup, int backUpEventState, boolean isCustomCall, int customCallEventState,String callContent) {
        if(type!=null) {
            if (type.equals("nursingstate")) {
                bringToFront();
                if(isNursing){
                     if (1 == nuringEventState) {
                        // This return leaves the whole method, so the backup and custom-call
                        // blocks and the save are skipped when "正在护理" is already shown.
                        if(playerNameText.getText().toString().contains("正在护理"))
                            return ;
                        startSpeak("正在护理");
                        this.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(playerNameText.getText())) {
                            playerNameText.setText("正在护理");
                        } else {
                            playerNameText.setText(playerNameText.getText().toString().trim());
                            playerNameText.append(" 正在护理");
                        }

                    } else {
                        startSpeak("退出护理");
                        if (!TextUtils.isEmpty(playerNameText.getText()) && !playerNameText.getText().equals("")) {
                            // Both the spaced and unspaced forms are removed. For example, "正在护理
                            // 请求增援" becomes " 请求增援", which is still non-blank after trimming, so
                            // the view stays visible.
                            String strippedName = playerNameText.getText().toString().replace(" 正在护理", "").replace("正在护理", "");
                            playerNameText.setText(strippedName);
                            if (TextUtils.isEmpty(playerNameText.getText().toString().trim())||playerNameText.getText().toString().trim().equals(""))
                            this.setVisibility(View.GONE);
                        } else
                            this.setVisibility(View.GONE);
                    }
                     SharedPreferencesHelper.savePlayerInfoItem(this.context, playerNameText.getText().toString().trim());
                }
                if(isBackup){
                    if(1 == backUpEventState ) {
                        // Same early exit as the nursing block: a repeated "请求增援" start skips the
                        // custom-call block and the save.
                        if(playerNameText.getText().toString().contains("请求增援"))
                            return ;
                        startSpeak("请求增援");
                        this.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(playerNameText.getText()))
                            playerNameText.setText("请求增援");
                        else {
                            playerNameText.setText(playerNameText.getText().toString().trim());
                            playerNameText.append(" 请求增援");
                        }
                    }else {
                        startSpeak("退出增援");
                        if(!TextUtils.isEmpty(playerNameText.getText())&&!playerNameText.getText().equals("")) {
                            String s = playerNameText.getText().toString().replace(" 请求增援","").replace("请求增援","");
                            playerNameText.setText(s);
                            if(TextUtils.isEmpty(playerNameText.getText().toString().trim())||playerNameText.getText().toString().trim().equals(""))
                            this.setVisibility(View.GONE);
                        }else
                            this.setVisibility(View.GONE);
                    }
                    SharedPreferencesHelper.savePlayerInfoItem(this.context, playerNameText.getText().toString().trim());
                }
                if (isCustomCall) {
                    String temp = "";
                    // A null callContent leaves temp empty. Because every string contains "", a
                    // start event with empty content always returns at once, without speaking or
                    // saving.
                    if (callContent == null)
                        callContent = "";
                    else
                        temp = callContent;
                    if (1 == customCallEventState) {
                        if (playerNameText.getText().toString().contains(temp))
                            return;
                        startSpeak(temp);
                        this.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(playerNameText.getText())) {
                            playerNameText.setText(temp);
                        } else {
                            playerNameText.setText(playerNameText.getText().toString().trim());
                            playerNameText.append(" " + temp);
                        }
                    } else {
                        if (!TextUtils.isEmpty(playerNameText.getText()) && !playerNameText.getText().equals("")) {
                            if (!(TextUtils.isEmpty(temp))) {
                                // The trim clears only spaces at the ends. Removing "B" from "A B
                                // C" leaves "A  C", with the two spaces kept in the middle.
                                String s = playerNameText.getText().toString().replace(temp, "")
                                        .replace(" " + temp, "").trim();
                                playerNameText.setText(s);
                            }
                            if (TextUtils.isEmpty(playerNameText.getText().toString().trim()) || playerNameText.getText().toString().trim().equals(""))
                                this.setVisibility(View.GONE);
                        } else
                            this.setVisibility(View.GONE);
                    }
                    SharedPreferencesHelper.savePlayerInfoItem(this.context, playerNameText.getText().toString().trim());
                }
            }

        }

    }

    /**
     * Passed to the EvaluateTTSUtil constructor in play.
     */
    int voiceNumberTimeSpan = 1000;
    /**
     * Passed with every phrase queued by startSpeak.
     */
    int voiceNumberTime = 1;

    /**
     * Queues the text on the TTS helper and starts it; until play has created the helper, the call
     * does nothing.
     */
    public void startSpeak(String speakText) {
        if(ttsUtil != null){
            ttsUtil.add(speakText, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }


    @Override
    public void updateObserver(PlayerInfo playerInfo) {
        if (playerInfo != null) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("deptName"))
                    playerValueText.setText(playerInfo.getDeptName());
            }

        }
    }

    /**
     * Removing a pending message first merges a burst of calls into one database read, run on the
     * handler's thread.
     */
    public void updatePlayerInfo(){
        if (handler != null){
            handler.removeMessages(UPDATEPLAYERINFO);
            handler.sendEmptyMessage(UPDATEPLAYERINFO);
        }
    }

    private ArrayList<Integer> bedList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so database
     * reads and text updates from messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATEPLAYERINFO:
                    // Looks up the same record that setElement reads, keyed by the current device
                    // id, so later database changes reach the view.
                    PlayerInfo playerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DataProviderUtil.getInstance().getDataProvider().getDeviceId());
                    if(playerInfo != null){
                        room = playerInfo.getRoom();
                        setItemContent(playerInfo);
                    }
                    break;

                case UPDATA_ALL:
                    if (programPlayer != null) {
                        // Asks the owning player to refresh and then shows a toast; if no player
                        // was found, the tap does nothing.
                        programPlayer.refreshPlayerInfo();
                        Toast.makeText(context,"更新设备信息!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}

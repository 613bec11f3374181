/*
 * Shows one labelled piece of device or patient information, such as IP, device id, ward or bed,
 * as a name label beside a value over an optional background, and for the "nursingstate" binding
 * shows a live nursing, backup or custom-call status label. setElement reads styling and the
 * bindcontent type from the element data, then fills the value from DataProvider or the
 * PlayerInfoDbHelper record for this device id. Later updates arrive through updatePlayerInfo and
 * the Handler, the DataProvider observer callback (deptName only) and setNursingShowState. The
 * player drives the item through play, pause, stop and doDraw, and release undoes the observer
 * registration made in setElement.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerInfoItemObserver;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.utils.preferences.hospital.PlayerInfoPreferences;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.bradarex.apprtc.CallState;

/**
 * Most behaviour depends on the type field read from "bindcontent"; if it is empty, setElement
 * stops after styling, so no text, background or value is ever set.
 */
public class PlayerInfoItem extends BaseElementView implements IPlayerInfoItemObserver{
    /**
     * Starts as NONE and is set by play, pause and stop; doDraw only checks it for STOPED.
     */
    private State state = State.NONE;
    private Context context;
    private ImageView mBackground;
    private LinearLayout playerLayout;
    private TextView playerNameText;
    private TextView playerValueText;
    /**
     * Message code handled by the Handler to reload this device's PlayerInfo from the database.
     */
    private final int UPDATEPLAYERINFO = 1;
    private boolean bold = false;//是否加粗
    private boolean italic = false;//是否斜体
    private boolean underline = false;//是否下划线
    private boolean strikeout = false;//是否删除线
    private String position = "left";//文字对齐方向
    private ProgramPlayer programPlayer;
    /**
     * Reused between calls; setItemContent clears it before refilling it from a "roombed" bed
     * string.
     */
    private ArrayList<Integer> bedList = new ArrayList<>();
    /**
     * Message code handled by the Handler to ask the owning ProgramPlayer to refresh all player
     * info.
     */
    private final int UPDATA_ALL = 2;
    private String room;

    private int voiceNumberTimeSpan = 1000;
    private String type;

    /**
     * One of "multiLine", "singleLineTruncate" or "singleLineMarquee"; only the value text honours
     * it.
     */
    private String textLine = "multiLine";

    private int voiceNumberTime = 1;

    /**
     * Views are built here, before any element data exists, so setElement only styles and fills
     * views that already exist.
     */
    public PlayerInfoItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView(){
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,0,0,0);
        // The background image is added first, so the text row added afterwards is drawn above it.
        addView(mBackground,layoutParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        playerLayout = new LinearLayout(context);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);
        playerLayout.setLayoutParams(params);


        playerNameText = new TextView(context);
        FrameLayout.LayoutParams paramsItemName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0,0,0,0);
        playerNameText.setLayoutParams(paramsItemName);
        playerNameText.setGravity(Gravity.CENTER_VERTICAL);

        playerValueText = new TextView(context);
        FrameLayout.LayoutParams paramsItemValue = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsItemValue.setMargins(0,0,0,0);
        playerValueText.setLayoutParams(paramsItemValue);
        playerValueText.setGravity(Gravity.CENTER_VERTICAL);

        // Order in the horizontal row fixes the layout: name label on the left, value right after
        // it.
        playerLayout.addView(playerNameText);
        playerLayout.addView(playerValueText);
        addView(playerLayout);


    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Registered on every call, before the type check, so even an item with no binding
        // receives updateObserver calls until release removes it.
        DataProvider.getInstance().addObserver(this);
        ElementData elementData = element.getElementData();
        try {
            // Boolean.parseBoolean gives false for a missing key or any text other than "true" in
            // any case, so absent flags mean plain text.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
            position = elementData.get("position");
        } catch (Exception e) {
            //异常处理
        }
        // Resolves the ProgramPlayer that contains this element; the UPDATA_ALL message uses it
        // and does nothing if it is null.
        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(element.getParent().getView());
        try {
            Typeface tf = Typeface.SANS_SERIF;
            // SANS_SERIF has normal style, so the flags are OR-ed onto zero; bold and italic
            // together give BOLD | ITALIC, that is 1 | 2 = 3.
            int tfStyle = tf.getStyle();
            if (bold) {
                tfStyle |= Typeface.BOLD;
            }
            if (italic) {
                tfStyle |= Typeface.ITALIC;
            }
            playerNameText.setTypeface(Typeface.create(tf, tfStyle));
            playerNameText.getPaint().setUnderlineText(underline);
            playerNameText.getPaint().setStrikeThruText(strikeout);

            playerValueText.setTypeface(Typeface.create(tf, tfStyle));
            playerValueText.getPaint().setUnderlineText(underline);
            playerValueText.getPaint().setStrikeThruText(strikeout);

            // Alignment is applied to the row, so both labels move together; any value other than
            // center or right falls back to left.
            if (position.equalsIgnoreCase("center")) {
                playerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position.equalsIgnoreCase("right")) {
                // 靠右
                playerLayout.setGravity(Gravity.RIGHT);
            } else {
                // 向左
                playerLayout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {
            //异常处理
        }

        // 获取查询条件类型
        try {
            type = element.getElementData().get("bindcontent");
        } catch (Exception e) {
        }

        // Returning here skips setTextProp and setItemBack, which both rely on type being
        // non-null.
        if (TextUtils.isEmpty(type)){
            return;
        }

        setTextProp(element.getElementData());
        setItemBack();



        // ip and deviceId come straight from DataProvider; every other type is looked up in the
        // stored PlayerInfo for this device.
        if (type.equals("ip")){
            playerValueText.setText(DataProvider.getInstance().getDeviceIp());
        }else if (type.equals("deviceId")){
            playerValueText.setText(DataProvider.getInstance().getDeviceId());
        }else {
            PlayerInfo playerInfos = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
            if (playerInfos != null){
                room = playerInfos.getRoom();
                setItemContent(playerInfos);
            }
        }

    }

    /**
     * 设置条目的背景
     */
    public void setItemBack(){
        // The image file name is read before the colour is applied; a colour that fails to parse
        // leaves the transparent default from initView.
        String background = element.getElementData().get("background");
        try {
            int backgroundcolor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundcolor);
        }catch (Exception e){

            //异常处理
        }

        if(TextUtils.isEmpty(background)){
            return;
        }
        // The stored name is relative; the data provider prefix turns it into a local file path,
        // and a missing file leaves only the colour showing.
        String path = element.getDataProvider().getFilePrefix()+background;
        final File file = new File(path);
        if (!file.exists()){
            return;
        }
        // Picasso decodes the image at the element's own width and height, which matches the
        // FIT_XY scaling of the view.
        Picasso.get().load(file).resize(element.width,element.height).into(mBackground);


    }

    /**
     * 设置文本属性
     * @param elementData
     */
    private void setTextProp(ElementData elementData) {
        String text = elementData.get("displayText");
        // White and 40 are the fallbacks when the colour or size is missing or cannot be parsed.
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
        }
        float textSize = 40;
        try {
            textSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }

        try {
            textLine = elementData.get("textLine");
            if (TextUtils.isEmpty(textLine)){
                textLine = "multiLine";//默认多行
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        // For nursingstate the name label holds the accumulated status labels, so displayText must
        // not overwrite it.
        if (!type.equals("nursingstate")){
            playerNameText.setText(text);
        }



        // Tapping a bed value posts UPDATA_ALL; removing any pending copy first means repeated
        // taps trigger one refresh, not a queue of them.
        if (type.equals("bed")){
            playerValueText.setClickable(true);
            playerValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(UPDATA_ALL);
                    handler.sendEmptyMessage(UPDATA_ALL);
                }
            });
        }
        playerNameText.setTextColor(textColor);
        playerNameText.setTextSize(textSize);
        playerValueText.setTextColor(textColor);
        playerValueText.setTextSize(textSize);

        // multiLine keeps the TextView's normal wrapping, so this branch intentionally changes
        // nothing.
        if ("multiLine".equalsIgnoreCase(textLine)){

        }else if ("singleLineTruncate".equalsIgnoreCase(textLine)){
            playerValueText.setSingleLine();
            playerValueText.setEllipsize(TextUtils.TruncateAt.END);
        }else if ("singleLineMarquee".equalsIgnoreCase(textLine)) {
            playerValueText.setSingleLine();
            playerValueText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            playerValueText.setMarqueeRepeatLimit(-1);
            // -1 repeats the marquee forever, and the view must be selected for a marquee to
            // scroll without focus.
            playerValueText.setSelected(true);
        }
    }


    @Override
    public void play() {
        this.bringToFront();
        setVisibility(VISIBLE);
        //护理请求，增派请求，自定义呼叫这些点击按钮更新后的状态现在是初始化不显示
        if (!TextUtils.isEmpty(type) && type.equals("nursingstate")){
            // Hidden when nursing, backup and custom call are all idle; otherwise the label saved
            // by setNursingShowState is restored, so the text survives the item being rebuilt.
            if (CallState.getCurrentNursingState() == CallState.NURSING_STATE_IDLE && CallState.getCurrentBackupState() == CallState.BACKUP_STATE_IDLE && CallState.getCurrentCustomCallState() == CallState.CUSTOM_CALL_STATE_IDLE){
                setVisibility(GONE);
            }else {
                playerNameText.setText(PlayerInfoPreferences.loadPlayerInfoItem(context));
                setVisibility(VISIBLE);
            }
        }

        state = State.PLAYING;
    }

    /**
     * Only records the state; the views stay as they are.
     */
    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * doDraw returns early once state is STOPED, so a stopped item no longer paints onto the
     * shared canvas.
     */
    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * Copies this view's drawing cache onto the given canvas at the view's window position; at
     * location (100, 50) with a 300 by 80 element, the destination is Rect(100, 50, 400, 130).
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED){
                // 停止后不再刷新画面
                return;
            }
            getLayoutParams();
            setDrawingCacheEnabled(true);
            // The source rectangle assumes the cache bitmap is at least element.width by
            // element.height.
            Bitmap bmp = getDrawingCache();

            int[] location = new int[2];
            getLocationInWindow(location);
            Rect dst = new Rect(location[0],location[1],
                    location[0] + element.width, location[1] + element.height);

            Rect rect = new Rect(0, 0, element.width, element.height);
            canvas.drawBitmap(bmp, rect, dst, new Paint());// 重绘背景图片

            bmp.recycle();
            setDrawingCacheEnabled(false);
            setDrawingCacheEnabled(false);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void release() {
        // Pairs with the addObserver in setElement.
        DataProvider.getInstance().removeObserver(this);
        // Drops any queued speech registered under QUEUE_TAG.
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        removeAllViews();


    }



    /**
     * 根据播放条件显示播放输入源类型
     * @param playerInfo 当前床位的信息
     */
    public void setItemContent(PlayerInfo playerInfo){
        if (TextUtils.isEmpty(type) || playerInfo == null){
            return;
        }

        // Each simple type copies one PlayerInfo field into the value text; an unknown type leaves
        // the text unchanged.
        if (type.equals("name")){
            playerValueText.setText(playerInfo.getName());
        }else if (type.equals("code")){
            playerValueText.setText(playerInfo.getCode());
        }else  if (type.equals("ward")){
            playerValueText.setText(playerInfo.getWard());
        }else if (type.equals("room")){
            playerValueText.setText(playerInfo.getRoom());
        }else if (type.equals("bed")){
            playerValueText.setText(playerInfo.getBed());
        }else if (type.equals("roombed")){
            // 仅房间编号为 6-107 时显示床号范围
            if (!TextUtils.isEmpty(playerInfo.getCode()) && playerInfo.getCode().equals("6-107")){
                if (!TextUtils.isEmpty(playerInfo.getBed())){
                    // bed is a comma-separated list of integers, for example "3, 1,2", which gives
                    // min 1 and max 3; a non-numeric entry is skipped.
                    String [] bedStr = playerInfo.getBed().split(",");
                    // Clearing first stops beds from an earlier record mixing into the range.
                    if (bedList.size() != 0){
                        bedList.clear();
                    }
                    for (int i = 0; i < bedStr.length; i++) {
                        try {
                            bedList.add(Integer.parseInt(bedStr[i].trim()));
                        } catch (NumberFormatException e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                }
                // The value becomes the smallest bed number, a separator character, then the
                // largest, each followed by the bed suffix.
                if (bedList.size() != 0){
                    int max = Collections.max(bedList);
                    int min = Collections.min(bedList);
                    playerValueText.setText(min +"床一" + max +"床");
                }

            }
        }
    }

    /**
     * 护理状态改变回调
     * @param isNursing 是否在护理
     * @param nuringEventState 护理状态，1 进入，其他 退出
     * @param isBackup 是否增援
     * @param backUpEventState 增援状态，1 进入，其他 退出
     */
    public void setNursingShowState(boolean isNursing, int nuringEventState, boolean isBackup,
                                           int backUpEventState,boolean isCustomCall,int customCallEventState,String callContent) {
        if (type == null){
            return;
        }
        if (!type.equals("nursingstate")){
            return;
        }
        // The nursing, backup and custom-call blocks run in turn on the same name text, so one
        // call can add one label and remove another; after each active block the trimmed text is
        // saved for play to restore.
        this.bringToFront();
        if (isNursing) {
            if (1 == nuringEventState) {
                // 进入护理
                if (playerNameText.getText().toString().contains("正在护理")){
                    // Returning here also skips the backup and custom-call blocks of the same
                    // call, and nothing is spoken or saved.
                    return;
                }
               startSpeak("正在护理");
                setVisibility(VISIBLE);
                if (TextUtils.isEmpty(playerNameText.getText())){
                    playerNameText.setText("正在护理");
                }else {
                    // Trimming before appending keeps exactly one space between labels.
                    playerNameText.setText(playerNameText.getText().toString().trim());
                    playerNameText.append(" 正在护理");
                }
            } else {
                // 退出护理状态
                startSpeak("退出护理");
                if (!TextUtils.isEmpty(playerNameText.getText()) && !playerNameText.getText().equals("")){
                    // Both forms are removed because the label may sit after another label with a
                    // leading space or alone at the start. Example: "正在护理 请求增援" has no " 正在护理", so
                    // the second replace leaves " 请求增援", which is not blank, so the item stays
                    // visible.
                    String textString = playerNameText.getText().toString().replace(" 正在护理","");
                    playerNameText.setText(textString.replace("正在护理",""));
                    if (TextUtils.isEmpty(playerNameText.getText().toString().trim()) || playerNameText.getText().toString().trim().equals("")){
                        setVisibility(GONE);
                    }
                }else {
                    setVisibility(GONE);
                }

            }
            // The saved value is trimmed, so a leading space left by removal is gone when play
            // restores it.
            PlayerInfoPreferences.savePlayerInfoItem(context,playerNameText.getText().toString().trim());
        }

        if (isBackup) {
            if (1 == backUpEventState) {
                // 请求增援
                if (playerNameText.getText().toString().contains("请求增援")){
                    return;
                }
                startSpeak("请求增援");
                setVisibility(VISIBLE);
                if (TextUtils.isEmpty(playerNameText.getText())){
                    playerNameText.setText("请求增援");
                }else {
                    playerNameText.setText(playerNameText.getText().toString().trim());
                    playerNameText.append(" 请求增援");
                }
            } else {
                // 退出增援
                startSpeak("退出增援");
                if (!TextUtils.isEmpty(playerNameText.getText()) && !playerNameText.getText().equals("")){
                    String textString = playerNameText.getText().toString().replace(" 请求增援","");
                    playerNameText.setText(textString.replace("请求增援",""));
                    if (TextUtils.isEmpty(playerNameText.getText().toString().trim()) || playerNameText.getText().toString().trim().equals("")){
                        setVisibility(GONE);
                    }
                }else {
                    setVisibility(GONE);
                }
            }
            PlayerInfoPreferences.savePlayerInfoItem(context,playerNameText.getText().toString().trim());
        }

        if (isCustomCall){
            // A null call text is treated as empty.
            if (callContent == null){
                callContent = "";
            }
            if (1 == customCallEventState ) {
                // 自定义呼叫
                if (playerNameText.getText().toString().contains(callContent)){
                    // An empty callContent is contained in any text, so with empty content the
                    // enter branch always returns here.
                    return;
                }
                startSpeak(callContent);
                setVisibility(VISIBLE);
                if (TextUtils.isEmpty(playerNameText.getText())){
                    playerNameText.setText(callContent);
                }else {
                    playerNameText.setText(playerNameText.getText().toString().trim());
                    playerNameText.append(" " + callContent);
                }
            }else {
                // 退出自定义呼叫
                if (!TextUtils.isEmpty(playerNameText.getText()) && !playerNameText.getText().equals("")){
                    if (!TextUtils.isEmpty(callContent)){
                        // Unlike the nursing and backup exits, this branch speaks nothing, and
                        // with empty content nothing is removed; the item hides only if the
                        // remaining text is blank.
                        String textString = playerNameText.getText().toString().replace(callContent,"");
                        playerNameText.setText(textString.replace(" " +callContent,"").trim());
                    }
                    if (TextUtils.isEmpty(playerNameText.getText().toString().trim()) || playerNameText.getText().toString().trim().equals("")){
                        setVisibility(GONE);
                    }
                }else {
                    setVisibility(GONE);
                }

            }
            PlayerInfoPreferences.savePlayerInfoItem(context,playerNameText.getText().toString().trim());
        }

    }

    /**
     * 开始语音播报
     *
     * @param text 要播报的文本
     */
    public void startSpeak(String text) {
        // Each call adds the text to the shared speech queue and starts playback from there.
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }


    /**
     * 更新播放数据，更新播放源
     */
    public void updatePlayerInfo(){
        // Removing the pending message first collapses a burst of update requests into one
        // database reload.
        if (handler != null){
            handler.removeMessages(UPDATEPLAYERINFO);
            handler.sendEmptyMessage(UPDATEPLAYERINFO);
        }
    }

    /**
     * Created during construction with the no-argument constructor, so it handles messages on the
     * constructing thread's Looper; updatePlayerInfo may post from elsewhere, but setItemContent
     * then runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what){
                case UPDATEPLAYERINFO://更新播放信息源
                    // Same lookup as in setElement: the record for this device id, skipped if none
                    // exists.
                    PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());

                    if (playerInfo != null){
                       room = playerInfo.getRoom();
                        setItemContent(playerInfo);
                    }
                    break;
                case UPDATA_ALL:
                    //更新整个数据源
                    if (programPlayer != null){
                        // Delegates the full refresh to the player and shows a short toast;
                        // nothing happens if no ProgramPlayer was found.
                        programPlayer.refreshPlayerInfo();
                        Toast.makeText(context,"更新设备信息!",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Only a deptName item reacts; its value shows the department name from the pushed PlayerInfo,
     * and a null record or any other type is ignored.
     */
    @Override
    public void updateObserver(PlayerInfo playerInfo) {
        //收到修改服务端的信息
        if (playerInfo != null && !TextUtils.isEmpty(type) &&type.equals("deptName")){
            //更新科室号
            playerValueText.setText(playerInfo.getDeptName());
        }

    }
}

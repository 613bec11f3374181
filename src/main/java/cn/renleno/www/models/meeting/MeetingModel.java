/*
 * Describes one meeting, with ids, names, theme, begin and end times as text, and check-in and
 * check-out strings, and turns it into display items and a JSON parameter object. Begin and end
 * strings are parsed with the yyyy-MM-dd HH:mm:ss pattern into epoch milliseconds, and the
 * time-period view, the date view and MeetingListModel's window checks build on them. currentState
 * is kept apart from the meetingState string and is shown as Chinese text for the meetingState
 * binding. The JSON parameter is built once and cached until resetJsRunFunctionParam clears it.
 */
package cn.renleno.www.models.meeting;

import android.text.TextUtils;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.interfaces.IJsRunHandler;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Container2Item built here is given this meeting as its IJsRunHandler.
 */
public class MeetingModel implements Serializable, IJsRunHandler {
    public int getID() {
        return iD;
    }

    public void setID(int iD) {
        this.iD = iD;
    }

    /**
     * ID
     */
    private int iD;
    /**
     * 会议编号
     */
    private String meetingID;
    /**
     * 会议名称
     */
    private String meetingName;
    /**
     * 会议室ID
     */
    private String meetingRoomID;
    /**
     * 会议室名称
     */
    private String meetingRoomName;

    /**
     * 会议状态
     */
    private String meetingState;

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingRoomID() {
        return meetingRoomID;
    }

    public void setMeetingRoomID(String meetingRoomID) {
        this.meetingRoomID = meetingRoomID;
    }

    public String getMeetingRoomName() {
        return meetingRoomName;
    }

    public void setMeetingRoomName(String meetingRoomName) {
        this.meetingRoomName = meetingRoomName;
    }

    public String getMeetingState() {
        return meetingState;
    }

    public void setMeetingState(String meetingState) {
        this.meetingState = meetingState;
    }

    public State getCurrentState() {
        return currentState;
    }

    public void setCurrentState(State currentState) {
        this.currentState = currentState;
    }

    /**
     * NotStarted and any state no case matches give 未开始. currentState must not be null, because a
     * switch on a null enum throws NullPointerException; the field starts as NotStarted.
     */
    public String getCurrentStateValue() {
        String result = "未开始";
        switch (getCurrentState()) {
            case NotStarted:
                result = "未开始";
                break;
            case InPreparation:
                result = "准备中";
                break;
            case InProgress:
                result = "进行中";
                break;
            case Ended:
                result = "已结束";
                break;
        }
        return result;
    }

    /**
     * MeetingListModel's pickers set this to InPreparation, InProgress or Ended; nothing here
     * derives it from meetingState.
     */
    private State currentState = State.NotStarted;

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public void setMeetingTheme(String meetingTheme) {
        this.meetingTheme = meetingTheme;
    }

    /**
     * 会议主题
     */
    private String meetingTheme;
    /**
     * 会议开始时间
     */
    private String begintime;

    /**
     * Parses begintime with timeFormat in the default locale and time zone. A string that does not
     * match gives 0, the epoch, so the begin time looks long past to the window checks.
     */
    public long getBeginTime() {
        long result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        try {
            Date date_beginTime = sdf.parse(begintime);
            result = date_beginTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    /**
     * 会议结束时间
     */
    private String endtime;

    public String getEndtime() {
        return endtime;
    }

    /**
     * Works like getBeginTime on endtime and gives 0 on a parse failure.
     */
    public long getEndTime() {
        long result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        try {
            Date date_endTime = sdf.parse(endtime);
            result = date_endTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * 签到信息
     */
    private String checkInStr;
    /**
     * Check-out string shown by the signOutQrcode binding; buildJsRunFunctionParam does not
     * include it.
     */
    private String checkOutStr;

    public String getCheckInStr() {
        return checkInStr;
    }

    public void setCheckInStr(String checkInStr) {
        this.checkInStr = checkInStr;
    }


 /**
  * Joins the begin and end clock times with a dash, e.g. 09:00-10:30. A time that failed to parse
  * shows as the epoch's clock time in the local zone.
  */
 public String getTimePeriod(){
        StringBuilder result= new StringBuilder();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(timePeriodFormat, Locale.getDefault());
            result.append(sdf.format(new Date(getBeginTime())))
                .append("-")
                .append(sdf.format(new Date(getEndTime())));
        }catch (Exception e){
           e.printStackTrace();
        }
        return  result.toString();
 }

 /**
  * Date part of the begin time, as yyyy-MM-dd.
  */
 public String getDateString(){
        String result= "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            result = sdf.format(new Date(getBeginTime()));
        }catch (Exception e){
            e.printStackTrace();
        }
        return  result;
 }

 /**
  * Maps a binding key to a display item. qrcode and signOutQrcode give qrcode items carrying
  * checkInStr or checkOutStr, and the other keys give standard text items. meetingState shows the
  * local state text, not the meetingState field. An empty or unknown key returns null, and each
  * item found records its key.
  */
 public Container2Item  getContainer2Item(String bind){
        Container2Item container2Item = null;
        if (!TextUtils.isEmpty(bind)){
            if ("meetingName".equals(bind)){
                container2Item  = initContainer2Item("standard",meetingName);
            } else   if ("meetingRoomName".equals(bind)){
                container2Item  = initContainer2Item("standard",meetingRoomName);
            }  else   if ("meetingState".equals(bind)){
                container2Item  = initContainer2Item("standard",getCurrentStateValue());
            }   else   if ("meetingTheme".equals(bind)){
                container2Item  = initContainer2Item("standard",meetingTheme);
            }    else   if ("begintime".equals(bind)){
                container2Item  = initContainer2Item("standard",begintime);
            }    else   if ("endtime".equals(bind)){
                container2Item  = initContainer2Item("standard",endtime);
            }   else   if ("timePeriod".equals(bind)){
                container2Item  = initContainer2Item("standard",getTimePeriod());
            }    else   if ("date".equals(bind)){
                container2Item  = initContainer2Item("standard",getDateString());
            }  else if ("qrcode".equals(bind)){
                container2Item  = initContainer2Item("qrcode",checkInStr);
            }
            else if ("signOutQrcode".equals(bind)){
                container2Item  = initContainer2Item("qrcode",checkOutStr);
            }
            if (container2Item != null){
                container2Item.setBindContent(bind);
                container2Item.setJsRunHandler(this);
            }
        }
        return  container2Item;
 }
    /**
     * Each item starts with its hide flag off, with the given type and text.
     */
    private  Container2Item initContainer2Item(String type,String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(false);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }
    /**
     * Transient, so the cached object is not serialized; after deserialization it is null and is
     * rebuilt on the next buildJsRunFunctionParam call.
     */
    private transient  JSONObject jsRunFunctionParam;
    /**
     * Pattern that begintime and endtime must match for getBeginTime and getEndTime to succeed.
     */
    private final String timeFormat = "yyyy-MM-dd HH:mm:ss";
    private final String timePeriodFormat = "HH:mm";
    private final String dateFormat = "yyyy-MM-dd";
    @Override
    public JSONObject buildJsRunFunctionParam(int tag) {
        if (jsRunFunctionParam == null){
            jsRunFunctionParam = new JSONObject();
            try {
                jsRunFunctionParam.put("meetingName",meetingName);
                jsRunFunctionParam.put("meetingRoomName",meetingRoomName);
                jsRunFunctionParam.put("meetingState",meetingState);
                jsRunFunctionParam.put("meetingTheme",meetingTheme);
                jsRunFunctionParam.put("begintime",begintime);
                jsRunFunctionParam.put("endtime",endtime);
                jsRunFunctionParam.put("qrcode",checkInStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsRunFunctionParam;
    }
    @Override
    public  void resetJsRunFunctionParam(){
        jsRunFunctionParam = null;
    }
 /**
  * Local lifecycle used for display. MeetingListModel assigns InPreparation, InProgress and Ended,
  * and NotStarted is the default.
  */
 public enum State {
        NotStarted,
        InPreparation,
        InProgress,
        Ended
 }
}

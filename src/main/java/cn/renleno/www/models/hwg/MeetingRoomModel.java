/*
 * Holds one meeting room's name, note, status, participating units and in-meeting flag, and turns
 * a requested field key into a Container2Item that carries that field's text. A caller passes a
 * key to getContainer2Item, which picks the matching field and hands it to initContainer2Item, so
 * every item built here has hidePart false and type "standard".
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

import java.io.Serializable;

public class MeetingRoomModel implements Serializable {
    private String roomName;
    private String note;
    private String meetingStatus;
    private String participatingUnits;
    private boolean isInMeeting;

    public MeetingRoomModel(String roomName, String note, String meetingStatus, String participatingUnits, boolean isInMeeting) {
        this.roomName = roomName;
        this.note = note;
        this.meetingStatus = meetingStatus;
        this.participatingUnits = participatingUnits;
        this.isInMeeting = isInMeeting;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getParticipatingUnits() {
        return participatingUnits;
    }

    public void setParticipatingUnits(String participatingUnits) {
        this.participatingUnits = participatingUnits;
    }

    public boolean isInMeeting() {
        return isInMeeting;
    }

    public void setInMeeting(boolean inMeeting) {
        isInMeeting = inMeeting;
    }

    /**
     * Keys are matched exactly and case-sensitively. A null or empty key, or any key other than
     * these four, yields null, so callers must handle a missing item. The in-meeting flag has no
     * key and cannot be shown this way.
     */
    public Container2Item getContainer2Item(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else if ("roomName".equals(type)) {
            return initContainer2Item(false, "standard", roomName);
        } else if ("note".equals(type)) {
            return initContainer2Item(false, "standard", note);
        } else if ("meetingStatus".equals(type)) {
            return initContainer2Item(false, "standard", meetingStatus);
        } else if ("participatingUnits".equals(type)) {
            return initContainer2Item(false, "standard", participatingUnits);
        }
        return null;
    }

    /**
     * Builds a new item on each call, so items are never shared between calls; the text is null if
     * the field was never set.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Null-safe because the literal is the receiver: a null type returns false.
     */
    public boolean isMeetingStatusType(String type) {
        return "meetingStatus".equals(type);
    }
}

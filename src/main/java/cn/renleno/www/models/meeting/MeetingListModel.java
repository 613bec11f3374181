/*
 * Holds three meeting lists, calllist, kxlist and endlist, and picks what to show now: the running
 * meeting, an upcoming one inside a lead window, or one that ended inside a sign-out window. Each
 * picker compares the wall clock with times parsed by MeetingModel. The current and sign-out
 * pickers also set the picked item's currentState, which changes the shared object held in the
 * list.
 */
package cn.renleno.www.models.meeting;

import java.io.Serializable;
import java.util.List;

public class MeetingListModel implements Serializable {
    public List<MeetingModel> getCalllist() {
        return calllist;
    }

    public void setCalllist(List<MeetingModel> calllist) {
        this.calllist = calllist;
    }

    public List<MeetingModel> getEndlist() {
        return endlist;
    }

    public void setEndlist(List<MeetingModel> endlist) {
        this.endlist = endlist;
    }

    public List<MeetingModel> getKxlist() {
        return kxlist;
    }

    public void setKxlist(List<MeetingModel> kxlist) {
        this.kxlist = kxlist;
    }

    private List<MeetingModel> calllist;
    private List<MeetingModel> kxlist;
    private  List<MeetingModel> endlist;
    /**
     * A non-empty calllist wins, and its head is marked InProgress. Otherwise the head of kxlist
     * becomes InPreparation when its start is at most advanceScreenTime ms away. With a 600000 ms
     * window, a start 300000 ms ahead qualifies, and a start already passed gives a negative gap
     * and also qualifies. A negative window turns this branch off, so the method returns null.
     */
    public  MeetingModel getCurrentMeetingModel(long advanceScreenTime){
       MeetingModel currentMeetingModel  = null;
       if (calllist != null && !calllist.isEmpty()){
            currentMeetingModel = calllist.get(0);
            currentMeetingModel.setCurrentState(MeetingModel.State.InProgress);
        } if (currentMeetingModel == null
               && kxlist != null && !kxlist.isEmpty()
               && advanceScreenTime >= 0
               && (kxlist.get(0).getBeginTime() - System.currentTimeMillis()) <= advanceScreenTime ){
            currentMeetingModel = kxlist.get(0);
            currentMeetingModel.setCurrentState(MeetingModel.State.InPreparation);
      }
      return  currentMeetingModel;
  }

    /**
     * The head of endlist is returned as Ended only while at most signOutDuration ms have passed
     * since its end time. With a 60000 ms duration, an end 30000 ms ago qualifies. A negative
     * duration, an empty list or an older end gives null.
     */
    public MeetingModel getSignOutMeetingModel(long signOutDuration){
        MeetingModel currentMeetingModel  = null;
        if (endlist != null && !endlist.isEmpty()  && signOutDuration >= 0
                && (System.currentTimeMillis()  - endlist.get(0).getEndTime()) <= signOutDuration ){
            currentMeetingModel = endlist.get(0);
            currentMeetingModel.setCurrentState(MeetingModel.State.Ended);
        }
        return  currentMeetingModel;
    }

    /**
     * When no call is active and the window is not negative, the head of kxlist is dropped once it
     * falls inside the window. Otherwise the whole kxlist is returned.
     */
    public  List<MeetingModel>  getWaitMeetingModel(long advanceScreenTime){
        List<MeetingModel>  waitMeetingModel = null;
        if ((calllist == null || calllist.isEmpty())
                && advanceScreenTime >= 0
                && kxlist != null  &&  !kxlist.isEmpty()
        ){

            MeetingModel meetingModel = kxlist.get(0);
            if ((meetingModel.getBeginTime() - System.currentTimeMillis())
                    <=  advanceScreenTime ){
                // subList returns a view backed by kxlist rather than a copy, so later changes to
                // kxlist show through the result.
                waitMeetingModel = kxlist.subList(1,kxlist.size());
            }
        }
        if (waitMeetingModel == null){
            // When kxlist is null, this still returns null.
            waitMeetingModel = kxlist;
        }
 return  waitMeetingModel;
    }
}

/*
 * Picks, shows and updates the screen for the current call inside this fragment.
 * dealNextCallLayout reads the inherited currentRtcCallModel and chooses a layout class. The
 * choice depends on whether the call is local, on this terminal's playerCode, on the peer's code,
 * on the call type and on the voice/video flag. It tags the layout with the session id and puts it
 * alone in flContainer. Later events (cancel, inpatient refresh, ICE connected) act only when the
 * shown child's tag equals the matching session id. Tapping a queued call opens a details dialog
 * while a call is in progress; otherwise it makes that call current and rebuilds the screen.
 */
package org.bradarex.apprtc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.avc.room.RoomMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

import org.bradarex.apprtc.layout.BaseCallFrameLayout;
import org.bradarex.apprtc.layout.BedAvcCallLayout;
import org.bradarex.apprtc.layout.BedBackUpCallLayout;
import org.bradarex.apprtc.layout.BedInfusionLayout;
import org.bradarex.apprtc.layout.BedLayout;
import org.bradarex.apprtc.layout.BedVisitCallLayout;
import org.bradarex.apprtc.layout.CountDownCallLayout;
import org.bradarex.apprtc.layout.FamilyVisitCallLayout;
import org.bradarex.apprtc.layout.HostAvcCallHostLayout;
import org.bradarex.apprtc.layout.HostAvcCallRoomLayout;
import org.bradarex.apprtc.layout.HostAvcVideoAnswerLayout;
import org.bradarex.apprtc.layout.HostAvcVideoCallLayout;
import org.bradarex.apprtc.layout.HostDoorCallLayout;
import org.bradarex.apprtc.layout.HostVisitCallLayout;
import org.bradarex.apprtc.layout.RoomBedAvcAnswerLayout;
import org.bradarex.apprtc.layout.RoomBedBackUpCallLayout;
import org.bradarex.apprtc.layout.RoomBedCountDownCallLayout;
import org.bradarex.apprtc.layout.RoomBedCustomCallLayout;
import org.bradarex.apprtc.layout.RoomBedSosCallLayout;
import org.bradarex.apprtc.layout.SosCallLayout;
import org.bradarex.apprtc.layout.WardDoorCallLayout;

/**
 * Declares no fields of its own. currentRtcCallModel, playerCode, inpatientMap, sosMap,
 * callQueueAdapter, callEvents and the view fields are all inherited and shared with
 * BaseCallFragment.
 */
public class CallFragment extends BaseCallFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View controlView = inflater.inflate(R.layout.callfragment_container_layout, container, false);
        ll_back = (LinearLayout) controlView.findViewById(R.id.ll_back);
        backButton = (Button) controlView.findViewById(R.id.btn_back);
        // flContainer holds at most one call layout, because dealNextCallLayout clears it before
        // adding. The other methods rely on that when they read only child 0.
        flContainer = (FrameLayout) controlView.findViewById(R.id.fl_container);
        callQueueRecycleView = (RecyclerView) controlView.findViewById(R.id.recycleview_callqueue);

        // The back press is not handled here. It is forwarded to the inherited callEvents, so that
        // must be set by the time the button can be tapped.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onBackButton();
            }
        });
        return controlView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity supplies the context for the layout manager. The call queue scrolls
        // horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        callQueueRecycleView.setLayoutManager(linearLayoutManager);
        // callQueueAdapter is inherited and is not created in this class, so it must already exist
        // at this point for the queue to show items.
        callQueueRecycleView.setAdapter(callQueueAdapter);

    }

    @Override
    public void notifyCancelCallData(RtcCallModel currentCallData) {
        // Guards against a cancel that arrives before onCreateView has bound the container.
        if (flContainer == null) {
            return;
        }
        // While the current call is local, cancel notices are ignored and the shown screen stays
        // up, whichever session they name.
        if (currentRtcCallModel!=null&&currentRtcCallModel.isLocalCall()){
            return;
        }
        // Only the shown layout's tag is compared, so cancelling a queued call that is not on
        // screen leaves the display alone. A null tag makes TextUtils.isEmpty true, so an untagged
        // child is never removed. Every layout added by dealNextCallLayout is tagged with
        // getSessionId().
        if (flContainer.getChildCount() != 0) {
            View childView = flContainer.getChildAt(0);
            Object tag = childView.getTag();
            if (!TextUtils.isEmpty((String) tag) && ((String) tag).equals(currentCallData.getSessionId())) {
                flContainer.removeAllViews();
            }
        }
    }

    @Override
    public void dealNextCallLayout() {
        // Without a current call nothing changes, and the layout already shown stays, because the
        // clear below is skipped.
        if (currentRtcCallModel == null) {
            return;
        }
        // Clearing first keeps flContainer to a single child, which the tag checks in the other
        // methods depend on.
        flContainer.removeAllViews();
        // Stays null when no branch matches. That ends with baseCallFrameLayout cleared and the
        // container left empty.
        View  btnLayout = null;
        // Incoming call. The branches form one if/else chain, so their order sets precedence: the
        // first matching condition wins and later ones are never tried.
        if (!currentRtcCallModel.isLocalCall()){
            // This literal playerCode is tested first, so such a terminal gets CallWatchFragment
            // for every call type and peer. It is used as a View here and added to flContainer
            // like the other layouts.
            if ("6-111".equals(playerCode)) {
                btnLayout = new CallWatchFragment(getActivity(), playerCode, this, currentRtcCallModel, R.layout.answer_message_watch_layout);
                ((CallWatchFragment) btnLayout).goneBackAndCheckllBack(backButton,ll_back);
                ((CallWatchFragment) btnLayout).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()),null);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
            } else if (PlayerCode.isRtcBedTerminal(playerCode) && CallState.getCurrentNursingState() == CallState.NURSING_STATE_BUSY) {
                //房间床位端接受的呼叫
                if (currentRtcCallModel.getCallType() == 0) {
                    // A bed terminal whose nursing state is busy takes this branch for every call
                    // type, but only types 0, 2, 3, 4 and 8 get a layout. Because the outer chain
                    // is already committed, any other type leaves btnLayout null and shows the
                    // toast. Example: a type-6 call from a visit peer yields no layout here when
                    // busy, but reaches the visit branch further down when not busy.
                    btnLayout = new RoomBedAvcAnswerLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_avc_answer_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedAvcAnswerLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()),null);

                } else if (currentRtcCallModel.getCallType() == 2) {
                    btnLayout = new RoomBedBackUpCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_backup_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedBackUpCallLayout) btnLayout).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);

                } else if (currentRtcCallModel.getCallType() == 3) {
                    // Types 3, 4 and 8 fill their layout from sosMap, and types 0 and 2 from
                    // inpatientMap. Both maps are keyed by session id, and a missing entry passes
                    // null to setData.
                    btnLayout = new RoomBedSosCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_sos_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedSosCallLayout)btnLayout).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);

                } else if (currentRtcCallModel.getCallType() == 4) {
                    btnLayout = new RoomBedCountDownCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_countdown_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedCountDownCallLayout)btnLayout).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);
                }else  if (currentRtcCallModel.getCallType() == 8) {
                    btnLayout = new RoomBedCustomCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_costom_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedCustomCallLayout)btnLayout).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);
                }

            } else if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())
                    && currentRtcCallModel.getCallType() == 0&& PlayerCode.isRtcHostTerminal(playerCode,false)) {
                //呼叫医护端
                if(currentRtcCallModel.getCallVoiceVideo()==2){
                    // A video request (getCallVoiceVideo() == 2) from a bed peer to a host uses
                    // the video answer layout with the extra true argument. The other two video
                    // answer branches below use the constructor without it.
                    btnLayout = new HostAvcVideoAnswerLayout(getActivity(), playerCode,this,currentRtcCallModel,R.layout.host_avc_video_answer_layout,true);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                }else {
                    // Any other voice/video value falls through to the bed voice layout, filled
                    // from inpatientMap.
                    btnLayout = new BedAvcCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.bed_avc_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((BedAvcCallLayout) btnLayout).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                }
            }else  if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())&& currentRtcCallModel.getCallType() == 2&& PlayerCode.isRtcHostTerminal(playerCode,false)) {
                btnLayout = new BedBackUpCallLayout(getActivity(),playerCode, this,currentRtcCallModel,R.layout.bed_backup_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((BedBackUpCallLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()),null);
            }else  if("6-107".equals(currentRtcCallModel.getCode())&& currentRtcCallModel.getCallType() == 0&&PlayerCode.isRtcHostTerminal(playerCode, false)) {
                // Keyed on this literal peer code. It is reached only when the two bed-peer
                // branches above did not match.
                btnLayout = new HostAvcCallRoomLayout(getActivity(), playerCode,this, currentRtcCallModel,R.layout.host_avc_call_room_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((HostAvcCallRoomLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);//设置房间数据
            }else if (currentRtcCallModel.getCallType() == 3 && PlayerCode.isRtcHostTerminal(playerCode,false)){
                // No peer-code test here, so any type-3 call on a host terminal lands in this
                // branch unless an earlier one matched.
                btnLayout = new SosCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.sos_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((SosCallLayout)btnLayout ).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
            } else if (PlayerCode.isRtcBedTerminal(playerCode)&& currentRtcCallModel.getCallType() ==0) {

                // A bed terminal reaches this branch only when the busy-nursing branch above
                // failed, so the nursing state here is not busy.
                if (currentRtcCallModel.getCallVoiceVideo() == 2) {
                    //视频请求
                    btnLayout = new HostAvcVideoAnswerLayout(getActivity(),playerCode, this,currentRtcCallModel,R.layout.host_avc_video_answer_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                } else {
                    // BedLayout takes only the call model; no inpatient entry is looked up for it.
                    btnLayout = new BedLayout(getActivity(), playerCode,this,currentRtcCallModel,R.layout.bed_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((BedLayout)btnLayout ).setData(currentRtcCallModel);
                }
            }else if (PlayerCode.isRtcHostTerminal(currentRtcCallModel.getCode())&&currentRtcCallModel.getCallType()==0){
                // Chosen by the peer being a host terminal with type 0. This terminal's own kind
                // is not tested here.
                if (currentRtcCallModel.getCallVoiceVideo() == 2) {
                    //视频请求
                    btnLayout = new HostAvcVideoAnswerLayout(getActivity(),playerCode, this,currentRtcCallModel,R.layout.host_avc_video_answer_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                } else {
                    // For a voice call from a host peer, both extra setData arguments are null.
                    btnLayout = new HostAvcCallHostLayout(getActivity(), playerCode,this,currentRtcCallModel,R.layout.host_avc_call_host_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((HostAvcCallHostLayout)btnLayout ).setData(currentRtcCallModel,null,null);
                }
            }else if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())&&currentRtcCallModel.getCallType()==0&& PlayerCode.isRtcRoomTerminal(playerCode)){
                // A room terminal answering a type-0 or type-2 call from a bed peer, filled from
                // inpatientMap like the busy-bed branch.
                btnLayout = new RoomBedAvcAnswerLayout(getActivity(),playerCode, this,currentRtcCallModel,R.layout.room_bed_avc_answer_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((RoomBedAvcAnswerLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()),null);
            }else if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())&&currentRtcCallModel.getCallType()==2&& PlayerCode.isRtcRoomTerminal(playerCode)){
                btnLayout = new RoomBedBackUpCallLayout(getActivity(), playerCode,this,currentRtcCallModel,R.layout.room_bed_backup_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((RoomBedBackUpCallLayout)btnLayout ).setData(currentRtcCallModel,inpatientMap.get(currentRtcCallModel.getSessionId()),null);
            }else if (currentRtcCallModel.getCallType() == 3 && PlayerCode.isRtcRoomTerminal(playerCode)){
                btnLayout = new RoomBedSosCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_sos_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((RoomBedSosCallLayout)btnLayout ).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
            } else if (currentRtcCallModel.getCallType() == 4 && PlayerCode.isRtcRoomTerminal(playerCode)){
                // Types 3, 4 and 8 on a room terminal mirror the busy-bed branch, using the same
                // layouts and sosMap.
                btnLayout = new RoomBedCountDownCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_countdown_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((RoomBedCountDownCallLayout)btnLayout ).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
            }else if (currentRtcCallModel.getCallType() == 8  && PlayerCode.isRtcRoomTerminal(playerCode)){
                btnLayout = new RoomBedCustomCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_costom_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((RoomBedCustomCallLayout)btnLayout ).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
            }else if (currentRtcCallModel.getCallType() == 8 && PlayerCode.isRtcHostTerminal(playerCode, false)){
                // The room-terminal type-8 check comes first, so this host branch handles type 8
                // only when that check failed.
                btnLayout = new BedInfusionLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.bed_infusion_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((BedInfusionLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
            }else if (PlayerCode.isRtcVisitTerminal(currentRtcCallModel.getCode()) && currentRtcCallModel.getCallType()==6){
                // A type-6 call from a visit peer. Host, bed and move-car terminals each get a
                // layout. Any other terminal leaves btnLayout null and shows the toast.
                if (PlayerCode.isRtcHostTerminal(playerCode)){
                    btnLayout = new HostVisitCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.host_visit_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                }else if(PlayerCode.isRtcBedTerminal(playerCode)){
                    // Bed and move-car terminals share the same layout, and both hide ll_back
                    // through goneLl_back before it is shown.
                    btnLayout = new BedVisitCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.family_visit_call_layout);
                    ((BedVisitCallLayout)btnLayout ).goneLl_back(ll_back);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                }else if(PlayerCode.isRtcMoveCarTerminal(playerCode)){
                    btnLayout = new BedVisitCallLayout(getActivity(), playerCode, this, currentRtcCallModel,R.layout.family_visit_call_layout);
                    ((BedVisitCallLayout)btnLayout ).goneLl_back(ll_back);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                }
            }else if (PlayerCode.isRtcOpenDoorTerminal(currentRtcCallModel.getCode()) && currentRtcCallModel.getCallType()==5){
                // A type-5 call from a door peer gets a layout only on a host terminal.
                if (PlayerCode.isRtcHostTerminal(playerCode)){
                    btnLayout = new HostDoorCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.host_door_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                }

            }else if (PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode()) && currentRtcCallModel.getCallType()==4){
                // Being last, this handles a type-4 call from a bed peer only when the busy-bed
                // branch and the room-terminal type-4 branch above did not match.
                btnLayout = new CountDownCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.countdown_call_layout);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
                ((CountDownCallLayout)btnLayout ).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
            }


            // Shown only when no incoming branch produced a layout. The container stays empty
            // because it was cleared above.
            if (btnLayout == null) {
                Toast.makeText(getActivity(), "被动呼叫，没有找到匹配的界面显示", Toast.LENGTH_LONG).show();
            }
        }else {
            // Outgoing call. The locally chosen target object decides the layout first, by its
            // runtime class. A non-null object of any other class leaves btnLayout null with no
            // toast, since the toast below covers only the null-object path.
            Object obj = currentRtcCallModel.getLocalObj();
            if (obj != null) {
                if (obj instanceof BedMac) {
                    BedMac mBedMAc = (BedMac) obj;
                    if (currentRtcCallModel.getCallVoiceVideo() == 2) {
                        btnLayout = new HostAvcVideoCallLayout(getActivity(), playerCode,this,currentRtcCallModel, R.layout.host_avc_video_call_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());

                    } else {
                        // For a bed target, the inpatient comes from the BedMac itself and goes in
                        // the third argument with the second null. The incoming branches instead
                        // fill the second argument from inpatientMap.
                        Inpatient inpatient=mBedMAc.getInpatient();
                        btnLayout = new BedAvcCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.bed_avc_call_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());
                        ((BedAvcCallLayout) btnLayout).setData(currentRtcCallModel,null,inpatient);

                    }
                } else if (obj instanceof RoomMac) {
                    RoomMac mRoomMac = (RoomMac) obj;
                    // The RoomMac target is passed as the third setData argument; no map lookup is
                    // made.
                    btnLayout = new HostAvcCallRoomLayout(getActivity(), playerCode,this, currentRtcCallModel,R.layout.host_avc_call_room_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((HostAvcCallRoomLayout)btnLayout ).setData(currentRtcCallModel, null, mRoomMac);//设置房间数据

                } else if (obj instanceof PlayerInfo) {
                    // For a PlayerInfo target, video uses the outgoing video layout, and voice
                    // uses the host layout filled with that PlayerInfo.
                    PlayerInfo mPlayerInfo = (PlayerInfo) obj;
                    if (currentRtcCallModel.getCallVoiceVideo() == 2) {
                        //视频请求
                        btnLayout = new HostAvcVideoCallLayout(getActivity(), playerCode,this,currentRtcCallModel, R.layout.host_avc_video_call_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());
                    } else {
                        //语音请求
                        btnLayout = new HostAvcCallHostLayout(getActivity(), playerCode,this,currentRtcCallModel, R.layout.host_avc_call_host_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());
                        ((HostAvcCallHostLayout) btnLayout).setData(currentRtcCallModel, null, mPlayerInfo);
                    }

                }
            } else if (PlayerCode.isRtcRoomBedTerminal(currentRtcCallModel.getCode())) {
                // With no local object, the peer code decides. For a room-bed peer, type 0 picks
                // the video or bed layout on any terminal. Types 2, 3, 4 and 8 also need this
                // terminal to be a room terminal; other combinations leave btnLayout null without
                // a toast.
                if (currentRtcCallModel.getCallType() == 0) {
                    if (currentRtcCallModel.getCallVoiceVideo() ==2) {
                        btnLayout = new HostAvcVideoCallLayout(getActivity(),playerCode, this,currentRtcCallModel,R.layout.host_avc_video_call_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());
                    } else {
                        btnLayout = new BedLayout(getActivity(), playerCode,this,currentRtcCallModel,R.layout.bed_layout);
                        btnLayout.setTag(currentRtcCallModel.getSessionId());
                        ((BedLayout)btnLayout).setData(currentRtcCallModel);
                    }

                } else if (PlayerCode.isRtcRoomTerminal(playerCode) && currentRtcCallModel.getCallType() == 2) {
                    btnLayout = new RoomBedBackUpCallLayout(getActivity(), playerCode,this, currentRtcCallModel, R.layout.room_bed_backup_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedBackUpCallLayout)btnLayout ).setData(currentRtcCallModel,inpatientMap.get(currentRtcCallModel.getSessionId()),null);

                } else if (PlayerCode.isRtcRoomTerminal(playerCode) && currentRtcCallModel.getCallType() == 3) {
                    btnLayout = new RoomBedSosCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_sos_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedSosCallLayout)btnLayout).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);

                } else if (PlayerCode.isRtcRoomTerminal(playerCode) && currentRtcCallModel.getCallType() == 4) {
                    btnLayout = new RoomBedCountDownCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_countdown_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedCountDownCallLayout)btnLayout).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);

                }else if (PlayerCode.isRtcRoomTerminal(playerCode) && currentRtcCallModel.getCallType() == 8) {
                    btnLayout = new RoomBedCustomCallLayout(getActivity(), playerCode, this, currentRtcCallModel, R.layout.room_bed_costom_call_layout);
                    btnLayout.setTag(currentRtcCallModel.getSessionId());
                    ((RoomBedCustomCallLayout)btnLayout ).setData(currentRtcCallModel,sosMap.get(currentRtcCallModel.getSessionId()),null);

                }
            } else if (PlayerCode.isRtcVisitTerminal(currentRtcCallModel.getCode())) {
                // Visit and door peers each get a single layout whatever the call type, and both
                // hide ll_back.
                btnLayout = new FamilyVisitCallLayout(getActivity(), playerCode,this, currentRtcCallModel, R.layout.family_visit_call_layout);
                ((FamilyVisitCallLayout)btnLayout ).goneLl_back(ll_back);
                btnLayout.setTag(currentRtcCallModel.getSessionId());
            }else if (PlayerCode.isRtcOpenDoorTerminal(currentRtcCallModel.getCode())){
                btnLayout = new WardDoorCallLayout(getActivity(), playerCode,this, currentRtcCallModel, R.layout.open_door_call_layout);
                ((WardDoorCallLayout)btnLayout ).goneLl_back(ll_back);
                btnLayout.setTag(currentRtcCallModel.getSessionId());


            }else {
                // Reached only when there is no local object and the peer code matched none of the
                // three checks above.
                Toast.makeText(getActivity(), "主动呼叫，没有找到匹配的界面显示", Toast.LENGTH_LONG).show();
            }

        }

        if (btnLayout!=null){
            // A layout that extends BaseCallFrameLayout hands its chronometer and speaker button
            // to inherited fields, so shared code can drive the active screen. Any other layout
            // clears baseCallFrameLayout, but chronometer and btnToggleSpeaker keep their earlier
            // values.
            if (btnLayout instanceof BaseCallFrameLayout) {
                  chronometer = ((BaseCallFrameLayout) btnLayout).getChronometer();
                  btnToggleSpeaker=((BaseCallFrameLayout) btnLayout).getBtnToggleSpeaker();
                  baseCallFrameLayout = (BaseCallFrameLayout) btnLayout;
            } else {
                baseCallFrameLayout = null;
            }

            // Added only after the fields are set, so they already refer to this layout when it
            // becomes visible.
            flContainer.addView(btnLayout);

              // The back bar is hidden only for the two video layouts and the two visit layouts,
              // and only when isEmptyCallList returns true for the current call. Every other shown
              // layout makes it visible.
              if ( (btnLayout instanceof HostAvcVideoCallLayout || btnLayout instanceof HostAvcVideoAnswerLayout
                    ||btnLayout instanceof FamilyVisitCallLayout||btnLayout instanceof BedVisitCallLayout)&&isEmptyCallList(currentRtcCallModel)){
             setBackBarGone();
            }else {
                setBackBarVisible();
            }
        } else {
            // With no layout, the back bar keeps its previous visibility and only the layout
            // reference is cleared.
            baseCallFrameLayout = null;
        }
    }

    @Override
    public void callItemClickListener(RtcCallModel callModel) {
        // While a call is connecting, calling or answering, tapping a queued call never replaces
        // the active screen. It only shows information about the tapped call.
        if (CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING||CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING||CallState.getCurrentCallState() == CallState.CALL_STATE_ANSWERING) {
            if ("6-111".equals(playerCode)) {
                // This literal playerCode shows only the call description as a short toast instead
                // of a dialog.
                Toast.makeText(getActivity(), callModel.getCallDesc(), Toast.LENGTH_SHORT).show();

            } else {
                // Set from this terminal's own playerCode, not the tapped call's code, and passed
                // unchanged to each dialog.
                boolean isRoomBedCallState = false;
                if (PlayerCode.isRtcRoomBedTerminal(playerCode)) {
                    isRoomBedCallState = true;
                }
                int tempCallType= callModel.getCallType();
                // Types 0, 1, 2, 4, 6 and 8 open the details dialog with their own type value;
                // type 3 opens the emergency dialog; any other type does nothing. Example: a
                // tapped type-2 call runs createDetailsDialog(2, callModel, its inpatientMap entry
                // or null, flag).
                switch (tempCallType) {
                    case 0:
                        createDetailsDialog(0,callModel,inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    case 1:
                        createDetailsDialog(1, callModel, inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    case 2:
                        createDetailsDialog(2, callModel, inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    case 6:
                        createDetailsDialog(6, callModel, inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    case 3:
                            createEmergencyCallDialog(callModel, inpatientMap.get(callModel.getSessionId()), isRoomBedCallState);
                        break;
                    case 4:
                        createDetailsDialog(4, callModel, inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    case 8:
                        createDetailsDialog(8,callModel,inpatientMap.get(callModel.getSessionId()),isRoomBedCallState);
                        break;
                    default:
                        break;
                }


            }
        } else {
            // When no call is in progress, the tapped call becomes current and its screen is built
            // exactly as for a new call.
            flContainer.removeAllViews();
            currentRtcCallModel = callModel;
            dealNextCallLayout();
        }
    }

    @Override
    public void upInpatientInfo() {
        // Refreshes the shown layout after the data maps change. It calls
        // currentRtcCallModel.getCode() at once, so a current call must exist. The refresh runs
        // only when that code is a room-bed terminal.
        if (PlayerCode.isRtcRoomBedTerminal(currentRtcCallModel.getCode())) {
            // Nothing to refresh when no layout is shown.
            if (flContainer.getChildCount() != 0) {
                View childView=flContainer.getChildAt(0);
                Object tag=childView.getTag();
                // Data is written only into the layout tagged with the current session, so a stale
                // layout is never updated. Each branch below checks which layout class is shown for
                // that call type before casting the child.
                if(!TextUtils.isEmpty((String) tag)&&((String) tag).equals(currentRtcCallModel.getSessionId())){
                    // For type 0 from a bed peer, either bed voice layout or room-bed answer
                    // layout is refreshed, whichever is shown. A video layout for the same call
                    // matches neither check and is left unchanged.
                    if (currentRtcCallModel.getCallType() == 0 && PlayerCode.isRtcBedTerminal(currentRtcCallModel.getCode())) {
                        if (childView instanceof BedAvcCallLayout) {
                       ((BedAvcCallLayout) childView).setData(currentRtcCallModel,inpatientMap.get(currentRtcCallModel.getSessionId()), null );
                        } else if (childView instanceof RoomBedAvcAnswerLayout) {
                            ((RoomBedAvcAnswerLayout) childView).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                        }
                    }else if (currentRtcCallModel.getCallType() == 2) {
                        // For type 2, the two backup layouts both read inpatientMap, as they did
                        // when dealNextCallLayout created them.
                        if (childView instanceof BedBackUpCallLayout) {
                      ((BedBackUpCallLayout) childView).setData(currentRtcCallModel,inpatientMap.get(currentRtcCallModel.getSessionId()),null);
                        } else if (childView instanceof RoomBedBackUpCallLayout) {
                            ((RoomBedBackUpCallLayout) childView).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                        }
                    } else if (currentRtcCallModel.getCallType() == 3) {
                        // For type 3, both SOS-style layouts read sosMap, matching how they were
                        // first filled.
                        if (childView instanceof SosCallLayout) {
                        ((SosCallLayout) childView).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()),null);
                        } else if (childView instanceof RoomBedSosCallLayout) {
                            ((RoomBedSosCallLayout) childView).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
                        }
                    } else if (currentRtcCallModel.getCallType() == 4) {
                        // For type 4 the two layouts read different maps: CountDownCallLayout
                        // reads inpatientMap and RoomBedCountDownCallLayout reads sosMap, the same
                        // pairing used at creation.
                        if (childView instanceof CountDownCallLayout) {
                        ((CountDownCallLayout) childView).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                        } else if (childView instanceof RoomBedCountDownCallLayout) {
                            ((RoomBedCountDownCallLayout) childView).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
                        }
                    }  else if (currentRtcCallModel.getCallType() == 0&&"6-107".equals(currentRtcCallModel.getCode())) {
                        ((HostAvcCallRoomLayout) childView).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                    }else if (currentRtcCallModel.getCallType() == 8) {
                        // For type 8 the same split applies: the infusion layout reads
                        // inpatientMap and the room-bed custom layout reads sosMap.
                        if (childView instanceof BedInfusionLayout) {
                        ((BedInfusionLayout) childView).setData(currentRtcCallModel, inpatientMap.get(currentRtcCallModel.getSessionId()), null);
                        } else if (childView instanceof RoomBedCustomCallLayout) {
                            ((RoomBedCustomCallLayout) childView).setData(currentRtcCallModel, sosMap.get(currentRtcCallModel.getSessionId()), null);
                        }
                    }
                }
            }
        }

    }
    @Override
    public void onIceConnected(PlayerInfo data){
        // Forwards the event to the shown layout only if its tag matches the current session and
        // it is a BaseCallFrameLayout. currentRtcCallModel is read only when the container has a
        // child.
        if (flContainer.getChildCount() != 0) {
            View childView=flContainer.getChildAt(0);
            Object tag=childView.getTag();
            if(!TextUtils.isEmpty((String) tag)&&((String) tag).equals(currentRtcCallModel.getSessionId())){
                if (childView instanceof BaseCallFrameLayout){
                    ((BaseCallFrameLayout) childView).onIceConnected(data);
                }
            }
        }
        // Runs whether or not a layout received the event, so base handling does not depend on
        // what is on screen.
        super.onIceConnected(data);
    }
}

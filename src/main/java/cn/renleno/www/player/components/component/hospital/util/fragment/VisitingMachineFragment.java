/*
 * Shows the visit sessions held by VisitManager as a list and keeps it current by re-reading them
 * every 15 seconds through a Handler message loop. onCreateView finds the list and pull-to-refresh
 * views. onActivityCreated wires the adapter and the refresh listener, then starts the loop, and
 * onDestroyView clears every pending message. A pull-to-refresh posts an immediate reload and
 * hides the spinner two seconds later. Tapping a row asks for confirmation and reopens the call
 * screen for that session, but only if no call is active, the session still exists and this device
 * hosts it.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.manager.hospital.VisitManager;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.VisitManageModel;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import org.bradarex.apprtc.CallState;

public class VisitingMachineFragment extends Fragment {

    private View view;
    private RecyclerView visitingMachineRecycleView;
    private SwipeRefreshLayout visitingMachineRefreshLayout;
    private UniversalRecyclerAdapter<VisitManageModel> visitingMachineAdapter;

    /**
     * Message codes for the handler: UP_VISITING reloads the list and re-arms itself, while
     * GONE_REFSH only stops the refresh spinner.
     */
    private static final int UP_VISITING = 1;
    private static final int GONE_REFSH = 2;
    /**
     * Single shared instance handed out by newInstance; it and element are static, so they outlive
     * any one fragment view.
     */
    private static VisitingMachineFragment visitingMachineFragment;

    private static Element element;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * every message below is handled on that thread, normally the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UP_VISITING:
                    // Dropping any queued UP_VISITING first keeps exactly one reload pending, even
                    // when a pull-to-refresh or a tap posts an extra one while the 15 s timer is
                    // waiting.
                    handler.removeMessages(UP_VISITING);
                    // Needs the adapter built in onActivityCreated; the list is fetched again from
                    // VisitManager on every pass.
                    visitingMachineAdapter.changeData(VisitManager.getInstance().getVisitManageModels());
                    // Re-arms the cycle: 15000 ms gives one reload every 15 seconds for as long as
                    // messages are not cleared.
                    handler.sendEmptyMessageDelayed(UP_VISITING, 15000);
                    break;
                case GONE_REFSH:
                    visitingMachineRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Only the first call creates the fragment and stores its argument; later calls return that
     * same instance and leave element as it was, whatever Element they pass.
     */
    public static VisitingMachineFragment newInstance(Element visitingElement) {
        if (visitingMachineFragment == null) {
            element = visitingElement;
            visitingMachineFragment = new VisitingMachineFragment();
        }
        return visitingMachineFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.visiting_machine_fragment_layout, container, false);
        visitingMachineRecycleView = view.findViewById(R.id.id_visitingMachine_recycle);
        visitingMachineRefreshLayout = view.findViewById(R.id.id_visitingMachine_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        visitingMachineRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        visitingMachineRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        visitingMachineRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads at once, then hides the spinner after 2000 ms, so it stays visible for
                // about two seconds even when the reload finishes immediately.
                if (handler != null) {
                    handler.removeMessages(UP_VISITING);
                    handler.sendEmptyMessage(UP_VISITING);
                    handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
                }
            }
        });
        // The adapter starts from the current VisitManager list; setContent fills one row per
        // VisitManageModel.
        visitingMachineAdapter = new UniversalRecyclerAdapter<VisitManageModel>(R.layout.visit_recycle_item, getActivity(), VisitManager.getInstance().getVisitManageModels()) {
            @Override
            public void setContent(ViewHolder viewHolder, final VisitManageModel data, int position) {
                TextView orderText = viewHolder.getItemView().findViewById(R.id.id_order_text);
                TextView visitName = viewHolder.getItemView().findViewById(R.id.visitName);
                TextView id_bed = viewHolder.getItemView().findViewById(R.id.tv_title);
                TextView visitTime = viewHolder.getItemView().findViewById(R.id.visitTime);
                TextView visitLimitTime = viewHolder.getItemView().findViewById(R.id.visitLimitTime);
                TextView joinVisit = viewHolder.getItemView().findViewById(R.id.joinVisit);
                LinearLayout linearLayout = viewHolder.getItemView().findViewById(R.id.id_item_layout);
                visitName.setText(data.getVisitName());
                // The order column is 1-based, so position 0 shows "1".
                orderText.setText((position + 1) + "");
                id_bed.setText(data.getBedName());
                visitTime.setText(data.getVisitTime());
                visitLimitTime.setText(data.getVisitLimitTime());
                // Rows alternate: odd positions (the second, fourth, and so on) get white cells
                // with blue order text, and even positions get grey cells with a blue order cell
                // and white text.
                if (position % 2 != 0) {
                    orderText.setTextColor(Color.BLUE);
                    orderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    visitName.setBackgroundColor(Color.parseColor("#ffffff"));
                    id_bed.setBackgroundColor(Color.parseColor("#ffffff"));
                    visitTime.setBackgroundColor(Color.parseColor("#ffffff"));
                    visitLimitTime.setBackgroundColor(Color.parseColor("#ffffff"));
                    joinVisit.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    orderText.setTextColor(Color.WHITE);
                    orderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    visitName.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    id_bed.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    visitTime.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    visitLimitTime.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    joinVisit.setBackgroundColor(Color.parseColor("#DBDBDB"));
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first listener only dismisses the dialog; the second one holds all
                        // the checks for joining.
                        SweetAlertUtil.getInstance().showWarningDialog(getActivity(), "是否加入探视通话？", getActivity().getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Re-entering is refused while any call is active.
                                if (!CallState.isIdleCallState()) {
                                    Toast.makeText(getActivity(), "目前正在通话中,无法进入探视通话", Toast.LENGTH_SHORT).show();
                                    sweetAlertDialog.dismiss();
                                    return;
                                }
                                String roomId = data.getSessionId();
                                // The session must have an id and still be known to VisitManager,
                                // looked up again by that id because the row's copy may be up to
                                // 15 s old.
                                if (!TextUtils.isEmpty(roomId) && VisitManager.getInstance().getVisitManageModel(roomId) != null) {
                                    // Only the device whose id matches the session's host device
                                    // id may re-enter.
                                    if (!DataProvider.getInstance().getDeviceId().equals(VisitManager.getInstance().getVisitManageModel(roomId).getHostDeviceId())) {
                                        Toast.makeText(getActivity(), "非本次通话管理主机,无法进入探视通话", Toast.LENGTH_SHORT).show();
                                        sweetAlertDialog.dismiss();
                                        return;
                                    }
                                    RtcCallModel rtcCallModel = data.getRtcCallModel();
                                    // Marks the call model as a re-entry before it is handed to
                                    // the call screen.
                                    rtcCallModel.setLabel("REENTER_CHAT");

                                    DataProvider.getInstance().startCallActivity(getActivity(), rtcCallModel, true);
                                }else{
                                    Toast.makeText(getActivity(), "该探视通话已结束", Toast.LENGTH_SHORT).show();
                                    // The session is gone, so the list is reloaded at once to drop
                                    // the stale row without waiting for the timer.
                                    handler.sendEmptyMessage(UP_VISITING);
                                }
                                // Reached on both the launch path and the ended path; the early
                                // returns dismiss the dialog on their own.
                                sweetAlertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        };
        // The adapter must be set before the first UP_VISITING is handled, since the handler calls
        // changeData on it.
        visitingMachineRecycleView.setAdapter(visitingMachineAdapter);
        upVisitingMachinePlayInfo();
    }

    /**
     * Cancels any pending reload and posts one immediately, which restarts the 15 s cycle from
     * now; it is public, so it can also be called from outside the fragment.
     */
    public void upVisitingMachinePlayInfo() {
        if (handler != null) {
            handler.removeMessages(UP_VISITING);
            handler.sendEmptyMessage(UP_VISITING);
        }
    }

    @Override
    public void onDestroyView() {
        // The 15 s cycle restarts from onActivityCreated when the view is created again.
        if (handler != null) {
            // A null token matches every message and callback, so both a pending reload and a
            // pending spinner hide are dropped and nothing touches the destroyed views.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}

/*
 * Shows the visitation sessions held by VisitManager as a striped, numbered list that reloads
 * itself every 15 seconds and on a swipe, and lets the user rejoin a session's call. One Handler
 * drives both the periodic reload and the hiding of the swipe spinner. onActivityCreated wires up
 * the list and starts the loop, and onDestroyView cancels every pending message. Tapping a row
 * opens a confirm dialog. The call starts only when no call is in progress, the session still
 * exists in VisitManager and this device is that session's host.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.rtc.model.VisitManageModel;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.VisitManager;

import org.bradarex.apprtc.CallState;

public class VisitingMachineFragment extends Fragment {

    /**
     * Handler message codes: UP_VISITING reloads the list from VisitManager and re-arms itself,
     * and GONE_REFSH stops the swipe spinner.
     */
    private static final int UP_VISITING = 1;
    private static final int GONE_REFSH = 2;
    private SwipeRefreshLayout visitingMachineRefreshLayout;
    private RecyclerView visitingMachineRecycleView;
    private UniversalRecyclerAdapter<VisitManageModel> visitingMachineAdapter;
    private View view;

    /**
     * Static, so one value is shared across the whole process; only the first newInstance call
     * sets it.
     */
    private static Element element;
    private static VisitingMachineFragment visitingMachineFragment;

    /**
     * Returns one shared instance: the first call creates it and stores element1, and every later
     * call returns that same fragment and ignores its argument.
     */
    public static VisitingMachineFragment newInstance(Element element1) {
        if (visitingMachineFragment == null) {
            element = element1;
            visitingMachineFragment = new VisitingMachineFragment();
        }
        return visitingMachineFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; listeners and the adapter are attached in
        // onActivityCreated, after these fields are set.
        view = inflater.inflate(R.layout.visiting_machine_fragment_layout, container, false);
        visitingMachineRecycleView = (RecyclerView) view.findViewById(R.id.id_visitingMachine_recycle);
        visitingMachineRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_visitingMachine_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        visitingMachineRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        visitingMachineRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        // A pull runs an immediate reload, dropping any queued one so the 15-second cycle restarts
        // from now. It hides the spinner 2000 ms later whether or not the data changed.
        visitingMachineRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (handler != null) {
                    handler.removeMessages(UP_VISITING);
                    handler.sendEmptyMessage(UP_VISITING);
                    handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
                }
            }
        });

        // The adapter starts with VisitManager's current list; later reloads hand it a fresh list
        // through changeData.
        visitingMachineAdapter = new UniversalRecyclerAdapter<VisitManageModel>(R.layout.visit_recycle_item, getActivity(), VisitManager.getInstance().getVisitManageModels()) {
            @Override
            public void setContent(ViewHolder viewHolder, VisitManageModel data, int position) {
                TextView orderText = (TextView) viewHolder.getItemView().findViewById(R.id.id_order_text);
                TextView visitName = (TextView) viewHolder.getItemView().findViewById(R.id.visitName);
                TextView id_bed = (TextView) viewHolder.getItemView().findViewById(R.id.tv_title);
                TextView visitTime = (TextView) viewHolder.getItemView().findViewById(R.id.visitTime);
                TextView visitLimitTime = (TextView) viewHolder.getItemView().findViewById(R.id.visitLimitTime);
                TextView joinVisit = (TextView) viewHolder.getItemView().findViewById(R.id.joinVisit);
                final LinearLayout linearLayout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_item_layout);

                visitName.setText(data.getVisitName());
                // Shows a 1-based row number, e.g. position 0 displays 1.
                orderText.setText(position + 1 + "");
                id_bed.setText(data.getBedName());
                visitTime.setText(data.getVisitTime());
                visitLimitTime.setText(data.getVisitLimitTime());

                // Alternates row colours. Even positions (rows numbered 1, 3, …) get grey cells
                // with a white number on blue, and odd positions get white cells with a blue
                // number. Both branches set every cell because RecyclerView reuses holders, which
                // would otherwise keep the previous row's colours.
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

                        // The first listener only dismisses the dialog; the second is the confirm
                        // action that tries to enter the call.
                        SweetAlertUtil.getInstance().showWarningDialog(getActivity(), "是否加入探视通话？", getActivity().getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Refuses to join while CallState reports that a call is not idle.
                                if (!CallState.isIdleCallState()) {
                                    Toast.makeText(getActivity(), "目前正在通话中,无法进入探视通话", Toast.LENGTH_SHORT).show();
                                    sweetAlertDialog.dismiss();
                                } else {//可以通话
                                    final String roomId = data.getSessionId();
                                    // The session must still be known to VisitManager; an empty id
                                    // or a session no longer listed is treated as ended.
                                    if (!TextUtils.isEmpty(roomId) && VisitManager.getInstance().getVisitManageModel(roomId)!=null) {
                                        //判断主持人是否为本机器
                                        if (DataProviderUtil.getInstance().getDataProvider().getDeviceId().equals(VisitManager.getInstance().getVisitManageModel(roomId).getHostDeviceId())) {
                                            // Only the host device may rejoin. The model's label
                                            // is set to REENTER_CHAT before the call activity is
                                            // started with it.
                                            RtcCallModel rtcCallModel = data.getRtcCallModel();
                                            rtcCallModel.setLabel("REENTER_CHAT");
                                            DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                                        } else {
                                            Toast.makeText(getActivity(), "非本次通话管理主机,无法进入探视通话", Toast.LENGTH_SHORT).show();
                                            sweetAlertDialog.dismiss();
                                            // Dismisses and leaves here, so the shared dismiss
                                            // below is not reached a second time.
                                            return;
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "该探视通话已结束", Toast.LENGTH_SHORT).show();
                                        // Reloads the list at once so the ended session drops out;
                                        // this also restarts the 15-second cycle.
                                        handler.sendEmptyMessage(UP_VISITING);
                                    }
                                    sweetAlertDialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        };
        visitingMachineRecycleView.setAdapter(visitingMachineAdapter);

        upVisitingMachinePlayInfo();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. Its messages update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UP_VISITING:
                    // Clears any queued reload before re-posting, so only one 15-second chain is
                    // pending even when several triggers overlap.
                    handler.removeMessages(UP_VISITING);
                    // Reads the list fresh from VisitManager on each pass. The adapter and views
                    // exist from onActivityCreated until onDestroyView, which removes every
                    // message.
                    visitingMachineAdapter.changeData(VisitManager.getInstance().getVisitManageModels());
                    handler.sendEmptyMessageDelayed(UP_VISITING, 15 * 1000);
                    break;
                case GONE_REFSH:
                    visitingMachineRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Public way to request an immediate reload; it also restarts the periodic cycle.
     */
    public void upVisitingMachinePlayInfo() {
        if (handler != null) {
            handler.removeMessages(UP_VISITING);
            handler.sendEmptyMessage(UP_VISITING);
        }
    }

    @Override
    public void onDestroyView() {
        // The cycle restarts from onActivityCreated when the view is created again.
        if (handler != null) {
            // A null token removes every message and callback, which ends the 15-second loop and
            // any pending spinner hide before the views go away.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}

/*
 * A dialog fragment sized to 70% of the screen width and 80% of the height, holding a two-tab
 * pager for choosing broadcast audio. Two text tabs and the pager keep each other's selection in
 * step. Pages reach this fragment to start a broadcast or update a schedule, and it relays these
 * through OnDialogEventListener. After relaying a broadcast, the fragment closes itself. Closing,
 * by the close label or a broadcast, also notifies the listener.
 */
package cn.renleno.www.playercomponents.components.util.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.widget.adapter.BroadcastAdapter;
import cn.renleno.www.playercomponents.components.util.Fragment.broadcast.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

public class BroadcastAudioDialogFragment extends DialogFragment implements View.OnClickListener {

    private ViewPager mViewpager;
    TextView mTvTotalAudio, mTvAudioProgram, mTvClose;
    /**
     * Audio list handed in through show(); it stays null until show() is called and is read back
     * through getAudioBeans.
     */
    List<BroadcastAudio.AudioBean> mAudioBeans;
    private OnDialogEventListener onDialogEventListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_broadcast_audio, container, false);
        mViewpager = view.findViewById(R.id.viewpager);
        mTvTotalAudio = view.findViewById(R.id.tv_total_audio);
        mTvAudioProgram = view.findViewById(R.id.tv_audio_program);
        mTvClose = view.findViewById(R.id.tv_close);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        mViewpager.setOffscreenPageLimit(2);
        // The child fragment manager is used so the page fragments belong to this dialog and go
        // away with it.
        mViewpager.setAdapter(new BroadcastAdapter(getChildFragmentManager()));
        mViewpager.setCurrentItem(0);
        mTvTotalAudio.setSelected(true);
        mTvAudioProgram.setSelected(false);
        // Swiping moves the tab highlight: page 0 selects the first tab, page 1 the second, and
        // any other position clears both.
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTvTotalAudio.setSelected(position == 0);
                mTvAudioProgram.setSelected(position == 1);
            }
        });
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = (int) (Utils.getScreenWidth(getActivity()) * 0.7f);
        lp.height = (int) (Utils.getScreenHeight(getActivity()) * 0.8f);
        // The no-title feature must be requested before the dialog's content is set, which has not
        // yet happened during onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(lp);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvTotalAudio.setOnClickListener(this);
        mTvAudioProgram.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
    }

    /**
     * The list is stored after the show transaction is committed. Any reader of getAudioBeans
     * running before this assignment would see null.
     */
    public void show(FragmentManager manager, List<BroadcastAudio.AudioBean> audioBeans, String tag) {
        super.show(manager, tag);
        mAudioBeans = audioBeans;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the 70% by 80% size each time the fragment resumes, as a pixel layout on the
        // window.
        getDialog().getWindow().setLayout((int) (Utils.getScreenWidth(getActivity()) * 0.7f), (int) (Utils.getScreenHeight(getActivity()) * 0.8f));
    }

    /**
     * Every close, whether from the close tab or after a broadcast, is reported to the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onDialogEventListener != null) {
            onDialogEventListener.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks set both the page and the highlight directly, keeping the two in step just as
        // the page listener does for swipes.
        if (v.getId() == R.id.tv_total_audio) {
            mViewpager.setCurrentItem(0);
            mTvTotalAudio.setSelected(true);
            mTvAudioProgram.setSelected(false);
        } else if (v.getId() == R.id.tv_audio_program) {
            mViewpager.setCurrentItem(1);
            mTvAudioProgram.setSelected(true);
            mTvTotalAudio.setSelected(false);
        } else if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }

    public List<BroadcastAudio.AudioBean> getAudioBeans() {
        return mAudioBeans;
    }

    /**
     * With no listener set, the request is dropped and the dialog stays open; with one set, it is
     * relayed and then the dialog closes.
     */
    public void broadcastAudio(BroadcastAudio.AudioBean audioBean) {
        if (onDialogEventListener != null) {
            onDialogEventListener.broadcastAudio(audioBean);
            dismiss();
        }
    }

    public void broadcastAudioProgram(ProgramAudioBean programAudioBean) {
        if (onDialogEventListener != null) {
            onDialogEventListener.broadcastAudioProgram(programAudioBean);
            dismiss();
        }
    }

    /**
     * Unlike the broadcast methods, a schedule update leaves the dialog open.
     */
    public void updateBroadcastAudioSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans) {
        if (onDialogEventListener != null) {
            onDialogEventListener.updateBroadcastAudioSchedule(programAudioBean, broadcastScheduleBeans);
        }
    }

    public void setOnDialogEventListener(OnDialogEventListener onDialogEventListener) {
        this.onDialogEventListener = onDialogEventListener;
    }

    /**
     * Callbacks through which the host performs the actual broadcasting and scheduling that the
     * dialog's pages request.
     */
    public interface OnDialogEventListener {
        void dismiss();

        void broadcastAudio(BroadcastAudio.AudioBean audioBean);

        void broadcastAudioProgram(ProgramAudioBean programAudioBean);

        void updateBroadcastAudioSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans);
    }
}

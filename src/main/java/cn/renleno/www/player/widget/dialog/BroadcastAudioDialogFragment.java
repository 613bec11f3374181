/*
 * Lets the user pick an audio clip or an audio program to broadcast, in a dialog sized to a
 * fraction of the screen. A two-page ViewPager holds the two lists, and two tab labels stay in
 * step with it both on swipes and on taps. The dialog itself does no broadcasting. broadcastAudio,
 * broadcastAudioProgram and updateBroadcastAudioSchedule forward to the registered listener. The
 * first two also close the dialog.
 */
package cn.renleno.www.player.widget.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.model.hospital.BroadcastScheduleBean;
import cn.renleno.www.player.model.hospital.ProgramAudioBean;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.widget.adapter.BroadcastAdapter;

import java.util.List;

public class BroadcastAudioDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by show(manager, audioBeans, tag) and returned by getAudioBeans. It is null until
     * that overload runs.
     */
    List<BroadcastAudio.AudioBean> mAudioBeans;

    private ViewPager mViewpager;

    private OnDialogEventListener onDialogEventListener;
    TextView mTvTotalAudio;
    TextView mTvAudioProgram;
    TextView mTvClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_broadcast_audio, container, false);

        mViewpager = (ViewPager) view.findViewById(R.id.viewpager);
        mTvTotalAudio = (TextView) view.findViewById(R.id.tv_total_audio);
        mTvAudioProgram = (TextView) view.findViewById(R.id.tv_audio_program);
        mTvClose = (TextView) view.findViewById(R.id.tv_close);

        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either list.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setAdapter(new BroadcastAdapter(getChildFragmentManager()));
        mViewpager.setCurrentItem(0);
        mTvTotalAudio.setSelected(true);
        mTvAudioProgram.setSelected(false);
        // Swipes update the tab highlight here; taps go through onClick, which sets the same
        // state.
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTvTotalAudio.setSelected(position == 0);
                mTvAudioProgram.setSelected(position == 1);
            }
        });

        // The window takes 70% of screen width and 80% of height, for example 1344 by 864 on a
        // 1920 by 1080 screen.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.7f);
        params.height = (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f);
        // requestFeature must come before the dialog's content is set, and DialogFragment sets
        // that content after onCreateView, so this call is in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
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
     * The beans are stored after show() is called, which only schedules the fragment transaction,
     * so they are in place before the views are built.
     */
    public void show(FragmentManager manager, List<BroadcastAudio.AudioBean> audioBeans, String tag) {
        super.show(manager, tag);
        mAudioBeans = audioBeans;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied again on each resume, since the window may take its layout
        // size when it is shown.
        getDialog().getWindow().setLayout((int) (ScreenUtil.getScreenWidth(getActivity()) * 0.7f),
                (int) (ScreenUtil.getScreenHeight(getActivity()) * 0.8f));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (onDialogEventListener != null) {
            onDialogEventListener.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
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
     * Without a listener nothing is forwarded and the dialog stays open. With one, the listener
     * receives the broadcast call and then its dismiss.
     */
    public void broadcastAudio(BroadcastAudio.AudioBean audioBean) {
        if (null != onDialogEventListener) {
            onDialogEventListener.broadcastAudio(audioBean);
            dismiss();
        }
    }

    public void broadcastAudioProgram(ProgramAudioBean programAudioBean) {
        if (null != onDialogEventListener) {
            onDialogEventListener.broadcastAudioProgram(programAudioBean);
            dismiss();
        }
    }

    /**
     * Unlike the two broadcast calls, a schedule update leaves the dialog open.
     */
    public void updateBroadcastAudioSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans) {
        if (null != onDialogEventListener) {
            onDialogEventListener.updateBroadcastAudioSchedule(programAudioBean, broadcastScheduleBeans);
        }
    }

    public void setOnDialogEventListener(OnDialogEventListener onDialogEventListener) {
        this.onDialogEventListener = onDialogEventListener;
    }

    /**
     * Receives the user's choices from this dialog; dismiss is called each time the dialog closes.
     */
    public interface OnDialogEventListener {

        void updateBroadcastAudioSchedule(ProgramAudioBean programAudioBean, List<BroadcastScheduleBean> broadcastScheduleBeans);

        void broadcastAudioProgram(ProgramAudioBean programAudioBean);  //广播一组音频

        void broadcastAudio(BroadcastAudio.AudioBean audioBean); //广播一条音频

        void dismiss();
    }
}

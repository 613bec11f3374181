/*
 * Uses a bare VideoView as its whole layout and plays the file path given in its arguments under
 * KEY_VIDEO_PATH. When playback completes it asks the switch listener for fragment 17.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * 视频留言播放：播放参数里 KEY_VIDEO_PATH 所指的录像，播完回到视频列表。
 */
public class LeaveMessagePlayVideoFragment extends BaseLeaveMessageFragment {
    public static final String KEY_VIDEO_PATH = "video_path";
    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoView(getActivity());
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // onSwitchFragmentListener comes from the base fragment and must be set before
                // playback ends.
                onSwitchFragmentListener.switchFragment(17);
            }
        });
        // getArguments may be null; setVideo then does nothing.
        setVideo(getArguments());
        return videoView;
    }

    /**
     * 换成 bundle 里的录像从头播放
     */
    public void setVideo(Bundle bundle) {
        // Does nothing before onCreateView has made the view or when the bundle has no path;
        // called later, it restarts playback with the new file.
        if (videoView != null && bundle != null && bundle.getString(KEY_VIDEO_PATH) != null) {
            videoView.setVideoPath(bundle.getString(KEY_VIDEO_PATH));
            videoView.start();
        }
    }
}

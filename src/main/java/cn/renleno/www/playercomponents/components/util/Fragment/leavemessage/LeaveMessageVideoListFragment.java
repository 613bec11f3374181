/*
 * Shows recorded video messages from the app's external video directory in a three-column grid and
 * lets the user play, delete or record them. Each refresh is posted through the handler when the
 * activity is created and whenever the fragment is shown again. It rebuilds videoList from the
 * directory: files are sorted newest first, the newest videoSaveMaxNumber are kept and the rest
 * are deleted from disk. Each kept file becomes a VideoBean with a thumbnail, a display name
 * derived from its timestamp name and a duration read from its metadata. Playing and recording are
 * refused while a call is connecting, calling or answering; otherwise the host listener is asked
 * to switch with code 19 plus the file path, or with code 18.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.bean.VideoBean;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bradarex.apprtc.CallState;

public class LeaveMessageVideoListFragment extends BaseLeaveMessageFragment {
    private RecyclerView recyclerView;
    private UniversalRecyclerAdapter<VideoBean> adapter;
    private List<VideoBean> videoList = new ArrayList<>();
    private ImageView ivNoDate;
    private int UPDATE_CODE = 17;
    /**
     * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, computed in int arithmetic and
     * within int range.
     */
    private long saveVideoTime = 1000 * 60 * 60 * 24 * 3;
    /**
     * The most files kept in the directory; each refresh deletes the rest.
     */
    private int videoSaveMaxNumber = 10;
    private String videoFileSavePath = "";

    /**
     * Refreshes go through the handler, so rebuilding the list and updating the adapter happen on
     * its looper thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_CODE) {
                // videoList is rebuilt first so the empty placeholder and the adapter refresh both
                // reflect the new contents.
                upDateVideoList();
                if (videoList.isEmpty()) {
                    ivNoDate.setVisibility(View.VISIBLE);
                } else {
                    ivNoDate.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the Handler's own handleMessage receive the message too.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leave_message_video_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        ivNoDate = view.findViewById(R.id.iv_noDate);

        // Recording is refused during a call; otherwise code 18 asks the host to show the
        // recording fragment.
        view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCall()) {
                    ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), "正在通话中，无法进行视频录制。");
                } else {
                    onSwitchFragmentListener.switchFragment(18);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoFileSavePath = getActivity().getExternalFilesDir(null) + "/video";
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Each item shows its bean's thumbnail, name and duration, and wires the play and delete
        // taps.
        adapter = new UniversalRecyclerAdapter<VideoBean>(R.layout.leave_message_video_list_item, getActivity(), videoList) {
            @Override
            public void setContent(ViewHolder viewHolder, VideoBean data, int position) {
                ImageView imageView = viewHolder.itemView.findViewById(R.id.iv_image);
                TextView name = viewHolder.itemView.findViewById(R.id.tv_name);
                TextView time = viewHolder.itemView.findViewById(R.id.tv_time);
                VideoBean videoBean = videoList.get(position);
                imageView.setImageBitmap(videoBean.getImage());
                name.setText(videoBean.getName());
                time.setText(getTimeString(videoBean.getVideoDuration()));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCall()) {
                            ToastUtils.showToast(DataProviderUtil.getInstance().getAppContext(), "正在通话中，无法进行视频播放");
                        } else {
                            Bundle bundle = new Bundle();
                            // The path goes under the play fragment's key, sent with code 19.
                            bundle.putString(LeaveMessagePlayVideoFragment.KEY_VIDEO_PATH, videoBean.getPath());
                            onSwitchFragmentListener.switchFragment(19, bundle);
                        }
                    }
                });
                viewHolder.itemView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item from the adapter and deletes its file; once the adapter
                        // is empty, the placeholder is shown.
                        adapter.removeData(data);
                        File file = new File(data.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                        if (adapter.getDataSize() == 0) {
                            ivNoDate.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        handler.sendEmptyMessage(UPDATE_CODE);
    }

    /**
     * 判断现在是否在通话
     */
    private boolean isCall() {
        // Recording and playback are blocked only in the connecting, calling and answering states.
        return CallState.getCurrentCallState() == CallState.CALL_STATE_CONNECTING
                || CallState.getCurrentCallState() == CallState.CALL_STATE_CALLING
                || CallState.getCurrentCallState() == CallState.CALL_STATE_ANSWERING;
    }

    /**
     * 更新视频列表
     */
    private void upDateVideoList() {
        File file = new File(videoFileSavePath);
        // Clearing first means each refresh rebuilds the list from disk; if the directory is
        // missing, the list stays empty.
        videoList.clear();
        if (file.exists()) {
            List<File> fileList = Arrays.asList(file.listFiles());
            //按修改时间从新到旧排序，只保留最新的videoSaveMaxNumber个视频，其余删除
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long createTime1 = o1.lastModified();
                    long createTime2 = o2.lastModified();
                    // Sorts by lastModified in descending order: files modified at 200 and at 100
                    // are ordered 200, then 100.
                    return createTime2 < createTime1 ? -1 : (createTime2 == createTime1 ? 0 : 1);
                }
            });
            for (int i = 0; i < fileList.size(); i++) {
                File videoFile = fileList.get(i);
                // Every directory entry after the first ten in that order is deleted from disk, so
                // with 12 files the two oldest are removed.
                if (videoList.size() < videoSaveMaxNumber) {
                    videoList.add(fileToVideoBean(videoFile));
                } else {
                    videoFile.delete();
                }
            }
        }
    }

    /**
     * 文件变成VideoBean对象
     */
    private VideoBean fileToVideoBean(File videoFile) {
        // A name without a dot is shown unchanged; otherwise the extension is dropped and
        // getVideoShowName converts the stem.
        String path = videoFile.getAbsolutePath();
        String name = videoFile.getName();
        if (name.lastIndexOf('.') != -1) {
            name = getVideoShowName(name.substring(0, name.lastIndexOf('.')));
        }
        // Each file is opened twice by separate metadata retrievers, once for the thumbnail and
        // once for the duration.
        Bitmap image = getVideoImage(path);
        long videoDuration = getVideoDuration(path);
        return new VideoBean(path, name, image, videoDuration);
    }

    /**
     * 判断视频是否已超过保存时间
     *
     * @param createTime 视频创建时间
     * @return 超过保存时间返回true，否则返回false
     */
    private boolean isExceedSaveTime(long createTime) {
        // True once the file's age exceeds saveVideoTime; a file created four days ago exceeds the
        // three-day limit.
        long currentTime = System.currentTimeMillis();
        return currentTime - createTime > saveVideoTime;
    }

    /**
     * 获取视频图片
     */
    private Bitmap getVideoImage(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        // With no time argument, the retriever picks the frame it considers representative.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
        // release() declares IOException since API 29.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * 获取视频时长
     */
    private long getVideoDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        // The duration metadata is a string of milliseconds; when it is absent, the duration is 0.
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int time = duration == null ? 0 : Integer.parseInt(duration);
        // release() declares IOException since API 29.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        return time;
    }

    /**
     * 格式化播放时间
     */
    private String getTimeString(long time) {
        // Takes milliseconds, unlike the camera fragment's version, which takes seconds: 75,000 ms
        // gives 01:15.
        int mm = (int) (time / 1000 / 60);
        int ss = (int) (time / 1000 % 60);
        return String.format(Locale.getDefault(), "%s%d:%s%d", mm < 10 ? "0" : "", mm, ss < 10 ? "0" : "", ss);
    }

    /**
     * 视频显示名字
     */
    private String getVideoShowName(String fileName) {
        long time = 0;
        try {
            // The recording fragment names files by epoch milliseconds, so a numeric stem is
            // formatted as a local date and time; any other stem is returned unchanged.
            time = Long.parseLong(fileName);
        } catch (Exception e) {
            return fileName;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        return fileName = simpleDateFormat.format(time);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes each time the fragment is shown again, which picks up recordings made while it
        // was hidden.
        if (!hidden) {
            handler.sendEmptyMessage(UPDATE_CODE);
        }
    }
}

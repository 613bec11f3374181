/*
 * Shows debug log text in a scrolling white-text view. On create it registers itself with the
 * application state manager as the log window and reads the existing debug logs from the log
 * manager. Once the activity exists it sends that history, trimmed to the last 5000 characters, as
 * its first message. Later log() calls queue messages on the same Handler. handleMessage trims the
 * view, appends the text and scrolls to the bottom. The window unregisters itself when its view is
 * destroyed.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.ILogWindow;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.LogManager;

public class LogCommandFragment extends Fragment implements Handler.Callback, ILogWindow {

    private Context context;
    private TextView tv;
    private ScrollView sv;
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so log()
     * can be called from other threads while the text still changes on that thread.
     */
    private Handler handler = new Handler(this);
    private String historyLog;
    private int historyLogSize;
    /**
     * Character cap used both for the history text and for the text view before each append.
     */
    private static final int MAX_CONTENT_SIZE = 5000;

    private ApplicationStateManager manager;


    public static LogCommandFragment newInstance(Context context) {
        LogCommandFragment fragment = new LogCommandFragment();
        // The context is kept in a plain field, so it is not restored when the system recreates
        // the fragment through its no-argument constructor.
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.manager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
        this.manager.setLogWindow(this);
        LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        this.historyLog = logManager.getDebugLogs();
        this.historyLogSize = historyLog.length();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_log_command, container, false);

        sv = (ScrollView) view.findViewById(R.id.log_cammand_sv);
        tv = (TextView) view.findViewById(R.id.log_cammand_text);
        tv.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, a 12000-character history keeps characters 7000 to 12000, which is the
        // newest 5000.
        if (historyLogSize > MAX_CONTENT_SIZE) {
            try {
                this.historyLog = (String) historyLog.subSequence(historyLogSize - MAX_CONTENT_SIZE, historyLogSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sending the history through the handler puts it through the same trim, append and scroll
        // path as live log lines.
        Bundle data = new Bundle();
        data.putString("data",historyLog);
        Message msg = handler.obtainMessage();
        msg.setData(data);
        msg.sendToTarget();
    }


    @Override
    public void onDestroyView() {
        // Unregistering stops the manager from delivering log lines to a fragment whose views are
        // gone.
        this.manager.setLogWindow(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        String command = data.getString("data");

        //if the content of textview reaches a max size.
        //delete some content from beginning of content.
        int currentLenght = tv.getText().length();
        // Trimming happens before the append, so the text can go over the cap by one message. For
        // example, 5200 characters are cut to the last 5000 and then the new text is added.
        if (currentLenght >= MAX_CONTENT_SIZE) {
            tv.setText(tv.getText().toString().subSequence(currentLenght - MAX_CONTENT_SIZE, currentLenght));
        }

        //append new log
        tv.append(command);
        // The scroll is posted so it runs after the appended text has been laid out; otherwise it
        // would stop at the old bottom.
        tv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        return false;
    }

    @Override
    public void log(String tag, String msg) {
        // The tag is stored, but handleMessage reads only the "data" key.
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("data", msg);
        Message handcilerMessage = handler.obtainMessage();
        handcilerMessage.setData(data);
        handcilerMessage.sendToTarget();
    }
}

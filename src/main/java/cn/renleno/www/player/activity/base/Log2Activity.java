/*
 * Shows filtered log output in a text box while the screen is open. The save button starts a
 * process for the command in cmds, and a background thread reads its output line by line. Lines
 * that contain the tag are posted as what=2 messages to a main-thread handler, which appends them
 * to the EditText. The stop button clears mRunning, which the reader loop checks before and after
 * each read; the thread's finally block then destroys the process and closes the reader, and
 * onDestroy repeats that cleanup. The clear button only empties the text box.
 */
package cn.renleno.www.player.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.renleno.www.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class Log2Activity extends Activity implements View.OnClickListener {
    EditText etlog;
    Button btnStop ;
    Button btnSave ;
    Button btnClear;

    String cmds = "";
    /**
     * Every line read is appended here, empty lines and lines without the tag included, with no
     * separator between them.
     */
    StringBuilder Sb = new StringBuilder("this is log");
    private BufferedReader mReader = null;
    /**
     * Guards both the reader loop and start(). It starts false, so the first save starts reading,
     * and start() returns without doing anything while it is set.
     */
    private boolean mRunning = false;


    RandomAccessFile randomFile=null;

    private final String TAG = "ZeroMQ";

    // Appends log lines posted by the reader thread to the text box
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                // The scroll method and the caret position are set before the new text goes in, so
                // the caret sits at the end of the old text.
                etlog.setMovementMethod(ScrollingMovementMethod.getInstance());
                etlog.setSelection(etlog.getText().length(), etlog.getText().length());
                // getText() returns an Editable, so append changes it in place, and setText stores
                // the combined text back.
                etlog.setText(etlog.getText().append(msg.obj.toString()));
            }
        };
    };


    private int mPId;
    private String mPID;
    private Process exec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_log);
        etlog = findViewById(R.id.et_logs);
        btnStop = findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnClear = findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);
        mPId = android.os.Process.myPid();
        mPID = String.valueOf(mPId);
        // start() runs this string, so it must be set before the save button can be pressed.
        cmds = "logcat  *:e *:i | grep ZeroM ";

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the flag first lets the reader thread leave its loop on its next check instead
        // of handling more lines.
        mRunning = false;
        if (exec != null) {
            exec.destroy();
        }

        if (mReader != null) {
            try {
                mReader.close();
                mReader = null;
            } catch (IOException e) {

            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_clear:
                etlog.setText("");
                break;
            case R.id.btn_stop:
                mRunning = false;
                break;
            case R.id.btn_save:
                start();
                break;
        }
    }

    private void start(){

        try {
            // A second press while reading is active would otherwise start a second process and
            // overwrite exec and mReader.
            if (mRunning)return;
            mRunning=true;
            exec = Runtime.getRuntime().exec(cmds);
            // The 1024-character buffer wraps the process's standard output, which is the only
            // stream read.
            mReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024 );

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String line="";
                    try {
                        // The loop ends when stop is pressed or when readLine returns null at end
                        // of stream, for example after exec.destroy().
                        while (mRunning && (line = mReader.readLine()) != null) {
                            Sb.append(line);
                            if (!mRunning) {
                                break;
                            }
                            if (line.length() == 0) {
                                continue;
                            }
                            if (line.contains(TAG)) {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = line + "\n";
                                mhandler.sendMessage(msg);
                                // The 100 ms pause after each matching line caps updates at about
                                // ten lines per second, and it only applies to lines that are
                                // posted.
                                Thread.sleep(100);
                            }

                        }
                    } catch (Exception e) {
                        Log.e(TAG,e.toString());
                    }finally {
                        Log.e(TAG, "finally");
                        Log.e(TAG, "" + mRunning);
                        if (line==null)Log.e(TAG,"line is null");
                        // The cleanup runs whether the loop ended by stop, end of stream or an
                        // exception, so the process does not outlive the reader.
                        if (exec!=null)exec.destroy();
                        if (mReader != null) {
                            try {
                                mReader.close();
                                mReader = null;
                            } catch (IOException e) {

                            }
                        }

                    }
                }
            }).start();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

}

/*
 * Shows values read from a serial port in a text view that hides itself when idle. play() starts a
 * SerialServer thread that reads 6-byte frames, turns each into a string with
 * UnPackageTools.unPackage() and posts it to the handler, which sets the text and shows or hides
 * the view. A daemon Timer calls the element's onComplete() every timeout ms while isComplate is
 * true; pause() and stop() cancel both timer and thread. setElement() and prepare() must run
 * before play(), since prepare() supplies the port path.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import cn.renleno.www.models.watercard.WaterCardViewAttribute;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.UnPackageTools;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class WaterCardView extends LinearLayout{
    /**
     * 刷新指令代码
     */
    private static final int UPDATA_CODE = 1;
    private static final String tag = WaterCardView.class.getSimpleName();

    //输入与控制

    private WaterCardViewAttribute watercardAttr;

    /**
     * Guards play(), so a second call while playing starts no second thread or timer.
     */
    private State state = State.NONE;

    private Element element;

    /**
     * Device path set by prepare(); if it is empty, no port is opened and the reader thread exits
     * at once.
     */
    private String serialport = "";

    private int baudrate = 9600;

    /**
     * First delay and period, in ms, of the completion timer.
     */
    private int timeout = 5000; //5s

    private TextView textview;

    private Handler handler;


    private Timer timer;


    private SerialServer server;

    /**
     * True when the last value was empty or the fixed second string; the timer reports completion
     * only then, so the element is not completed while a value is shown.
     */
    private boolean isComplate = true;

    public WaterCardView(final Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        textview = new TextView(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        textview.setLayoutParams(layoutparams);
        // Created on the constructing thread's looper, so messages from the reader thread update
        // the views on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATA_CODE:
                        String value = msg.getData().getString("value");
                        // An empty value is replaced by a fixed text and hides the view, the fixed
                        // second string also hides it, and any other value shows the view and
                        // blocks completion.
                        if (value.equals("")) {
                            value = "\u672a\u68c0\u6d4b\u5230\u6570\u636e";
                            setVisibility(View.GONE);
                            isComplate = true;
                        }
                        else if(value.equals("\u7a7a\u95f2\u72b6\u6001")){
                            setVisibility(View.GONE);
                            isComplate = true;
                        }else{
                            setVisibility(View.VISIBLE);
                            isComplate = false;
                        }
                        textview.setText(value);
                        break;
                }
                return false;
            }
        });
        addView(textview);
        // Hidden until the first non-idle value arrives.
        setVisibility(View.GONE);
    }

    private void cancelTimer(){
        if(timer != null){
            // A cancelled Timer cannot be reused, so the field is cleared and newTimer() makes a
            // fresh one on the next play().
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void setElement(Element element){
        this.element = element;
        // Falls back to default attributes when parsing the element data yields null.
        this.watercardAttr = WaterCardViewAttribute.newInstance(this.element.getElementData());
        if(watercardAttr == null) watercardAttr = new WaterCardViewAttribute();
    }

    public void prepare() {
        if(textview != null){
            textview.setTextColor(watercardAttr.getForecolor());
            if(watercardAttr.isTransparent()){
                textview.setBackgroundColor(Color.TRANSPARENT);
            }else{
                textview.setBackgroundColor(watercardAttr.getBackcolor());
            }

            Typeface font = Typeface.SANS_SERIF;
            // Bold and italic are ORed into the sans-serif style, e.g. both set gives BOLD_ITALIC.
            int fontstyle = font.getStyle();
            if(watercardAttr.isBold()){
                fontstyle = fontstyle | Typeface.BOLD;
            }
            if(watercardAttr.isItalic()){
                fontstyle = fontstyle | Typeface.ITALIC;
            }
            textview.setTypeface(font, fontstyle);
            textview.setTextSize(watercardAttr.getFontsize());
            serialport = watercardAttr.getSerialport();
        }
    }

    private void newTimer(){
        if(timer == null){
            // Daemon timer, so it does not keep the process alive; it first runs after timeout,
            // then every timeout ms.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(element != null && isComplate){
                        element.onComplete(element.getElementData().get("id"), false);
                    }
                }
            }, timeout, timeout);
        }
    }

    public void play() {
        if (state != State.PLAYING) {
            newTimer();
            setVisibility(View.GONE);
            // A new thread each time, because a Thread cannot be started twice.
            server = new SerialServer(serialport, baudrate);
            server.start();
        }
        state = State.PLAYING;
    }

    public void pause() {
        setVisibility(View.GONE);
        state = State.PAUSED;
        cancelTimer();
        if(server != null){
            server.stopThread();
        }
    }

    public void stop() {
        setVisibility(View.GONE);
        state = State.STOPED;
        cancelTimer();
        if(server != null){
            server.stopThread();
        }
    }

    public void release() {
        // The reader thread checks handler for null before each post, so clearing it stops
        // updates.
        server = null;
        handler = null;
    }


    //////////////////////////////////////数据自动刷新
    public class SerialServer extends Thread {
        private boolean isrun = true;

        private SerialPort port;
        private long sleeptime = 200;
        public SerialServer(String serialPort, int baudrate) {
            try {
                // A failed open is logged and leaves port null, so run() returns immediately.
                if (serialPort != null && (serialPort != null && !serialPort.equals(""))) {
                    File device = new File(serialPort);
                    port = new SerialPort(device, baudrate, 0);
                }
            } catch (Exception e) {
                Log.e(tag, e.toString());
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

        public void stopThread() {
            try {
                // Clearing the flag ends the loop; the finally block closes the port even if
                // interrupt() throws.
                this.isrun = false;
                this.interrupt();
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                try {
                    this.interrupt();
                } catch (Exception e1) {
                    ComponentLogWriter.getLogWriter().log(e1);
                }
            }finally {
                if(port != null){
                    port.close();
                    port = null;
                }
            }
        }

        @Override
        public void run() {

            while (isrun){
                InputStream is = null;
                try {
                    if(port != null){
                        is = port.getInputStream();
                        // Bytes build up until a full 6-byte frame is read, e.g. reads of 4 then 2
                        // bytes give one frame, after which count returns to 0.
                        byte[] buffer = new byte[6];
                        int count = 0;
                        int n;

                        while ((n = is.read(buffer, count, buffer.length - count)) != -1) {
                            if(!isrun) return;
                            count += n;
                            if (count < buffer.length) continue;
                            count = 0;
                            String bstr = UnPackageTools.unPackage(buffer);

                            if(handler != null){
                                Message message = new Message();
                                message.what = UPDATA_CODE;
                                Bundle bundle = new Bundle();
                                bundle.putString("value", bstr);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }
                        // Reached when read() returns -1; after 200 ms the loop fetches the input
                        // stream again.
                        this.sleep(sleeptime);
                    } else {
                        // 串口未打开，结束线程
                        return;
                    }
                } catch (Exception e) {
                    // Any exception, an interrupt during sleep included, is logged, and the loop
                    // checks isrun again.
                    Log.e(tag, e.toString());
                    ComponentLogWriter.getLogWriter().log(e);
                }finally {
                    // The stream is closed at the end of each pass.
                    if(is != null){
                        try {
                            is.close();
                        } catch (Exception e) {
                            Log.e(tag, e.toString());
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            }
        }
    }
}

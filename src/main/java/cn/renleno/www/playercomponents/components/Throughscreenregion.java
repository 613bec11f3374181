/*
 * Hosts queue window children. play starts the queue UDP service in this app's package when it
 * enters PLAYING. doAction takes setdata actions and passes their data string to each child view
 * that is a Throughscreenwindow.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class Throughscreenregion extends BaseElementView {
    private static final String SERVICE_QUEUE = "cn.renleno.www.player.zxudpserver.ThroughscreenUDP";
    private State state = State.NONE;
    private Context context;
    private Element element;
    public Throughscreenregion(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setElement(Element data) {
        super.setElement(data);
        element = data;
    }
    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The service is started only on a transition into PLAYING, not on repeated play calls.
        if(state!=State.PLAYING){
            Intent queueitent = new Intent();
            queueitent.setAction(SERVICE_QUEUE);
            queueitent.setPackage(context.getPackageName());
            context.startService(queueitent);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            this.removeAllViews();
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        // 需要重叠的控件，这里返回true
        return true;
    }

    @Override
    public synchronized boolean doAction(ActionData action) {
        String actionName = action.get("action");

        if (actionName.equals("setdata")) {
            String data = action.get("data");//是一条数据
            // Data is taken in PLAYING or NONE; NONE becomes PLAYING here without starting the
            // service. Data arriving while PAUSED or STOPED is dropped but still reported as
            // handled.
            if (state == State.PLAYING || state == State.NONE) {
                this.setVisibility(View.VISIBLE);
                state = State.PLAYING;
                //数据到来时，分发给各个子窗口
                if(data!=null){
                    setThroughScreenWindowData(data);
                }
            }
            return true;
        }
        // Any other action is reported as not handled.
        return false;
    }
    public void setThroughScreenWindowData(String datas){
        //重新设置窗口的状态和属性
        if(element!=null){
            // Children come from the element kept by setElement; without it nothing is forwarded.
            List<Element> children = element.getChildren();
            if(children!=null&&children.size()!=0){
                for (Element element : children) {
                    View childView = element.getView();
                    if (childView instanceof IElementView) {
                        // Every Throughscreenwindow child receives the same data string; other
                        // children are skipped.
                        if(childView instanceof Throughscreenwindow){
                            Throughscreenwindow childElement = (Throughscreenwindow) childView;
                            childElement.setThroughScreenData(datas);
                        }
                    }
                }
            }
        }

    }

}

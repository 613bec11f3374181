package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.ScreenReportView;
import cn.renleno.www.playercomponents.components.util.ScreenReportViewA;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * 报到屏组件：放一个报到视图（目前只有 styleA），播放控制都交给它
 */
public class ScreenReport extends BackgroundView {

    State state = State.NONE;
    private ScreenReportView screenReportView;

    public ScreenReport(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element ele) {
        super.setElement(ele);
        try {
            setBackgroundColor(Color.TRANSPARENT);
            screenReportView = new ScreenReportViewA(this.getContext(), "styleA", this);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            screenReportView.setLayoutParams(lparams);
            this.addView(screenReportView);
            screenReportView.setElement(ele);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return screenReportView != null && screenReportView.doAction(action);
    }

    @Override
    public void play() {
        this.state = State.PLAYING;
        setVisibility(View.VISIBLE);
        if (screenReportView != null) {
            screenReportView.play();
            screenReportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
        if (screenReportView != null) {
            screenReportView.pause();
        }
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
        setVisibility(View.GONE);
        if (screenReportView != null) {
            screenReportView.stop();
            screenReportView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        try {
            if (screenReportView != null) {
                screenReportView.setVisibility(View.GONE);
                screenReportView.release();
            }
            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}

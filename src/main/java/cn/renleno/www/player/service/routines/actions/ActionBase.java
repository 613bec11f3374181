/*
 * Gives every action two optional observers, one for progress text and one for the final pass or
 * fail, and passes reports to them through output and result. Any exception an observer throws is
 * logged and swallowed, so a faulty listener cannot abort the action that reports to it.
 */
package cn.renleno.www.player.service.routines.actions;

import android.os.Handler;
import android.os.Looper;

import cn.renleno.www.player.global.PlayerLogWriter;

public abstract class ActionBase implements IAction {

    public Handler mHandler = new Handler(Looper.getMainLooper());
    private IOutputObserver _outputObserver;
    private IResultObserver _resultObserver;

    public IOutputObserver getOutputObserver() {
        return _outputObserver;
    }

    public void setOutputObserver(IOutputObserver _outputObserver) {
        this._outputObserver = _outputObserver;
    }

    public IResultObserver getResultObserver() {
        return _resultObserver;
    }

    public void setResultObserver(IResultObserver _resultObserver) {
        this._resultObserver = _resultObserver;
    }

    protected void output(String info) {
        try {
            // Reading the field once into a local means the null check and the call see the same
            // observer, even if the setter runs in between.
            IOutputObserver oo = this._outputObserver;
            if (oo != null) {
                oo.output(info);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    protected void result(IAction action, boolean result) {
        try {
            IResultObserver ro = this._resultObserver;
            if (ro != null) {
                ro.result(action, result);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}

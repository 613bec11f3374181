/*
 * A queued job with a prepare step, a work step and a discard flag for each step's failure.
 */
package cn.renleno.www.player.service.routines.actions;

public interface IAction {

    boolean prepare() throws InterruptedException;
    boolean doWork() throws InterruptedException;

    boolean discardWhenPrepareFailed();
    boolean discardWhenDoWorkFailed();
}

/*
 * Plays the children of one element one at a time, in order and looping, each sized to fill the
 * parent's area. Control runs on the handler's thread: play posts an advance message, and the
 * handler stops and releases the old child and then starts the next one. Each child's completion
 * callback counts repeats against that child's "times" value before posting the next advance.
 * Completions are also gathered by id, so the parent hears of its own completion once every child
 * has reported in a round. After each switch a pooled task searches the whole tree for a call
 * element and has the handler bring its view to front.
 */
package cn.renleno.www.player.components.layout;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ILayout;
import cn.renleno.www.player.global.interfaces.OnCompleteListener;
import cn.renleno.www.player.helper.base.ElementHelper;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TimeSequence implements ILayout, OnCompleteListener
{
  private static final String tag = TimeSequence.class.getSimpleName();

  private Element element;

  private Element newElement;

  /**
   * Child now playing; null before the first advance and after release.
   */
  private Element activeChild;

  /**
   * Position of the next child to play; it only grows and is wrapped by the child count when used.
   */
  private int index = 0;

  private boolean layouted = false;

  /**
   * Completions reported since the current child started, compared against its "times" value.
   */
  private int timecount = 0;

  private final int MESSAGE_PLAYANDNEXT = 1;
  
  private final int TOTINP = 2;

  /**
   * Ids reported complete in the current round; once its size matches the child count the round
   * ends.
   */
  private HashSet<String> element_hashset = new HashSet<String>();

  /**
   * Ids of children that reported completing while empty; they are counted in advance at the start
   * of each new round.
   */
  private HashSet<String> null_elements = new HashSet<String>();

  /**
   * The no-argument Handler binds to the Looper of the thread that builds this object, so both
   * messages run there, where views may be touched.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message m)
    {
      switch (m.what)
      {
      case MESSAGE_PLAYANDNEXT:
        List<Element> elements = element.getChildren();
        if (elements.isEmpty())
          return;
        // Example: with 3 children and index 4, child 1 plays. With a single child the second
        // advance wraps back to the active child and returns, so it keeps playing.
        index = index % elements.size();
        Element child = elements.get(index);
        // If the element is already activated, do nothing.
        if (child == activeChild)
          return;
        // The activated element exists, stop and release it.
        if (activeChild != null)
        {
          activeChild.stop();
          activeChild.release();
          activeChild = null;
        }
        activeChild = child;
        activeChild.prepare();
        activeChild.play();
        try {
        // After release shuts the executor down, execute throws, and the catch drops the
        // front-raising task.
        executorService.execute(new CallViewBringToFrontThread());
        } catch (Exception e) { }
        index++;
        break;
      case TOTINP:
        Element callElement = (Element)m.obj;
        // Done here rather than in the background task, because views must be changed on the
        // handler's thread.
        callElement.getView().bringToFront();
        break;
      }
    }
  };

  private ExecutorService executorService = Executors.newCachedThreadPool();

  @Override
  public void Do(Element element)
  {
    this.element = element;
    for (Element child : this.element.getChildren())
    {
      child.x = this.element.x;
      child.y = this.element.y;
      child.width = this.element.width;
      child.height = this.element.height;
      child.setOnCompletelistener(this);
    }
    // Only the first layout resets the sequence; a repeat layout keeps the current child and shows
    // its view again.
    if (!layouted)
    {
      layouted = true;
      index = 0;
      activeChild = null;
    }
    else
    {
      if (activeChild != null)
      {
        View view = activeChild.getView();
        if (view != null)
          view.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private class CallViewBringToFrontThread extends Thread
  {
    @Override
    public void run()
    {
      try
      {
        // Walks up from this sequence to the root so the search covers the whole tree, not just
        // this branch.
        newElement = element;
        while (newElement != null && newElement.getParent() != null) 
        {
          newElement = newElement.getParent();
        }
        Element callElement = ElementHelper.findElementView(newElement, ElementType.WARDINPATIENTCALL.toString());
        if (callElement != null && callElement.getView() != null)
        {
          Message m = Message.obtain(); 
          m.what = TOTINP; 
          m.obj = callElement; 
          handler.sendMessage(m);
        }
      }
      catch (Exception e)
      {
        PlayerLogWriter.getLogWriter().log(e);
      }
    }
  }

  @Override
  public void prepare()
  {
  }

  @Override
  public void play()
  {
    // An empty sequence reports completion at once with isEmpty true, so its parent can move on;
    // the advance message below then returns without playing anything.
    if (element != null && element.getChildren().isEmpty())
      element.onComplete(element.getElementData().get("id"), element.getChildren()
          .isEmpty());
    if (activeChild == null)
      handler.sendEmptyMessage(MESSAGE_PLAYANDNEXT);
    else
      activeChild.play();
  }

  @Override
  public void pause()
  {
    if (activeChild != null)
      activeChild.pause();
  }

  @Override
  public void stop()
  {
    // The active child is kept, so a later play resumes it rather than advancing. When it is the
    // first child, the next advance moves past it.
    index = 0;
    if (activeChild != null)
    {
      activeChild.stop();
      if (element.getChildren().indexOf(activeChild) == 0)
        index = 1;
    }
    element_hashset.clear();
    null_elements.clear();
  }

  @Override
  public void release()
  {
    stop();
    if (activeChild != null)
    {
      activeChild.release();
      activeChild = null;
    }
    try {
      // Shutdown refuses new tasks, but a task already queued still runs.
      if (executorService != null)
        executorService.shutdown();
    } catch (Exception e) { }
  }

  @Override
  public boolean doAction(ActionData action)
  {
    boolean ok = false;
    // Short-circuit: once a child accepts the action, the remaining children are not asked.
    for (Element el : element.getChildren())
      ok = ok || el.doAction(action);
    return ok;
  }

  @Override
  public boolean isServiceIdle()
  {
    boolean ok = true;
    // Stops asking after the first busy child; with no children the sequence counts as idle.
    for (Element el : element.getChildren())
      ok = ok && el.isServiceIdle();
    return ok;
  }

  /**
   * Locks both this object and the set before reading its size.
   */
  private synchronized int getElementHashsetSize()
  {
    synchronized (element_hashset)
    {
      return element_hashset.size();
    }
  }

  @Override
  public void onComplete(String id, boolean isEmpty)
  {
    // Completions that arrive while no child is active, such as after release, are ignored.
    if (activeChild == null)
      return;
    timecount++;
    element_hashset.add(id);
    int ecount = 0;
    try {
      ecount = getElementHashsetSize();
    } catch (Exception e) {
      // If the size can't be read, the round is treated as complete.
      ecount = element.getChildren().size();
      Log.e(tag, e.toString());
      PlayerLogWriter.getLogWriter().log(e);
    }
    // Example: with children A, B, C where B is empty, reporting in that order, the round ends at
    // C's report; the next round starts with B already counted, so it ends once A and C report.
    if (ecount == element.getChildren().size())
    {
      element_hashset.clear();
      element_hashset.addAll(null_elements);
      element.onComplete(element.getElementData().get("id"), element
          .getChildren().isEmpty());
    }
    // Recorded after the round check, so an empty child is counted in advance only from the round
    // after its first report.
    if (isEmpty)
    {
      null_elements.add(id);
    }
    int times = 0;
    try {
      // A missing or non-numeric value leaves times at 0, so every completion advances.
      times = Integer.parseInt(activeChild.getElementData().get("times"));
    } catch (Exception e) {
      PlayerLogWriter.getLogWriter().log(e);
    }
    // Example: times 3 means the child must finish three times before the next child starts; an
    // empty child advances at once.
    boolean isTimeCountOut = timecount >= times;
    if (isTimeCountOut || isEmpty)
    {
      if (handler != null)
      {
        handler.sendEmptyMessage(MESSAGE_PLAYANDNEXT);
        timecount = 0;
      }
    }
  }
}
